/*
 * Refreshes the sidebars when the flip layout exists. It resets the sidebar of every page view,
 * clears the pending sidebar groups, then fetches new ones and lets SidebarFilterFunc refill the
 * list.
 */
package flipboard.gui.section;

import flipboard.gui.flipping.FlipLayout;
import flipboard.gui.flipping.Flippable;

final class SidebarRefreshTask implements Runnable {
    final SectionFragment fragment;

    SidebarRefreshTask(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void run() {
        FlipLayout pager = this.fragment.getFlipLayout();
        if (pager != null) {
            for (Flippable flippable : pager.getFlippableViews()) {
                SectionPageView pageView = (SectionPageView) flippable.getChild();
                if (pageView != null) {
                    pageView.resetSidebar();
                }
            }
            // Clearing before the fetch makes the filter refill an empty list instead of adding to
            // old groups.
            this.fragment.sidebarGroups.clear();
            this.fragment.section.fetchSidebarGroups().map(new SidebarFilterFunc(this)).observeOn(rx.schedulers.Schedulers.io()).subscribe();
        }
    }
}
