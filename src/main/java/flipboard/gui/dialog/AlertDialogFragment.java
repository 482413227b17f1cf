/*
 * Builds an AlertDialog from fields set before the dialog is created: message, and resource ids
 * for the title and two buttons. onCreateDialog reads these values, so they need to be set before
 * then. This fragment handles both buttons itself and passes the clicks, and later its dismissal,
 * to listener whenever one is set.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * An alert dialog with a title, a message and up to two buttons; it reports clicks and its
 * dismissal to listener.
 */
public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    public String message;
    public DialogListener listener;
    /**
     * Resource ids for the title and buttons; 0, the default, leaves that part out, as
     * onCreateDialog checks.
     */
    private int titleRes;
    private int positiveButtonRes;
    private int negativeButtonRes;

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setPositiveButtonRes(int positiveButtonRes) {
        this.positiveButtonRes = positiveButtonRes;
    }

    public void setNegativeButtonRes(int negativeButtonRes) {
        this.negativeButtonRes = negativeButtonRes;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        builder.setMessage(message);
        if (positiveButtonRes != 0) {
            builder.setPositiveButton(positiveButtonRes, this);
        }
        if (negativeButtonRes != 0) {
            builder.setNegativeButton(negativeButtonRes, this);
        }
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clicks that arrive with no listener are dropped, and a which value other than positive
        // or negative is ignored.
        if (listener == null) {
            return;
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            listener.onPositiveClicked(this);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            listener.onNegativeClicked(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The superclass's own dismissal handling runs first, and only then is the listener told.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismissed(this);
        }
    }
}
