/*
 * Applies user bus events to the fragment. A hidden item is removed along with the message's
 * detail. A muted source removes every muted item found in the built groups and drops muted items
 * from the fragment's queued items.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;

import java.util.Iterator;

final class UserBusHandler implements rx.functions.Action1 {
    final SectionFragment fragment;

    UserBusHandler(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void call(Object event) {
        SectionFragment$UserBusMessage message = (SectionFragment$UserBusMessage) event;
        if (message.type == SectionFragment$UserBusMessage$Type.ITEM_HIDDEN) {
            this.fragment.removeItem(((ItemHiddenMessage) message).item, message.detail);
        } else if (message.type == SectionFragment$UserBusMessage$Type.SOURCE_MUTED) {
            for (Group group : this.fragment.groups) {
                if (group.items != null) {
                    for (FeedItem item : group.items) {
                        // Muting is checked for each item against the section's remote id.
                        if (this.fragment.flipboardManager.user.isMuted(item, this.fragment.section.meta.remoteid)) {
                            this.fragment.removeItem(item, ((SourceMutedMessage) message).detail);
                        }
                    }
                }
            }
            // Queued items are filtered in place through the iterator, without calling removeItem.
            Iterator<FeedItem> it = this.fragment.queuedItems.iterator();
            while (it.hasNext()) {
                if (this.fragment.flipboardManager.user.isMuted(it.next(), this.fragment.section.meta.remoteid)) {
                    it.remove();
                }
            }
        }
    }
}
