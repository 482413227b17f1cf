package flipboard.util;

public class YouTubeHelper {
    /**
     * No YouTube player API is bundled, so videos go through VideoUtil.
     */
    public static boolean isYouTubeApiAvailable() {
        return false;
    }
}
