/*
 * Lets the user confirm importing the backup file named by the launching intent's data URI, then
 * passes that URI to MainActivity to do the import. Whether an import is allowed is read from the
 * "externalImport" flag in the "prefs" preferences. When it is false, a busy message is shown
 * instead and the activity finishes once that message is dismissed. The confirm dialog reports the
 * user's choice back through the two listener callbacks, and both of them end this activity.
 */
package personal.narudore.rakitpc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import personal.narudore.android.ConfirmDialogFragment;
import personal.narudore.android.DialogHelper;
import personal.narudore.android.ScreenUtils;

/**
 * Implements both dialog listener interfaces so the ConfirmDialogFragment shown in onCreate can
 * hand the user's choice back here.
 */
public class ImportBackupActivity extends AppCompatActivity implements ConfirmDialogFragment.CancelListener, ConfirmDialogFragment.ConfirmListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing key counts as true, so imports are allowed unless false has been stored under
        // "externalImport".
        boolean externalImport = this.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("externalImport", true);

        if (externalImport) {
            // After a recreation the fragment manager shows the confirmation again by itself.
            if (savedInstanceState == null) new ConfirmDialogFragment.Builder()
                    .setTitle(getString(R.string.text_import_builds))
                    .setMessage(getString(R.string.message_confirm_import_builds))
                    .setConfirmText(getString(R.string.text_ok))
                    .setCancelText(getString(R.string.text_cancel))
                    .show(getSupportFragmentManager(), null);
        }
        else {
            // Importing is not possible right now: tell the user and close when the message is dismissed
            ScreenUtils.lockOrientation(this);
            DialogHelper helper = new DialogHelper(this);
            // finish is deferred to the dismiss callback, so the activity stays open while the
            // message is visible.
            helper.showMessageThen(getString(R.string.message_app_busy), dialogInterface ->
                    finish());
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public final void onCancelled(String tag) {
        // Cancelling closes the screen without starting MainActivity or setting a result; the tag
        // is not used.
        this.finish();
    }

    @Override
    public final void onConfirmed(String tag) {
        // The URI from the launching intent is forwarded unchanged, including when it is null.
        Uri importFileUri = this.getIntent().getData();

        // Hand the backup file over to the main screen, which does the import
        Intent intent = new Intent(this, MainActivity.class);
        intent.setData(importFileUri);
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
        // removed before this intent is delivered.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        // RESULT_OK only matters if a caller started this activity for a result.
        this.setResult(Activity.RESULT_OK);
        this.finish();
    }
}
