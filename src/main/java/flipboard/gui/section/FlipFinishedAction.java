package flipboard.gui.section;

import android.view.ViewGroup;

import flipboard.gui.flipping.FlipEvent;
import flipboard.gui.flipping.FlipUtil$Direction;
import flipboard.service.Analytics;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * Runs after each finished flip: loads more near the end, reports the page and preloads
 * neighbours.
 */
final class FlipFinishedAction implements Action1 {
    final SectionFragment fragment;

    FlipFinishedAction(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void call(Object obj) {
        FlipEvent flipEvent = (FlipEvent) obj;
        int i = this.fragment.currentPageIndex;
        int runningFlips = this.fragment.getFlipLayout().getRunningFlips();
        // Needs the fragment's view. Example: with 20 groups, reaching page 17 or later asks for 3
        // more.
        if (((ViewGroup) this.fragment.getView()) != null && flipEvent.pageIndex >= this.fragment.groups.size() - 3) {
            this.fragment.loadMore(3, false, true);
        }
        if (this.fragment.pageChangeListener != null) {
            // The page counts as settled only when at most one flip is still running.
            if (runningFlips <= 1) {
                this.fragment.onPageSettled(i);
            }
            this.fragment.notifyPageChange(this.fragment.pageChangeListener);
        }
        if (this.fragment.preloadEnabled) {
            int i2;
            // Preloading starts one page behind the flip: current minus one after NEXT, plus one
            // otherwise.
            if (flipEvent.direction == FlipUtil$Direction.NEXT) {
                i2 = -1;
            } else {
                i2 = 1;
            }
            int i3 = this.fragment.currentPageIndex + i2;
            // The copy keeps later changes to groups from affecting the preload.
            List arrayList = new ArrayList(this.fragment.groups);
            this.fragment.preloadPages(i3, arrayList);
        }
        Analytics.instance.logTiming("layoutViewFlips");
    }
}
