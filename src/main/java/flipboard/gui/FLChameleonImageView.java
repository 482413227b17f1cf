package flipboard.gui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose image is tinted with one color.
 */
public class FLChameleonImageView extends ImageView {

    public FLChameleonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Tints the image with the color resource colorRes.
     */
    public void setDefaultColorResource(int colorRes) {
        setColorFilter(getResources().getColor(colorRes), PorterDuff.Mode.SRC_IN);
    }
}
