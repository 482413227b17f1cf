/*
 * Runs when flips go idle. It lets the fragment react, passes the event's page index and the
 * groups to markPagesSeen, and registers the fragment's hint listener with analytics.
 */
package flipboard.gui.section;

import flipboard.gui.flipping.FlipEvent;
import flipboard.service.Analytics;

import rx.functions.Action1;

final class FlipsIdleAction implements Action1 {
    final SectionFragment fragment;

    FlipsIdleAction(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void call(Object obj) {
        FlipEvent flipEvent = (FlipEvent) obj;
        this.fragment.onFlipsIdle();
        SectionFragment.markPagesSeen(flipEvent.pageIndex, this.fragment.groups);
        Analytics.instance.addHintListener(this.fragment.hintListener);
        // An event with no page, or a page with no child, skips onShown.
        SectionPageView sectionPageView = flipEvent.page != null ? (SectionPageView) flipEvent.page.getChild() : null;
        if (sectionPageView != null) {
            sectionPageView.onShown();
        }
    }
}
