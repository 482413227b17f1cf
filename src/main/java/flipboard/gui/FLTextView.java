package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import flipboard.app.R;

/**
 * A TextView that can switch to colors for a dark background.
 */
public class FLTextView extends TextView {

    public FLTextView(Context context) {
        super(context);
    }

    public FLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInvertedColors(boolean inverted) {
        setTextColor(getResources().getColor(inverted ? R.color.text_white : R.color.text_black));
    }
}
