/*
 * User bus message of type ITEM_HIDDEN that carries the hidden item and a detail string.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;

/**
 * The user hid one item.
 */
public class ItemHiddenMessage extends SectionFragment$UserBusMessage {
    public final FeedItem item;

    public ItemHiddenMessage(FeedItem item, String detail) {
        super(SectionFragment$UserBusMessage$Type.ITEM_HIDDEN, detail);
        this.item = item;
    }
}
