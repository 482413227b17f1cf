package flipboard.gui.section;

import android.util.Pair;

import flipboard.gui.flipping.FlipLayout;
import flipboard.gui.flipping.ViewProvider;

import java.util.List;

import rx.functions.Action1;

/**
 * Adds loaded pages and their groups to the fragment and the layout, appended or prepended. It
 * then restores the saved page, but only once, when its page is among them, and counts the page
 * shown as shown.
 */
final class AddPagesAction implements Action1 {
    final boolean prepend;
    int insertIndex;
    final SectionFragment fragment;

    AddPagesAction(SectionFragment sectionFragment, boolean prepend) {
        this.fragment = sectionFragment;
        this.prepend = prepend;
        // Prepending starts after the cover page, if there is one, so the cover stays first.
        this.insertIndex = this.fragment.section.hasCoverPage() ? 1 : 0;
    }

    @Override
    public final void call(Object obj) {
        List<Pair> list = (List) obj;
        this.fragment.onPagesLoaded();
        FlipLayout flipLayout = this.fragment.getFlipLayout();
        for (Pair pair : list) {
            SectionPageView sectionPageView = (SectionPageView) pair.first;
            // With no flip layout, pages are neither set up nor added.
            if (flipLayout != null) {
                sectionPageView.setScrubber(this.fragment.scrubber);
                sectionPageView.setIsOpenedFromThirdParty(this.fragment.openedFromThirdParty);
                sectionPageView.setup();
                sectionPageView.finishSetup();
                if (this.prepend) {
                    this.fragment.addGroup(this.insertIndex, sectionPageView.group);
                    flipLayout.addPage(this.insertIndex, sectionPageView, (ViewProvider) pair.second);
                } else {
                    this.fragment.addGroup(sectionPageView.group);
                    flipLayout.addPage(-1, sectionPageView, (ViewProvider) pair.second);
                }
                // insertIndex grows on every page, so prepended pages keep their order. Example:
                // three pages after a cover go to slots 1, 2 and 3.
                this.insertIndex++;
                // Prepending pushes the current page right by one. With a cover page, this happens
                // only while the slot the page took has not passed the current page.
                if (this.prepend && (!this.fragment.section.hasCoverPage() || this.insertIndex - 1 <= this.fragment.currentPageIndex)) {
                    this.fragment.currentPageIndex = this.fragment.currentPageIndex + 1;
                }
            }
        }
        // A restored index past the groups now present waits for the pages built next.
        if (!this.fragment.initialPageRestored && this.fragment.restoredPageIndex < this.fragment.groups.size()) {
            SectionFragment.markInitialPageRestored(this.fragment);
            // The restored index is used only if it lies within the groups now present.
            if (this.fragment.restoredPageIndex >= 0 && this.fragment.restoredPageIndex < this.fragment.groups.size()) {
                this.fragment.setCurrentPage(this.fragment.restoredPageIndex);
                if (flipLayout != null) {
                    flipLayout.setCurrentViewIndex(this.fragment.restoredPageIndex);
                }
            }
            // The page shown first counts as shown, as a page reached by a flip does.
            if (flipLayout != null && flipLayout.getCurrentView() != null) {
                SectionFragment.markPagesSeen(this.fragment.currentPageIndex, this.fragment.groups);
                ((SectionPageView) flipLayout.getCurrentView().getChild()).onShown();
            }
        }
    }
}
