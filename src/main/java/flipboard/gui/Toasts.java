/*
 * Wraps Toast: a static helper shows an error for the long duration in any given context, while an
 * instance keeps one context and lets the caller pick the duration.
 */
package flipboard.gui;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages to the user.
 */
public class Toasts {
    private final Context context;

    public Toasts(Context context) {
        this.context = context;
    }

    public static void showError(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * @param duration Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1)
     */
    public void showToast(int duration, String message) {
        Toast.makeText(context, message, duration).show();
    }
}
