package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A small action button of an attribution row (like, comment, share), showing its label. Inflated
 * from attribution_button_with_text.
 */
public class AttributionButtonWithText extends TextView {
    public AttributionButtonWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
