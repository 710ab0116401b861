/*
 * Tests the catalog update flow against a local data server, from the start-up check through
 * download, cancellation, failure and deletion. serve starts the server on the port taken from the
 * app's server URL. The preferences "update" and "lastCheckUpdate" hold the check's state between
 * launches, and saved builds show whether repricing happened. tearDown stops any server still
 * running and clears the RxJava hooks, so a TestScheduler installed by one test does not hold back
 * another test's background work.
 */
package personal.narudore.rakitpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.net.URI;
import java.nio.file.Files;
import java.util.Calendar;

import dataserver.DataServer;
import personal.narudore.rakitpc.pcbuilder.PCBuild;
import personal.narudore.rakitpc.pcbuilder.PartType;
import personal.narudore.rakitpc.pcbuilder.Product;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class UpdateCatalogTest {
    /** The data server stand-in's folder: a catalog newer than the shipped one. */
    private static final File NEWER = new File("stubs/dataserver/catalog");
    /**
     * Set by serve and cleared by a test that stops the server itself, so tearDown never stops it
     * twice.
     */
    private DataServer server;

    @After
    public void tearDown() {
        // Stops the server before the next test starts another one on the same port.
        if (server != null) server.stop();
        RxJavaHooks.reset();
    }

    private void serve(File folder) throws Exception {
        // Same port as the app's data_server_url, so no app settings need to change.
        int port = URI.create(TestApp.app().getString(R.string.data_server_url)).getPort();
        server = DataServer.start(folder, port);
    }

    private static SharedPreferences prefs() {
        return TestApp.app().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    private static PCBuild saved() {
        // The first stored build, which in these tests is the only one saved.
        return TestApp.app().buildRepository.loadAll().get(0);
    }

    private static void startUpdateFromMenu(MainActivity activity) {
        // The menu click posts a confirmation dialog, idling shows it, and its positive button
        // starts the update.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.buttonUpdate));
        ShadowLooper.idleMainLooper();
        TestApp.click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void startChecksTheServerAndTheNextStartOffersTheUpdateOrAsksAnotherDay() throws Exception {
        serve(NEWER);
        TestApp.launch();
        // The first launch only checks: it stores update=true once the server reports a newer
        // catalog.
        TestApp.waitFor(() -> prefs().getBoolean("update", false));

        TestApp.launch();
        // The second launch offers the update, and declining clears the flag and records today's
        // day of the month.
        TestApp.click(TestApp.waitForDialog(TestApp.app().getString(R.string.message_notify_update)), DialogInterface.BUTTON_NEGATIVE);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        assertFalse(prefs().getBoolean("update", true));
        assertEquals(today, prefs().getInt("lastCheckUpdate", 0));

        // today % 28 + 1 is always from 1 to 28 and never equals today (28 gives 1, 31 gives 4),
        // so the next launch sees another day and checks again.
        prefs().edit().putInt("lastCheckUpdate", today % 28 + 1).apply();
        TestApp.launch();
        TestApp.waitFor(() -> prefs().getBoolean("update", false));
    }

    @Test
    public void updateDownloadsTheNewerCatalogAndRepricesSavedBuilds() throws Exception {
        serve(NEWER);
        TestApp.app().buildRepository.saveBuild(TestApp.build("Gaming"));
        // A pending flag makes the launch offer the update at once, without waiting for a check.
        prefs().edit().putBoolean("update", true).apply();
        MainActivity activity = TestApp.launch().get();
        TestApp.click(TestApp.waitForDialog(TestApp.app().getString(R.string.message_notify_update)), DialogInterface.BUTTON_POSITIVE);
        TestApp.click(TestApp.waitForDialog(TestApp.app().getString(R.string.text_update_success_message)), DialogInterface.BUTTON_POSITIVE);

        PCBuild build = saved();
        // The lowercase CPU from TestApp.build takes the catalog's spelling and its new price,
        // 1,750,000.
        assertEquals("AMD Ryzen 5 3600 3.6GHz (AM4)", build.cpu.name);
        assertEquals(1750000, build.cpu.price);
        assertEquals(2400000, build.vga.price);
        // The customized memory keeps the user's 123.
        assertEquals(123, build.memory.price);
        assertFalse(prefs().getBoolean("update", true));
        boolean listed = false;
        // The newly served card appears only in the downloaded catalog.
        for (Product card : TestApp.app().partDataSource.getParts(PartType.VGA)) {
            listed |= card.getName().equals("Gigabyte Radeon RX 6600 8GB GDDR6");
        }
        assertTrue(listed);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.buttonAbout));
        ShadowLooper.idleMainLooper();
        assertTrue(TestApp.message(ShadowDialog.getLatestDialog()).contains("15 December 2026"));
    }

    @Test
    public void backingOutOfTheProgressAsksToStopAndCancelReturnsToItAndStopFreesTheApp() throws Exception {
        serve(NEWER);
        TestApp.app().buildRepository.saveBuild(TestApp.build("Gaming"));
        TestScheduler io = new TestScheduler();
        // Every IO scheduler becomes this TestScheduler, so the download does not run until
        // triggerActions is called.
        RxJavaHooks.setOnIOScheduler(scheduler -> io);
        MainActivity activity = TestApp.launch().get();
        startUpdateFromMenu(activity);

        // Backing out of the progress dialog asks whether to stop instead of stopping at once.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.text_confirm_stop_update), TestApp.message(ask));
        // Declining the stop brings the progress dialog back, and it is still showing.
        TestApp.click(ask, DialogInterface.BUTTON_NEGATIVE);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());

        progress.cancel();
        ShadowLooper.idleMainLooper();
        // This time the stop is confirmed, and only then does triggerActions run the held
        // background work.
        TestApp.click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        io.triggerActions();
        ShadowLooper.idleMainLooper();
        // Work that finishes after a stop changes nothing: there is no new catalog file, the CPU
        // keeps the 1,900,000 price it gets without an update, and the update time stays as the
        // test expects.
        assertFalse(new File(activity.getFilesDir(), "catalog.json").exists());
        assertEquals(1900000, saved().cpu.price);
        assertEquals(1796083200000L, TestApp.app().partDataSource.getLastUpdateMillis());
        // The screen orientation is unlocked again after the stop.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertTrue(prefs().getBoolean("externalImport", false));
        // An import opened from outside, through ACTION_VIEW, reaches its confirmation question
        // once the update has stopped.
        Robolectric.buildActivity(ImportBackupActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("content://x/backup.rpcg"))).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.message_confirm_import_builds), TestApp.message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void updateWithNothingNewerSaysUpToDateAndWithTheServerDownFails() throws Exception {
        File older = Files.createTempDirectory("server").toFile();
        try (FileWriter version = new FileWriter(new File(older, "version"))) {
            // A server catalog version of 1 is not newer than the installed one, so the update
            // reports the catalog as up to date.
            version.write("1");
        }
        serve(older);
        TestApp.app().buildRepository.saveBuild(TestApp.build("Gaming"));
        MainActivity activity = TestApp.launch().get();
        startUpdateFromMenu(activity);
        TestApp.click(TestApp.waitForDialog(TestApp.app().getString(R.string.text_update_uptodate_message)), DialogInterface.BUTTON_POSITIVE);

        server.stop();
        // Cleared because the server is already stopped, which keeps tearDown from stopping it
        // again.
        server = null;
        startUpdateFromMenu(activity);
        TestApp.waitForDialog(TestApp.app().getString(R.string.text_update_failed_message));
        // A failed update leaves no catalog file and keeps the VGA at its price of 2,600,000.
        assertFalse(new File(activity.getFilesDir(), "catalog.json").exists());
        assertEquals(2600000, saved().vga.price);
    }

    @Test
    public void deleteUpdateGoesBackToTheShippedCatalogAndMarksAnUpdatePending() throws Exception {
        File downloaded = new File(TestApp.app().getFilesDir(), "catalog.json");
        // Puts a downloaded catalog in place, and refreshData loads it before any build is saved,
        // so the first launch prices the build from it.
        Files.copy(new File(NEWER, "catalog.json").toPath(), downloaded.toPath());
        TestApp.app().refreshData();
        TestApp.app().buildRepository.saveBuild(TestApp.build("Gaming"));
        MainActivity activity = TestApp.launch().get();
        assertEquals(1750000, saved().cpu.price);

        assertTrue(shadowOf(activity).clickMenuItem(R.id.buttonDeleteUpdate));
        TestApp.click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Deleting removes the file and reprices from the catalog the app came with: the CPU goes
        // back from 1,750,000 to 1,900,000, while the custom 123 stays.
        TestApp.waitForDialog(TestApp.app().getString(R.string.text_delete_success_message));
        assertFalse(downloaded.exists());
        assertEquals(1900000, saved().cpu.price);
        assertEquals(123, saved().memory.price);
        // After the deletion, the newer catalog is flagged as pending again.
        assertTrue(prefs().getBoolean("update", false));
    }

    @Test
    public void firstStartRepricesSavedBuildsOnce() throws Exception {
        TestApp.app().buildRepository.saveBuild(TestApp.build("Gaming"));
        // The first launch prices the stored build from the catalog: 1,900,000 for the CPU and
        // 2,600,000 for the VGA, while the custom 123 stays.
        TestApp.launch();
        PCBuild build = saved();
        assertEquals(1900000, build.cpu.price);
        assertEquals(2600000, build.vga.price);
        assertEquals(123, build.memory.price);

        build.cpu.price = 5;
        TestApp.app().buildRepository.updateBuild(build);
        TestApp.launch();
        // A price edited to 5 survives the next launch, so the start-up repricing runs only once.
        assertEquals(5, saved().cpu.price);
    }
}
