package flipboard.util;

import flipboard.activities.FlipboardActivity;

/**
 * STAND-IN: there is no account service here. launchAccountSetup never signs anyone in: it starts
 * nothing, logs the request and returns.
 */
public class ShareHelper {
    public static void launchAccountSetup(FlipboardActivity activity, boolean fromShare, String payload, String source, int requestCode) {
        Log.main.warning("account setup is not available (source %s, request %d)", source, requestCode);
    }
}
