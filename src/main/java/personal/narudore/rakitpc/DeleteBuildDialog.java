/*
 * Asks the user to confirm deleting a PC build, with a delete button and a cancel button. The
 * hosting context must implement DeleteConfirmListener: onAttach casts it, the delete button calls
 * its onConfirmed, and cancel only closes the dialog.
 */
package personal.narudore.rakitpc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog ketika user ingin menghapus PC Build
 */

public final class DeleteBuildDialog extends DialogFragment {

    private DeleteConfirmListener listener;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails here, at attach time, with a message
        // naming it, rather than later when delete is pressed.
        try {
            listener = (DeleteConfirmListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DeleteConfirmListener");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getContext())
                .setMessage(R.string.text_confirm_delete_build)
                .setPositiveButton(R.string.text_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirmed();
                    }
                })
                .setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
    }

    public interface DeleteConfirmListener {
        void onConfirmed();
    }
}
