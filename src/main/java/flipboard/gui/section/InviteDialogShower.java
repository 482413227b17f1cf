/*
 * Shows the invite dialog under the tag "create_for_invite" using the activity's support fragment
 * manager. InviteAcceptTask posts it to the main thread.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.AlertDialogFragment;

final class InviteDialogShower implements Runnable {
    final FlipboardActivity activity;
    final AlertDialogFragment dialog;
    final InviteAcceptTask parent;

    InviteDialogShower(InviteAcceptTask inviteAcceptTask, AlertDialogFragment alertDialogFragment, FlipboardActivity flipboardActivity) {
        this.parent = inviteAcceptTask;
        this.dialog = alertDialogFragment;
        this.activity = flipboardActivity;
    }

    @Override
    public final void run() {
        this.dialog.show(this.activity.getSupportFragmentManager(), "create_for_invite");
    }
}
