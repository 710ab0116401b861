/*
 * Asks for a name under which to save a PC build, prefilled with buildName when the host sets one.
 * The save button passes the typed name to the host, which must implement BuildSaveListener, and
 * then closes the dialog. buildName is cleared on dismiss and is not put in the saved state.
 */
package personal.narudore.rakitpc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import personal.narudore.android.DialogHelper;

/**
 * Dialog untuk menyimpan informasi PC Build
 */

public final class SaveBuildDialog extends DialogFragment {
    private BuildSaveListener listener;
    private EditText nameInput;

    /** nama existing build, bisa saja kosong */
    String buildName;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host without the interface fails at attach time with a message naming it.
            listener = (BuildSaveListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement BuildSaveListener");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_save_build, null);
        nameInput = (EditText) view.findViewById(R.id.textName);
        // A null buildName leaves the field empty, as for a new build.
        nameInput.setText(buildName);

        final DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The trimmed text serves only the emptiness check below.
                String name = nameInput.getText().toString().trim();
                // Names that are empty or only whitespace are not passed on, and the dialog stays
                // open. An accepted name is passed as typed, surrounding spaces included.
                if (name.length() > 0) {
                    dialog.dismiss();
                    listener.onBuildSaved(nameInput.getText().toString());
                }
            }
        };
        final AlertDialog saveDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.save_build)
                .setView(view)
                .setPositiveButton(R.string.text_save, saveListener)
                .setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        DialogHelper.keepOpenOnPositive(saveDialog, saveListener);
        nameInput.requestFocus(); // focus the text input and show the keyboard
        // Focus goes to the name field, and the keyboard is asked to open as the window appears.
        saveDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return saveDialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reset so the next showing starts empty unless the host sets a name again.
        buildName = null;
    }

    public interface BuildSaveListener {
        void onBuildSaved(String buildName);
    }
}
