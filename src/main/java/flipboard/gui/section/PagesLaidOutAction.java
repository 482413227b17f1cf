/*
 * Finishes a layout pass. It saves the position, marks every flippable ready and refreshes the
 * layout, clears the fragment's updating flag, and can return to the first page. Next it shows a
 * pending flip hint toast with a usage event and notifies the page-change listener. It appends an
 * end page once the feed is done. Last, it either tells the update listener the section is empty
 * or queues a rate-me item. Without a flip layout, only the updating flag is cleared.
 */
package flipboard.gui.section;

import android.content.SharedPreferences;
import android.widget.Toast;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.flipping.Flippable;
import flipboard.gui.flipping.FlipLayout;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.util.Log;

import rx.functions.Action0;

final class PagesLaidOutAction implements Action0 {
    final boolean scrollToStart;
    final boolean animated;
    final FlipboardActivity activity;
    final SectionFragment fragment;

    PagesLaidOutAction(SectionFragment sectionFragment, boolean scrollToStart, boolean animated, FlipboardActivity activity) {
        this.fragment = sectionFragment;
        this.scrollToStart = scrollToStart;
        this.animated = animated;
        this.activity = activity;
    }

    @Override
    public final void call() {
        // The position is saved first, even when there is no flip layout.
        this.fragment.savePosition(this.fragment.currentPageIndex);
        FlipLayout flipLayout = this.fragment.getFlipLayout();
        if (flipLayout != null) {
            this.fragment.setPageCount(this.fragment.groups.size());
            for (Flippable flippable : flipLayout.getFlippableViews()) {
                // wasNotReady is read before ready is set. Only flippables going from not ready to
                // ready call onPageReady on their parent, so a second pass reports none again.
                boolean wasNotReady = !flippable.ready;
                // readyTime and lastUpdateTime get the same timestamp.
                flippable.lastUpdateTime = flippable.readyTime = System.currentTimeMillis();
                flippable.changed = true;
                flippable.ready = true;
                if (wasNotReady) {
                    ((FlipLayout) flippable.getParent()).onPageReady();
                }
            }
            flipLayout.updatePages(0);
            // getAndSet clears the flag and returns its old value. An old value of false means
            // this pass had no matching start; that is only logged.
            if (!this.fragment.isUpdating.getAndSet(false)) {
                Log.main.warning("Oops: just done updating, but according to the boolean we weren't updating at all.");
            }
            this.fragment.logStep("adding pages");
            // With animation the layout flips back to the first page; without, it jumps there.
            // Either way the fragment's current page becomes 0.
            if (this.scrollToStart) {
                if (this.animated) {
                    flipLayout.flipToStart();
                } else {
                    flipLayout.setCurrentViewIndex(0);
                }
                this.fragment.setCurrentPage(0);
            }
            // Only the two toast hint types show a toast. The usage event type records which toast
            // was shown, and the event is submitted after the switch.
            if (this.fragment.flipHintType == SectionFragment$FLipHintType.flipToast || this.fragment.flipHintType == SectionFragment$FLipHintType.flipOrTapToast) {
                UsageEvent create = UsageEvent.create(UsageEvent$EventAction.hint, UsageEvent$EventCategory.general);
                switch (this.fragment.flipHintType) {
                    case flipToast:
                        this.activity.getToastHelper().showToast(Toast.LENGTH_SHORT, this.fragment.getString(R.string.section_swipe_up_for_more_content));
                        create.set(UsageEvent$CommonEventData.type, "flipHintToast");
                        break;
                    case flipOrTapToast:
                        this.activity.getToastHelper().showToast(Toast.LENGTH_SHORT, this.fragment.getString(R.string.section_swipe_up_or_tap));
                        create.set(UsageEvent$CommonEventData.type, "flipOrTapHintToast");
                        break;
                    default:
                        break;
                }
                create.submit();
            }
            // The hint type is reset on every pass, so a pending hint is shown at most once.
            this.fragment.flipHintType = SectionFragment$FLipHintType.none;
            this.fragment.notifyPageChange(this.fragment.pageChangeListener);
            this.fragment.updateLayout();
            // An end page is added once no items wait for a page and the feed has ended, or a loaded
            // section with showEndPage has no items. endPageAdded is checked so it is not added again.
            if (this.fragment.queuedItems.isEmpty() && (this.fragment.section.endOfFeed || (this.fragment.showEndPage && this.fragment.section.isLoaded() && this.fragment.feedItems.isEmpty())) && this.fragment.flipLayout != null && this.fragment.flipLayout.getFlippableViews() != null) {
                // The last flippable, if any, is loaded first. If it still has no child, no end page
                // is added; a layout without pages gets the end page as its only page.
                Flippable lastFlippable = this.fragment.flipLayout.getFlippableViews().isEmpty() ? null : this.fragment.flipLayout.getFlippableViews().get(this.fragment.flipLayout.getFlippableViews().size() - 1);
                if (lastFlippable != null) {
                    lastFlippable.load();
                }
                if ((lastFlippable == null || lastFlippable.getChild() != null) && !this.fragment.endPageAdded) {
                    SectionFragment.markEndPageAdded(this.fragment);
                    Group createRefreshGroup = GroupFactory.createRefreshGroup(this.fragment.section);
                    // The refresh group joins the groups before its page is built.
                    this.fragment.addGroup(createRefreshGroup);
                    SectionPageView page = SectionFragment.createPageView(this.fragment, this.fragment.flipLayout.getContext(), createRefreshGroup);
                    page.setup();
                    page.setScrubber(this.fragment.scrubber);
                    // The end page is added with no view provider.
                    this.fragment.flipLayout.addPage(-1, page, null);
                }
            }
            // An empty section reports to the update listener. A profile feed while logged out
            // returns without reporting.
            if (this.fragment.groups.isEmpty() && this.fragment.updateListener != null) {
                if ("profile".equals(this.fragment.section.meta.feedType) && !FlipboardManager.isLoggedIn()) {
                    return;
                }
                this.fragment.updateListener.onUpdated();
            } else if (SectionFragment.showRateMe.getAndSet(false)) {
                FeedItem feedItem = new FeedItem();
                feedItem.type = "synthetic-rate-me";
                // The id ends in the current time in milliseconds.
                feedItem.id = "synthethic-rate-me-" + System.currentTimeMillis();
                // The rate-me item is put first in feedItems.
                this.fragment.feedItems.add(0, feedItem);
                SharedPreferences.Editor edit = FlipboardManager.instance.sharedPreferences.edit();
                // The launch count and the current time are stored under rate_launch and
                // rate_time.
                edit.putInt("rate_launch", FlipboardApplication.getLaunchCount()).putLong("rate_time", System.currentTimeMillis()).apply();
            }
        } else {
            // Without a flip layout, the updating flag is cleared with no warning check.
            this.fragment.isUpdating.set(false);
        }
    }
}
