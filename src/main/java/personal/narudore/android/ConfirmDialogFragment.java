/*
 * Shows a yes/no alert whose title, message and button labels are read from arguments that the
 * nested Builder fills. It reports the outcome to the host context together with the fragment's
 * tag. The host must implement ConfirmListener, or attaching throws; implementing CancelListener
 * is optional. A decline is reported both from the negative button and from onCancel (back press
 * or a touch outside), so one host method handles both ways of declining.
 */
package personal.narudore.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public final class ConfirmDialogFragment extends DialogFragment {
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        
        try {
            confirmListener = (ConfirmListener) context;
        } catch (ClassCastException e) {
            // Rethrown with a clearer message so that a host missing the interface fails as soon
            // as the fragment attaches, not later on a button press.
            throw new ClassCastException(context.toString() + " must implement ConfirmListener");
        }

        try {
            cancelListener = (CancelListener) context;
        } catch (ClassCastException e) {
            cancelListener = null;
        }
    }

    public interface ConfirmListener {
        void onConfirmed(String tag);
    }

    public interface CancelListener {
        void onCancelled(String tag);
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        // Covers cancelling without a button, such as a back press; the negative button reports
        // separately in onCreateDialog.
        if (cancelListener != null) cancelListener.onCancelled(getTag());
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        Bundle args = getArguments();
        // A fragment created directly, without the Builder, has no arguments, so it gets an alert
        // with no title, message or buttons.
        if (args != null) {
            builder.setTitle(args.getString("title"))
                    .setMessage(args.getString("message"))
                    .setPositiveButton(args.getString("confirm_text"), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            // No null check here, because onAttach has already thrown unless the
                            // host implements ConfirmListener.
                            confirmListener.onConfirmed(getTag());
                        }
                    })
                    .setNegativeButton(args.getString("cancel_text"), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            if (cancelListener != null) cancelListener.onCancelled(getTag());
                        }
                    });
        }

        return builder.create();
    }

    public static final class Builder {
        /**
         * Its keys must match the ones onCreateDialog reads; a label that is never set comes back
         * as null there.
         */
        private Bundle args;

        public Builder() {
            args = new Bundle();
        }

        public final Builder setTitle(String title) {
            args.putString("title", title);
            return this;
        }

        public final Builder setMessage(String message) {
            args.putString("message", message);
            return this;
        }

        public final Builder setConfirmText(String text) {
            args.putString("confirm_text", text);
            return this;
        }

        public final Builder setCancelText(String text) {
            args.putString("cancel_text", text);
            return this;
        }

        public final ConfirmDialogFragment build() {
            ConfirmDialogFragment dialog = new ConfirmDialogFragment();
            dialog.setArguments(args);
            return dialog;
        }

        public final void show(FragmentManager fm, String tag) {
            // The tag passed here is what getTag returns, so the listeners receive it and can tell
            // several confirmations apart.
            build().show(fm, tag);
        }
    }
}
