package flipboard.gui;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import flipboard.app.R;

/**
 * A TextView that can switch to colors for a dark background. A tap on a link of its text
 * (FLTextUtil.linkify) opens the link; other touches go on as a TextView's do.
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Layout layout = getLayout();
        if (getText() instanceof Spanned && layout != null) {
            int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
            int line = layout.getLineForVertical((int) event.getY() - getTotalPaddingTop() + getScrollY());
            int offset = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
            if (links.length > 0 && x < layout.getLineRight(line)) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    links[0].onClick(this);
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
