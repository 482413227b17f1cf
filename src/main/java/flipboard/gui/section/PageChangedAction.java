/*
 * Passes the fragment's current page index to its page-change listener when one is set. The event
 * argument is not used.
 */
package flipboard.gui.section;

import rx.functions.Action1;

final class PageChangedAction implements Action1 {
    final SectionFragment fragment;

    PageChangedAction(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void call(Object obj) {
        if (this.fragment.pageChangeListener != null) {
            int i = this.fragment.currentPageIndex;
            this.fragment.pageChangeListener.onPageChanged(i);
        }
    }
}
