package flipboard.gui.section;

import flipboard.gui.flipping.FlipLayout;
import flipboard.model.FeedItem;

import java.util.ArrayList;

/**
 * Posted when the section's items were replaced: drops all pages and builds them again from the
 * section's items and sidebar groups. The current page is kept, unless the update was a refresh,
 * which starts at the top.
 */
final class SectionReloadTask implements Runnable {
    final boolean refresh;
    final SectionFragment fragment;

    SectionReloadTask(SectionFragment sectionFragment, boolean refresh) {
        this.fragment = sectionFragment;
        this.refresh = refresh;
    }

    @Override
    public final void run() {
        SectionFragment sectionFragment = this.fragment;
        // A reload before the saved page was restored keeps the page to restore.
        if (this.refresh || sectionFragment.initialPageRestored) {
            sectionFragment.restoredPageIndex = this.refresh ? -1 : sectionFragment.currentPageIndex;
        }
        sectionFragment.initialPageRestored = false;
        // The sidebar groups on the dropped pages are placed again on the new ones.
        for (Group group : sectionFragment.groups) {
            if (group.sidebarGroup != null) {
                sectionFragment.sidebarGroups.add(group.sidebarGroup);
            }
        }
        sectionFragment.groups.clear();
        sectionFragment.usedItems.clear();
        sectionFragment.queuedItems.clear();
        sectionFragment.endPageAdded = false;
        FlipLayout flipLayout = sectionFragment.getFlipLayout();
        if (flipLayout != null) {
            while (flipLayout.getNumberOfPages() > 0) {
                flipLayout.removePage(0);
            }
        }
        sectionFragment.setCurrentPage(0);
        sectionFragment.setItems(new ArrayList<FeedItem>(sectionFragment.section.getItems()), true);
    }
}
