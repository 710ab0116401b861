/*
 * Asks the user to confirm an update and reports a confirmation to the hosting Context through
 * OnUpdateListener. Cancelling only closes the dialog.
 */
package personal.narudore.rakitpc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public final class UpdateDialog extends DialogFragment {

    public interface OnUpdateListener {
        void onUpdateConfirmed();
    }

    private OnUpdateListener updateListener;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement OnUpdateListener; otherwise the cast failure is rethrown
            // with a message naming the context.
            updateListener = (OnUpdateListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnUpdateListener");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.text_update_title)
                .setMessage(R.string.text_update_message)
                .setPositiveButton(R.string.text_update, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the listener is called. updateListener
                        // was set in onAttach, which runs before any button can be clicked.
                        dialog.dismiss();
                        updateListener.onUpdateConfirmed();
                    }
                })
                .setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        return dialog;
    }
}
