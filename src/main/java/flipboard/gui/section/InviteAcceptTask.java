/*
 * Handles an invite once the host activity is active. A user who is not set up goes to first run
 * with the invite-dialog extra set, and the current activity is finished. An anonymous user gets a
 * dialog asking them to create an account, posted to the main thread, whose buttons
 * InviteDialogListener handles. Any other user accepts the invite directly through the fragment.
 */
package flipboard.gui.section;

import android.content.Intent;

import flipboard.activities.FirstRunActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.AlertDialogFragment;
import flipboard.model.Invite;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.Format;

final class InviteAcceptTask implements Runnable {
    final SectionFragment fragment;
    final Invite invite;

    InviteAcceptTask(SectionFragment sectionFragment, Invite invite) {
        this.fragment = sectionFragment;
        this.invite = invite;
    }

    @Override
    public final void run() {
        FlipboardActivity currentActivity = SectionFragment.getHostActivity(this.fragment);
        // If the activity is gone or inactive, nothing happens and the invite is not accepted.
        if (currentActivity != null && currentActivity.active) {
            User user = this.fragment.flipboardManager.user;
            if (!user.isSetUp()) {
                FlipboardManager.instance.sharedPreferences.edit().putBoolean("show_firstlaunch_smartlink_message", false).apply();
                Intent intent = new Intent(currentActivity, FirstRunActivity.class);
                // REORDER_TO_FRONT brings an existing first-run activity forward instead of
                // stacking another one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("extra_show_invite_dialog", true);
                currentActivity.startActivity(intent);
                currentActivity.finish();
            } else if (user.isAnonymous()) {
                AlertDialogFragment dialog = new AlertDialogFragment();
                dialog.setTitleRes(R.string.accept_invite_flipboard_account_required_alert_title);
                // The invite title fills the placeholder of the account-required message.
                dialog.message = Format.format(currentActivity.getString(R.string.first_launch_required_to_accept_invite_message), this.invite.title);
                dialog.setPositiveButtonRes(R.string.fl_account_create_button_title);
                dialog.setNegativeButtonRes(R.string.cancel_button);
                dialog.listener = new InviteDialogListener(this, currentActivity);
                // The dialog is shown by posting InviteDialogShower to the main thread rather than
                // being shown here directly.
                this.fragment.flipboardManager.postOnMainThread(new InviteDialogShower(this, dialog, currentActivity));
            } else {
                this.fragment.acceptInvite(this.invite);
            }
        }
    }
}
