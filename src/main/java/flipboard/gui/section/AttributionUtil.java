package flipboard.gui.section;

import flipboard.model.FeedItem;

/**
 * Texts for attribution views.
 */
public class AttributionUtil {
    /** The item's author, or its service when it has none; may be null. */
    public static String getSourceName(FeedItem item) {
        String author = item.getAuthorDisplayName();
        return author != null && author.length() > 0 ? author : item.service;
    }
}
