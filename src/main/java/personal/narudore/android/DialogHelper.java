/*
 * Keeps at most one progress dialog, one message dialog and one alert dialog for a context and
 * reuses them. The message and alert dialogs are built on first use and afterwards only get new
 * text. The progress dialog is created when none is open and is cleared by dismissProgress. The
 * ...Then variants add a one-shot dismiss callback that removes itself after it fires, so a later
 * plain show does not run it again. keepOpenOnPositive is a separate static helper for dialogs
 * that must check input before closing.
 */
package personal.narudore.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import personal.narudore.rakitpc.R;

public final class DialogHelper {
    public Context context;

    public ProgressDialog progressDialog;
    AlertDialog alertDialog;
    AlertDialog messageDialog;

    // Constructors.
    public DialogHelper(Context context) {
        this.context = context;
    }

    // Helper functions.
    public final void showProgress() {
        // Only one progress dialog at a time: while one is open, further calls do nothing until
        // dismissProgress clears the field.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(context, null, null);

            // Add a progress bar to the progress dialog.
            ProgressBar spinner = new ProgressBar(context);
            // Replaces the dialog's default content, which has no title or message, with a bare
            // spinner.
            progressDialog.setContentView(spinner);
        }
    }

    public final void showProgressWithMessage(int strId) {
        // The same null check applies, so a call while a progress dialog is open keeps the old
        // message; the final true makes the progress indeterminate.
        if (progressDialog == null) progressDialog = ProgressDialog.show(context, null, context.getString(strId), true);
    }

    public final void showMessage(String message) {
        if (messageDialog == null) {
            messageDialog = new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).create();
        } else {
            // The reused dialog also keeps any dismiss listener set earlier; the wrappers in the
            // ...Then methods clear themselves for this reason.
            messageDialog.setMessage(message);
        }
        messageDialog.show();
    }

    public final void showMessageThen(String message, final DialogInterface.OnDismissListener dismissListener) {
        showMessage(message);
        messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialogInterface) {
                // Cleared first so that a later showMessage on the same reused dialog does not
                // fire this callback again.
                messageDialog.setOnDismissListener(null);
                if (dismissListener != null) dismissListener.onDismiss(dialogInterface);
            }
        });
    }

    public final void showAlert(String title, String message) {
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
        } else {
            // Both fields are replaced because the dialog built on the first call still holds that
            // call's title and message.
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
        }
        alertDialog.show();
    }

    public final void showAlertThen(String title, String message, final DialogInterface.OnDismissListener dismissListener) {
        showAlert(title, message);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialogInterface) {
                alertDialog.setOnDismissListener(null);
                if (dismissListener != null) dismissListener.onDismiss(dialogInterface);
            }
        });
    }

    public final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulling the field lets the next showProgress create a new dialog.
            progressDialog = null;
        }
    }

    /**
     * Makes the positive button call listener without closing the dialog, so that a bad entry
     * keeps it open with its error; listener dismisses the dialog itself once the entry is taken.
     */
    public static void keepOpenOnPositive(final AlertDialog dialog, final DialogInterface.OnClickListener listener) {
        // AlertDialog creates its buttons when it is shown, so the positive button is rewired in
        // onShow rather than now.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Setting the button's own click listener replaces the dialog's handler, which
                // would otherwise close the dialog after the click.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                    }
                });
            }
        });
    }
}
