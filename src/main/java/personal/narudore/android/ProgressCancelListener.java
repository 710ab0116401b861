/*
 * Cancel handler for a progress dialog that first has the DialogHelper drop its progress dialog
 * and then passes the cancel on to an optional wrapped listener.
 */
package personal.narudore.android;

import android.content.DialogInterface;

public final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final DialogHelper dialogHelper;
    final DialogInterface.OnCancelListener cancelListener;

    public ProgressCancelListener(DialogHelper dialogHelper, DialogInterface.OnCancelListener cancelListener) {
        this.dialogHelper = dialogHelper;
        this.cancelListener = cancelListener;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Done first so the helper's field is already null, letting the next showProgress create a
        // new dialog.
        dialogHelper.dismissProgress();
        if (cancelListener != null) cancelListener.onCancel(dialogInterface);
    }
}
