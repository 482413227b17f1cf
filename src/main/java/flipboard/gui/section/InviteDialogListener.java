/*
 * Handles the account-required invite dialog. Confirming launches account setup with the invite's
 * string form, the source "invite" and request code 7737. Any dismissal finishes the activity if
 * the section has no content to show.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.DialogListener;
import flipboard.util.ShareHelper;

final class InviteDialogListener extends DialogListener {
    final FlipboardActivity activity;
    final InviteAcceptTask parent;

    InviteDialogListener(InviteAcceptTask inviteAcceptTask, FlipboardActivity flipboardActivity) {
        this.parent = inviteAcceptTask;
        this.activity = flipboardActivity;
    }

    @Override
    public final void onDismissed(android.support.v4.app.DialogFragment dialog) {
        if (!this.parent.fragment.section.hasContent()) {
            this.activity.finish();
        }
    }

    @Override
    public final void onPositiveClicked(android.support.v4.app.DialogFragment dialog) {
        ShareHelper.launchAccountSetup(this.activity, false, this.parent.invite.toString(), "invite", 7737);
    }
}
