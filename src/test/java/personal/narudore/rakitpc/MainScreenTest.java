/*
 * Robolectric tests of the main screen. Builds are written through the app's repository before
 * launch, and the tests then check list content and order, search, sorting, swipe-to-delete with
 * undo, night mode, menu dialogs and intents, and the first-start guide. The list helper lays the
 * RecyclerView out at a fixed size so its rows exist as children, and names reads those rows in
 * order. Several tests idle the main looper, some for a set time, because filtering, snackbars and
 * the guide run through posted or delayed work.
 */
package personal.narudore.rakitpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import personal.narudore.rakitpc.pcbuilder.CpuSocket;
import personal.narudore.rakitpc.pcbuilder.PCBuild;
import personal.narudore.rakitpc.pcbuilder.Part;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The first part becomes the CPU and every later part goes to memory, each replacing the one
     * before. The build is returned so a test can use its id after deletion.
     */
    private static PCBuild save(String name, long date, Part... parts) {
        PCBuild build = new PCBuild();
        build.name = name;
        build.dateMillis = date;
        build.setSocket(CpuSocket.AM4);
        for (Part part : parts) {
            if (build.cpu == null) build.setCpu(part); else build.setMemory(part);
        }
        // A false result from the repository fails the test at once instead of at a later list
        // check.
        assertTrue(TestApp.app().buildRepository.saveBuild(build));
        return build;
    }

    private static RecyclerView list(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Exact 1080×1920 specs give the list a real size. Only rows that fit in it become
        // children, so it holds a handful of builds.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static List<String> names(MainActivity activity) {
        RecyclerView list = list(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.textName)).getText().toString());
        }
        return names;
    }

    @Test
    public void listShowsSavedBuildsNewestFirstWithPriceAndTags() {
        // The price of Old is 1.900.000 + 2 × 500.000 = 2.900.000, since the memory count of 2
        // multiplies its price.
        save("Old", 1000, new Part("AMD Ryzen 5 3600 3.6GHz (AM4)", 1900000), new Part("Kit 8GB DDR4", 500000, 2));
        save("Empty", 2000);
        MainActivity activity = TestApp.launch().get();
        RecyclerView list = list(activity);
        // Empty has the later date, so it is expected first. Having no parts, it shows no tag.
        assertEquals(2, list.getChildCount());
        View empty = list.getChildAt(0);
        View old = list.getChildAt(1);
        assertEquals("Empty", ((TextView) empty.findViewById(R.id.textName)).getText().toString());
        assertEquals(View.GONE, empty.findViewById(R.id.textBuildTag).getVisibility());
        assertEquals("Rp 2.900.000", ((TextView) old.findViewById(R.id.textPrice)).getText().toString());
        assertEquals("CPU - Memory", ((TextView) old.findViewById(R.id.textBuildTag)).getText().toString());
    }

    @Test
    public void searchFiltersByEveryWordAndClearingShowsAll() throws Exception {
        save("My Gaming PC", 3000);
        save("Office PC", 2000);
        save("Gaming rig", 1000);
        MainActivity activity = TestApp.launch().get();
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu()
                .findItem(R.id.buttonSearch).getActionView();
        // Every word must appear, case ignored. Office PC lacks gaming and Gaming rig lacks pc, so
        // one build remains.
        search.setQuery("gaming pc", false);
        // The filter result arrives after posted work, so the test polls instead of reading at
        // once.
        TestApp.waitFor(() -> names(activity).size() == 1);
        assertEquals("My Gaming PC", names(activity).get(0));
        search.setQuery("", false);
        TestApp.waitFor(() -> names(activity).size() == 3);
    }

    @Test
    public void sortItemsReorderTheListAndAscendingPricePutsZeroLast() {
        save("b", 3000, new Part("x", 500));
        save("A", 1000);
        save("c", 2000, new Part("y", 200));
        MainActivity activity = TestApp.launch().get();
        int[][] orders = {{R.id.buttonSortNameAsc}, {R.id.buttonSortNameDesc}, {R.id.buttonSortPriceAsc},
                {R.id.buttonSortPriceDesc}, {R.id.buttonSortDateAsc}, {R.id.buttonSortDateDesc}};
        String[] expected = {"[A, b, c]", "[c, b, A]", "[c, b, A]", "[b, c, A]", "[A, c, b]", "[b, c, A]"};
        for (int i = 0; i < orders.length; i++) {
            // The row is taken before sorting, so the tap below hits a view from the old layout.
            View row = list(activity).getChildAt(0);
            assertTrue(shadowOf(activity).clickMenuItem(orders[i][0]));
            // A tap before the sorted list is laid out again is ignored.
            row.performClick();
            // No detail screen may start from that tap.
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(expected[i], names(activity).toString());
        }
    }

    /**
     * ItemTouchHelper attaches itself as an item decoration, so it is found there and its callback
     * is read from the library's internal field.
     */
    private static ItemTouchHelper.Callback swipeCallback(RecyclerView list) {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                return ReflectionHelpers.getField(list.getItemDecorationAt(i), "mCallback");
            }
        }
        throw new AssertionError("no swipe helper");
    }

    @Test
    public void swipeRemovesWithUndoAndDeletesWhenTheSnackbarGoes() {
        PCBuild first = save("First", 3000);
        save("Second", 2000);
        MainActivity activity = TestApp.launch().get();
        RecyclerView list = list(activity);
        ItemTouchHelper.Callback swipe = swipeCallback(list);

        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        ShadowLooper.idleMainLooper();
        assertEquals("[Second]", names(activity).toString());
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // Five seconds of idling lets the snackbar's timeout pass, which proves the undo kept the
        // build from being deleted.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("[First, Second]", names(activity).toString());
        assertEquals(2, TestApp.app().buildRepository.loadAll().size());

        swipe.onSwiped(list(activity).findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("[Second]", names(activity).toString());
        assertEquals(1, TestApp.app().buildRepository.loadAll().size());
        assertFalse(TestApp.app().buildRepository.deleteById(first.id));
    }

    private static int uiNightMode(MainActivity activity) {
        // Only the night bits of uiMode are kept, for comparison with UI_MODE_NIGHT_YES and
        // UI_MODE_NIGHT_NO.
        return activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    @Test
    public void nightModeSwitchesIsStoredAndKeptAtTheNextStart() {
        // Activities of earlier tests in this JVM are never destroyed, and AppCompat would recreate
        // them all on the switch; a device has no such activities.
        ((java.util.Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
        ActivityController<MainActivity> controller = TestApp.launch();
        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.buttonNightMode));
        ShadowLooper.idleMainLooper();
        assertEquals(Configuration.UI_MODE_NIGHT_YES, uiNightMode(controller.get()));
        assertTrue(TestApp.app().getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("nightMode", false));
        // The default is forced back to day first, so YES afterwards can come only from onCreate
        // reading the stored flag.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        TestApp.app().onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.buttonNightMode));
        ShadowLooper.idleMainLooper();
        assertEquals(Configuration.UI_MODE_NIGHT_NO, uiNightMode(controller.get()));
        controller.pause().stop().destroy();
    }

    @Test
    public void aboutShowsTheCatalogDateAndContactStartsMail() {
        MainActivity activity = TestApp.launch().get();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.buttonAbout));
        ShadowLooper.idleMainLooper();
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestApp.message(about), TestApp.message(about).contains("1 December 2026"));
        about.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
    }

    @Test
    public void privacyOpensItsPageInTheBrowser() {
        MainActivity activity = TestApp.launch().get();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.buttonPrivacy));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://privacy.example/buildpc", page.getDataString());
        assertNull(page.getPackage());
    }

    @Test
    public void donateShowsThePremiumDialogUnlessAlreadyPremium() {
        MainActivity activity = TestApp.launch().get();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.buttonDonate));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.text_premium_title),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(TestApp.app().isPremium());

        TestApp.app().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("premium", true).apply();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.buttonDonate));
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.message_already_premium), TestApp.message(ShadowDialog.getLatestDialog()));
    }

    /**
     * Every decor child is scanned, since the guide may not be the top one.
     */
    private static boolean showsGuide(MainActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) return true;
        }
        return false;
    }

    @Test
    public void overflowGuideShowsAtTheFirstStartOnly() {
        MainActivity first = TestApp.launch().get();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(showsGuide(first));
        MainActivity second = TestApp.launch().get();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(showsGuide(second));
    }
}
