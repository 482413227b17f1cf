/*
 * Maps a page/provider pair to the group of its page. The first element must be a SectionPageView.
 */
package flipboard.gui.section;

import android.util.Pair;

import rx.functions.Func1;

final class PageGroupFunc implements Func1 {
    final SectionFragment fragment;

    PageGroupFunc(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final Object call(Object obj) {
        return ((SectionPageView) ((Pair) obj).first).group;
    }
}
