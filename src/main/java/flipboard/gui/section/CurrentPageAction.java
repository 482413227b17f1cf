/*
 * Handles one flip event: the event's page index becomes the fragment's current page, then a
 * scrubber, if present, moves to that page and is hidden while the page is an AdPageView.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.gui.flipping.FlipEvent;
import flipboard.gui.flipping.FlipLayout;

import rx.functions.Action1;

final class CurrentPageAction implements Action1 {
    final FlipLayout flipLayout;
    final SectionFragment fragment;

    CurrentPageAction(SectionFragment sectionFragment, FlipLayout flipLayout) {
        this.fragment = sectionFragment;
        this.flipLayout = flipLayout;
    }

    @Override
    public final void call(Object obj) {
        FlipEvent flipEvent = (FlipEvent) obj;
        this.fragment.setCurrentPage(flipEvent.pageIndex);
        if (this.fragment.scrubber != null) {
            this.fragment.scrubber.setPosition(this.fragment.currentPageIndex);
            // getPage indexes the layout's page list with the fragment's index, so that index must
            // lie within the layout's page count.
            if (this.flipLayout.getPage(this.fragment.currentPageIndex) instanceof AdPageView) {
                // INVISIBLE keeps the scrubber's layout space, unlike GONE.
                this.fragment.scrubber.setVisibility(View.INVISIBLE);
            } else {
                this.fragment.scrubber.setVisibility(View.VISIBLE);
            }
        }
    }
}
