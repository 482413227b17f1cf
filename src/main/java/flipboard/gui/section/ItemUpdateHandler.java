/*
 * Searches the fragment's groups in page order for the updated item's id. It jumps the flip layout
 * to the first page holding that item, sets it as the current page and notifies the listener.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;

import rx.functions.Action1;

/**
 * Turns the section's pages to the page holding the item the detail screen now shows.
 */
final class ItemUpdateHandler implements Action1<SectionItemUpdate> {
    final SectionFragment fragment;

    ItemUpdateHandler(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void call(SectionItemUpdate update) {
        // Updates for other sections, or ones that arrive before the flip layout exists, are
        // ignored.
        if (this.fragment.flipLayout == null || !update.sectionRemoteId.equals(this.fragment.section.meta.remoteid)) {
            return;
        }
        for (int i = 0; i < this.fragment.groups.size(); i++) {
            for (FeedItem item : this.fragment.groups.get(i).items) {
                if (update.itemId.equals(item.id)) {
                    this.fragment.flipLayout.setCurrentViewIndex(i);
                    this.fragment.setCurrentPage(i);
                    this.fragment.notifyPageChange(this.fragment.pageChangeListener);
                    // Stops at the first match, so an item that sits on several pages goes to the
                    // lowest index.
                    return;
                }
            }
        }
    }
}
