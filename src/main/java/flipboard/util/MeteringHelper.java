package flipboard.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;

/**
 * Counts the metered articles opened per content service. The counts and the counted item ids are kept
 * in shared preferences, so they last across launches. The limit is the service's
 * meteringMaxArticleCountPerSession.
 */
public class MeteringHelper {
    static final String PREFS = "metering";
    static final String INTERSTITIAL_TEXT = "You have read %d of %d free articles from %s";

    public static MeteringHelper$AccessType getAccessType(Context context, FeedItem item) {
        if (item == null || !item.meteringEnabled || item.contentService == null) {
            return MeteringHelper$AccessType.FULL;
        }
        if (getCountedItems(context, item.contentService).contains(item.id)) {
            return MeteringHelper$AccessType.FULL;
        }
        // a service the config does not (yet) know gives no free articles
        ConfigService service = FlipboardManager.instance.getConfigService(item.contentService);
        int limit = service != null ? service.meteringMaxArticleCountPerSession : 0;
        return getArticleCount(context, item.contentService) < limit
                ? MeteringHelper$AccessType.COUNTED : MeteringHelper$AccessType.NONE;
    }

    /**
     * Counts the item if it is metered and not counted yet, and a free article is left.
     */
    public static void recordItemOpened(Context context, FeedItem item) {
        if (getAccessType(context, item) != MeteringHelper$AccessType.COUNTED) {
            return;
        }
        String service = item.contentService;
        Set<String> counted = new HashSet<>(getCountedItems(context, service));
        counted.add(item.id);
        getPrefs(context).edit()
                .putStringSet("items_" + service, counted)
                .putInt("count_" + service, getArticleCount(context, service) + 1)
                .apply();
    }

    public static int getArticleCount(Context context, String contentService) {
        return getPrefs(context).getInt("count_" + contentService, 0);
    }

    /**
     * Format for the interstitial's meter text: articles read, the limit, the service name.
     */
    public static String getInterstitialText(ConfigService service) {
        return INTERSTITIAL_TEXT;
    }

    static Set<String> getCountedItems(Context context, String service) {
        return getPrefs(context).getStringSet("items_" + service, Collections.<String>emptySet());
    }

    static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
