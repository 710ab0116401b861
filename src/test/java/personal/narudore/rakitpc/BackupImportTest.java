/*
 * Robolectric tests of backing up and importing saved builds through MainActivity and
 * ImportBackupActivity. On the default path the system document picker is answered by hand, and
 * each picked document is a content URI whose streams the shadow resolver serves from a real file.
 * With SDK_INT forced to 29 the app instead asks for storage permission, writes to a
 * PCBuildPlanner folder in external storage and offers to share the result. Other tests cover a
 * backup opened from another app and the busy state. Each test checks the dialog text the activity
 * shows and what the build repository holds afterwards.
 */
package personal.narudore.rakitpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import personal.narudore.android.ListSerializer;
import personal.narudore.rakitpc.pcbuilder.PCBuild;

@RunWith(RobolectricTestRunner.class)
public class BackupImportTest {
    /**
     * Used both to grant the permission and to feed a denial back to the activity.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The document the system picker hands back: a content URI backed by the file. */
    private static Uri pick(File file, boolean write) {
        // The shadow resolver answers only for the registered URI, so the activity reads or writes
        // the real file through it just as it would a picked document. The file name keeps each
        // URI distinct.
        Uri uri = Uri.parse("content://com.android.providers.downloads.documents/document/" + file.getName());
        if (write) {
            // The supplier cannot throw a checked exception, so an open failure becomes an
            // AssertionError that fails the test.
            shadowOf(TestApp.app().getContentResolver()).registerOutputStreamSupplier(uri, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
            });
        } else {
            shadowOf(TestApp.app().getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(file);
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
            });
        }
        return uri;
    }

    private static File writeBackup(File file, PCBuild... builds) throws Exception {
        // Creates the external PCBuildPlanner folder when needed, which the legacy import test
        // relies on.
        file.getParentFile().mkdirs();
        // Written with the same ListSerializer the tests read backups with, so these files have
        // the app's backup format.
        ListSerializer.writeList(new FileOutputStream(file), Arrays.asList(builds));
        return file;
    }

    @Test
    public void backupWritesTheSavedBuildsToThePickedDocument() throws Exception {
        TestApp.app().buildRepository.saveBuild(TestApp.build("Gaming"));
        MainActivity activity = TestApp.launch().get();
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.buttonBackupBuilds));
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        // The suggested title must be "pcbuildplanner_", eight digits, "_", six digits and
        // ".rpcg". The title is also the assertion message, so a failure shows it.
        assertTrue(create.getStringExtra(Intent.EXTRA_TITLE),
                create.getStringExtra(Intent.EXTRA_TITLE).matches("pcbuildplanner_\\d{8}_\\d{6}\\.rpcg"));

        File document = new File(activity.getCacheDir(), "picked.rpcg");
        // Delivers the picker's answer as if the user had chosen the document.
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(pick(document, true)));
        TestApp.waitForDialog(activity.getString(R.string.format_message_backup_success_v30));
        // Reading the document only after the success dialog shows makes sure the activity has
        // finished writing it.
        List<PCBuild> saved = ListSerializer.readList(new FileInputStream(document));
        assertEquals("Gaming", saved.get(0).name);
    }

    @Test
    public void backupWithNoSavedBuildsFailsAndWritesNothing() throws Exception {
        MainActivity activity = TestApp.launch().get();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.buttonBackupBuilds));
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        File document = new File(activity.getCacheDir(), "picked.rpcg");
        // The picker is still answered with a writable document, so only the empty repository can
        // cause the failure.
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(pick(document, true)));
        TestApp.waitForDialog(activity.getString(R.string.message_backup_failed_empty_builds));
        // The file does not exist, which shows the activity never opened the output stream at all.
        assertFalse(document.exists());
    }

    @Test
    public void backupBelowApi30AsksPermissionWritesTheFolderAndSends() throws Exception {
        // Forces the legacy path that writes to external storage instead of using the document
        // picker.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        TestApp.app().buildRepository.saveBuild(TestApp.build("Gaming"));
        MainActivity activity = TestApp.launch().get();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.buttonBackupBuilds));
        // Lets posted work run so the confirmation dialog is showing before it is clicked.
        ShadowLooper.idleMainLooper();
        TestApp.click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The confirmation leads to a storage permission request with code 11, and the denial
        // below must carry the same code.
        assertEquals(11, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Simulates the user refusing, which must end in the permission-required message with
        // nothing written.
        activity.onRequestPermissionsResult(11, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.message_backup_permission_required), TestApp.message(ShadowDialog.getLatestDialog()));

        // With the permission granted, the second attempt must skip the request and write the file
        // directly.
        shadowOf(TestApp.app()).grantPermissions(STORAGE);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.buttonBackupBuilds));
        ShadowLooper.idleMainLooper();
        TestApp.click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Matched on its leading text, because the rest of the message names the folder path.
        Dialog sent = TestApp.waitForDialog("Builds were saved to");
        File[] files = new File(Environment.getExternalStorageDirectory(), "PCBuildPlanner").listFiles();
        // Exactly one backup file exists, so the denied first attempt left no file behind.
        assertEquals(1, files.length);
        assertEquals("Gaming", ListSerializer.<PCBuild>readList(new FileInputStream(files[0])).get(0).name);

        Intent send = new Intent(Intent.ACTION_SEND).setType("application/rpcg");
        // Registers an app that accepts the send intent, so the share button of the saved dialog
        // has something to start.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.example";
        mail.activityInfo.name = "mail.example.Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, mail);
        TestApp.click(sent, DialogInterface.BUTTON_POSITIVE);
        Intent share = shadowOf(activity).getNextStartedActivity();
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The backup is shared through the app's FileProvider content URI, not a file path.
        assertEquals("content", stream.getScheme());
        assertEquals("personal.narudore.rakitpc.fileprovider", stream.getAuthority());
    }

    @Test
    public void backupThenImportFromPickerAddsBuildsWithNewIdsAndCatalogPrices() throws Exception {
        PCBuild original = TestApp.build("Gaming");
        TestApp.app().buildRepository.saveBuild(original);
        MainActivity activity = TestApp.launch().get();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.buttonBackupBuilds));
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        File document = new File(activity.getCacheDir(), "picked.rpcg");
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(pick(document, true)));
        // Dismissing the success dialog is needed before the import menu item runs.
        TestApp.click(TestApp.waitForDialog(activity.getString(R.string.format_message_backup_success_v30)), DialogInterface.BUTTON_POSITIVE);

        assertTrue(shadowOf(activity).clickMenuItem(R.id.buttonImportBuilds));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(pick(document, false)));
        TestApp.waitForDialog(activity.getString(R.string.message_import_builds_success));
        List<PCBuild> saved = TestApp.app().buildRepository.loadAll();
        assertEquals(2, saved.size());
        // The list order is not fixed, so the imported build is whichever entry lacks the original
        // id.
        PCBuild build = saved.get(saved.get(0).id == original.id ? 1 : 0);
        // An import must add a new build rather than overwrite the one with the same id.
        assertTrue(build.id != original.id);
        assertEquals("AMD Ryzen 5 3600 3.6GHz (AM4)", build.cpu.name);
        assertEquals(1900000, build.cpu.price);
        assertEquals(123, build.memory.price);
        assertEquals(3, build.monitor1.price);
        // The main list shows both builds after the import without being reopened.
        assertEquals(2, activity.<androidx.recyclerview.widget.RecyclerView>findViewById(R.id.recycler_view)
                .getAdapter().getItemCount());
    }

    @Test
    public void importOfAFileThatIsNotABackupFails() throws Exception {
        File document = new File(TestApp.app().getCacheDir(), "notes.txt");
        // Any bytes that are not a build list will do.
        new FileOutputStream(document).write("not builds".getBytes());
        MainActivity activity = TestApp.launch().get();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.buttonImportBuilds));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(pick(document, false)));
        TestApp.waitForDialog(activity.getString(R.string.message_import_builds_failed));
        // A failed import leaves the repository empty, with no partial builds.
        assertEquals(0, TestApp.app().buildRepository.loadAll().size());
    }

    @Test
    public void importBelowApi30OffersTheFolderNewestFirstOrNamesTheMissingFolder() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        shadowOf(TestApp.app()).grantPermissions(STORAGE);
        File folder = new File(Environment.getExternalStorageDirectory(), "PCBuildPlanner");
        MainActivity activity = TestApp.launch().get();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.buttonImportBuilds));
        // With no folder yet, the dialog message must name the full path the user should fill.
        assertTrue(TestApp.message(ShadowDialog.getLatestDialog()).contains(folder.getAbsolutePath()));

        writeBackup(new File(folder, "pcbuildplanner_20260101_100000.rpcg"), TestApp.build("Older"));
        writeBackup(new File(folder, "pcbuildplanner_20261201_100000.rpcg"), TestApp.build("Newer"));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.buttonImportBuilds));
        ShadowLooper.idleMainLooper();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = choice.getListView();
        // The later-named of the two backups leads the list.
        assertEquals("pcbuildplanner_20261201_100000.rpcg", items.getAdapter().getItem(0));
        // Confirming without choosing imports the entry at the top.
        TestApp.click(choice, DialogInterface.BUTTON_POSITIVE);
        TestApp.waitForDialog(activity.getString(R.string.message_import_builds_success));
        assertEquals("Newer", TestApp.app().buildRepository.loadAll().get(0).name);
        // Only the chosen backup is imported, not every file in the folder.
        assertEquals(1, TestApp.app().buildRepository.loadAll().size());
    }

    @Test
    public void backupOpenedFromAnotherAppIsImportedAfterConfirmation() throws Exception {
        File file = writeBackup(new File(TestApp.app().getCacheDir(), "shared.rpcg"), TestApp.build("Shared"));
        ActivityController<MainActivity> main = TestApp.launch();
        // Sends the main screen to the background, as happens when another app opens a backup.
        main.pause().stop();
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(pick(file, false), "application/rpcg");
        ImportBackupActivity confirm = Robolectric.buildActivity(ImportBackupActivity.class, view).setup().get();
        ShadowLooper.idleMainLooper();
        // The import only continues after the user confirms it.
        TestApp.click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(confirm.isFinishing());
        // The confirm screen does not import by itself. It finishes and passes the backup on to
        // MainActivity.
        Intent handOver = shadowOf(confirm).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), handOver.getComponent().getClassName());
        // Delivers the hand-over as a new intent to the existing main screen and brings it back to
        // the front, where the import runs.
        main.newIntent(handOver).restart().resume();
        TestApp.waitForDialog(main.get().getString(R.string.message_import_builds_success));
        assertEquals("Shared", TestApp.app().buildRepository.loadAll().get(0).name);
    }

    @Test
    public void backupOpenedWhileBusyShowsTheBusyMessageAndCloses() {
        // Writing false under "externalImport" in "prefs" is what this test sets up as the busy
        // state.
        TestApp.app().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("externalImport", false).apply();
        ImportBackupActivity busy = Robolectric.buildActivity(ImportBackupActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("content://x/backup.rpcg"))).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(busy.getString(R.string.message_app_busy), TestApp.message(dialog));
        TestApp.click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Confirming the busy message closes the screen.
        assertTrue(busy.isFinishing());
    }
}
