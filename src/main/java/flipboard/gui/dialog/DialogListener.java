package flipboard.gui.dialog;

import android.support.v4.app.DialogFragment;

/**
 * Receives the button clicks and the dismissal of an AlertDialogFragment. Every callback does
 * nothing unless overridden.
 */
public abstract class DialogListener {

    public void onPositiveClicked(DialogFragment dialog) {
    }

    public void onNegativeClicked(DialogFragment dialog) {
    }

    public void onDismissed(DialogFragment dialog) {
    }
}
