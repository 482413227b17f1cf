/*
 * Preloads pages starting from the last page while the flip layout rests on it. Nothing happens
 * during a running flip, or when the current view is not the final group.
 */
package flipboard.gui.section;

import flipboard.gui.flipping.FlipLayout;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

final class LastPagePreloadAction implements Action1 {
    final FlipLayout flipLayout;
    final SectionFragment fragment;

    LastPagePreloadAction(SectionFragment sectionFragment, FlipLayout flipLayout) {
        this.fragment = sectionFragment;
        this.flipLayout = flipLayout;
    }

    @Override
    public final void call(Object obj) {
        if (!this.flipLayout.isFlipping()) {
            int currentViewIndex = this.flipLayout.getCurrentViewIndex();
            if (currentViewIndex == this.fragment.groups.size() - 1) {
                // The preload gets a copy of the groups taken at this point.
                List arrayList = new ArrayList(this.fragment.groups);
                this.fragment.preloadPages(currentViewIndex, arrayList);
            }
        }
    }
}
