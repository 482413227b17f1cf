package flipboard.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import flipboard.model.FeedItem;

public class VideoUtil {
    /**
     * Hands the item's video page (videoSiteURL, else sourceURL) to whatever app views it.
     */
    public static void playVideo(Activity activity, FeedItem item, String sectionRemoteId, boolean fromInsideItem) {
        String url = item.videoSiteURL != null ? item.videoSiteURL : item.sourceURL;
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
