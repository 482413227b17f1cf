package flipboard.gui.section;

import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;

/**
 * Texts for attribution views.
 */
public class AttributionUtil {
    /** The item's author, or else its service's display name (its service id if unknown); may be null. */
    public static String getSourceName(FeedItem item) {
        String author = item.getAuthorDisplayName();
        if (author != null && author.length() > 0) {
            return author;
        }
        ConfigService service = FlipboardManager.instance.getConfigService(item.service);
        return service != null ? service.displayName() : item.service;
    }
}
