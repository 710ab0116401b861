/*
 * Shows a single-choice list dialog. Its title and button labels come from the arguments that
 * newInstance stores, and the choices come from the public field, which the caller assigns before
 * showing. The selection starts at index 0 and follows each tap. Confirming passes the selected
 * string to the hosting context, but only if that context implements ChoiceListener. The choices
 * array is written to the saved state, so a recreated fragment, whose field starts null, can
 * rebuild the same list.
 */
package personal.narudore.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public final class ChoiceDialogFragment extends DialogFragment {

    /**
     * Must be assigned before the dialog is created; otherwise onCreateDialog falls back to the
     * saved array or to an empty one.
     */
    public String[] choices;
    private int selectedIndex;

    private ChoiceListener listener;

    public interface ChoiceListener {
        void onChoiceConfirmed(String choice);
    }

    public ChoiceDialogFragment() {}

    public static ChoiceDialogFragment newInstance(String title, String confirm, String cancel) {
        ChoiceDialogFragment frag = new ChoiceDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("confirm", confirm);
        args.putString("cancel", cancel);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host is the listener only when it implements the interface; when the cast fails,
            // confirming reports nothing.
            listener = (ChoiceListener) context;
        } catch (ClassCastException e) {
            listener = null;
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final Bundle args = getArguments();
        String title = args.getString("title");
        String confirm = args.getString("confirm");
        String cancel = args.getString("cancel");

        if (choices == null) {
            // With no assigned choices and no saved state, the list is empty, and confirming then
            // does nothing because index 0 is not below length 0.
            choices = savedInstanceState == null ? new String[0] : savedInstanceState.getStringArray("choices");
        }

        // Kept equal to the checked item 0 passed to setSingleChoiceItems each time the dialog is
        // built, so confirming without a tap returns the first choice.
        selectedIndex = 0;

        builder.setTitle(title)
                .setSingleChoiceItems(choices, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        selectedIndex = which;
                    }
                })
                .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The listener is optional. Without it, or with no choice to confirm,
                        // confirming only closes the dialog.
                        if (listener != null && selectedIndex < choices.length) listener.onChoiceConfirmed(choices[selectedIndex]);
                    }
                })
                .setNegativeButton(cancel, null);

        return builder.create();
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        // Saved before the superclass call; a recreated fragment reads it back in onCreateDialog
        // when its field is still null.
        savedInstanceState.putStringArray("choices", choices);
        super.onSaveInstanceState(savedInstanceState);
    }
}
