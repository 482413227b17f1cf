/*
 * Reports the screen size in pixels: the two no-argument forms read the system resources' display
 * metrics, while the Context form reads that context's own resources.
 */
package flipboard.toolbox;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen size in pixels.
 */
public class ScreenUtil {
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
