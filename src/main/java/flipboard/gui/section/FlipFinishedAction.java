/*
 * Reacts to a finished flip. It asks the fragment for more pages when the flip lands near the end
 * of the loaded groups, and it tells the page-change listener about the new page. When preloading
 * is on, it preloads pages next to the new position. Finally it logs the flip timing. All state is
 * read from the fragment, so the groups and page index seen are those at the time of the event.
 */
package flipboard.gui.section;

import flipboard.gui.flipping.FlipEvent;
import flipboard.gui.flipping.FlipUtil$Direction;
import flipboard.service.Analytics;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

final class FlipFinishedAction implements Action1 {
    final SectionFragment fragment;

    FlipFinishedAction(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void call(Object obj) {
        FlipEvent flipEvent = (FlipEvent) obj;
        int pageIndex = this.fragment.currentPageIndex;
        int runningFlips = this.fragment.getFlipLayout().getRunningFlips();
        // With 10 groups, a flip ending on page 7 or later (7 >= 10 - 3) loads more. A fragment
        // with no view skips this.
        if (this.fragment.getView() != null && flipEvent.pageIndex >= this.fragment.groups.size() - 3) {
            this.fragment.loadMore(SectionFragment.PAGES_PER_LOAD, false, true);
        }
        if (this.fragment.pageChangeListener != null) {
            // runningFlips counts flips still animating. The page is settled only when this flip
            // is the last one left, but the listener is notified either way.
            if (runningFlips <= 1) {
                this.fragment.onPageSettled(pageIndex);
            }
            this.fragment.notifyPageChange(this.fragment.pageChangeListener);
        }
        if (this.fragment.preloadEnabled) {
            int step;
            if (flipEvent.direction == FlipUtil$Direction.NEXT) {
                // A NEXT flip preloads from the page before the current one. Any other direction
                // preloads from the page after it.
                step = -1;
            } else {
                step = 1;
            }
            int preloadIndex = this.fragment.currentPageIndex + step;
            // Preloading gets a copy of the groups list taken now, not the live list.
            List arrayList = new ArrayList(this.fragment.groups);
            this.fragment.preloadPages(preloadIndex, arrayList);
        }
        Analytics.instance.logTiming("layoutViewFlips");
    }
}
