/*
 * Handles a flip past the loaded content. On a FLIP_NEXT_TO_LOAD_MORE event it asks the section to
 * fetch more and marks the fragment as loading more.
 */
package flipboard.gui.section;

import flipboard.app.FlipboardApplication;
import flipboard.gui.flipping.FlipEvent;
import flipboard.gui.flipping.FlipLayout;
import flipboard.gui.flipping.FlipUtil$Message;

import rx.functions.Action1;

final class LoadMoreAction implements Action1 {
    final FlipLayout flipLayout;
    final SectionFragment fragment;

    LoadMoreAction(SectionFragment sectionFragment, FlipLayout flipLayout) {
        this.fragment = sectionFragment;
        this.flipLayout = flipLayout;
    }

    @Override
    public final void call(Object obj) {
        // Any other message is ignored.
        if (((FlipEvent) obj).message == FlipUtil$Message.FLIP_NEXT_TO_LOAD_MORE) {
            this.fragment.section.fetchMore(true, null, null);
            this.fragment.setLoadingMore(true);
            if (FlipboardApplication.instance.isTablet) {
                // Only tablets bounce the layout back. On other devices the layout stays where the
                // flip left it.
                this.flipLayout.bounceBack();
            }
        }
    }
}
