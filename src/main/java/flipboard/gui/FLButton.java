/*
 * Behaves exactly as Button; one constructor is for creating it in code, the other for inflating
 * it from layout XML.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button.
 */
public class FLButton extends Button {

    public FLButton(Context context) {
        super(context);
    }

    public FLButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
