package flipboard.util;

import android.content.pm.PackageManager;

import flipboard.app.FlipboardApplication;

public class YouTubeHelper {
    /**
     * Whether the YouTube app is installed and enabled on the device.
     */
    public static boolean isYouTubeApiAvailable() {
        try {
            return FlipboardApplication.instance.getPackageManager().getApplicationInfo("com.google.android.youtube", 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
