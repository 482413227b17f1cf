/*
 * Predicate that passes only when preloading is on and the flip layout's current view is the last
 * group. For example, index 4 passes with 5 groups. Its argument is ignored.
 */
package flipboard.gui.section;

import flipboard.gui.flipping.FlipLayout;

import rx.functions.Func1;

final class LastPageFilterFunc implements Func1 {
    final FlipLayout flipLayout;
    final SectionFragment fragment;

    LastPageFilterFunc(SectionFragment sectionFragment, FlipLayout flipLayout) {
        this.fragment = sectionFragment;
        this.flipLayout = flipLayout;
    }

    @Override
    public final Object call(Object obj) {
        boolean z;
        if (this.fragment.preloadEnabled && this.flipLayout.getCurrentViewIndex() == this.fragment.groups.size() - 1) {
            z = true;
        } else {
            z = false;
        }
        return Boolean.valueOf(z);
    }
}
