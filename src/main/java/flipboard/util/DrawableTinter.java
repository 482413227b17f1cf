package flipboard.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public class DrawableTinter {
    /**
     * Paints the drawable in one color. It is mutated first, so other users of the same resource keep
     * their color.
     */
    public static Drawable tint(Drawable drawable, int color) {
        Drawable tinted = drawable.mutate();
        tinted.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return tinted;
    }
}
