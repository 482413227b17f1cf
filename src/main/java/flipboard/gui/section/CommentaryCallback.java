/*
 * Handles the result of adding a commentary. On success it refreshes the user's magazines and then
 * the section, and shows an end-of-magazine error toast first when the magazine is not visible. On
 * failure it shows a try-again toast, but only while the host activity is active.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.Toasts;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultCallback;

final class CommentaryCallback implements ResultCallback {
    final CommentaryAction action;

    CommentaryCallback(CommentaryAction action) {
        this.action = action;
    }

    @Override
    public final void notifySuccess(Object result) {
        FlipboardManager.instance.user.refreshMagazines();
        // A visible magazine refreshes at once with no toast, and the return keeps the toast
        // branch from running as well.
        if (this.action.magazine.isMagazineVisible()) {
            this.action.sectionFragment.section.refresh(true, null, null);
            return;
        }
        FlipboardActivity currentActivity = SectionFragment.getHostActivity(this.action.sectionFragment);
        // With no host activity, or an inactive one, both the toast and the refresh are skipped,
        // so the section is not refreshed in that case.
        if (currentActivity != null && currentActivity.active) {
            FlipboardManager.instance.postOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    Toasts.showError(currentActivity, CommentaryCallback.this.action.sectionFragment.getString(R.string.end_of_magazine_message));
                    CommentaryCallback.this.action.sectionFragment.section.refresh(true, null, null);
                }
            });
        }
    }

    @Override
    public final void notifyFailure(String message) {
        FlipboardActivity currentActivity = SectionFragment.getHostActivity(this.action.sectionFragment);
        if (currentActivity != null && currentActivity.active) {
            Toasts.showError(currentActivity, currentActivity.getString(R.string.please_try_again_later));
        }
    }
}
