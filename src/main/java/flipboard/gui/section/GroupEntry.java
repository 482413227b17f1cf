package flipboard.gui.section;

import flipboard.model.FeedItem;

/**
 * The main item of a page (Group.mainEntry).
 */
public class GroupEntry {
    public FeedItem item;

    public GroupEntry(FeedItem item) {
        this.item = item;
    }
}
