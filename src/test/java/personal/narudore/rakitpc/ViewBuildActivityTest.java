/*
 * Tests the build detail screen the way a user reaches it: save a build, launch the app, tap the
 * first row of the main list. save writes a known build with three parts, open follows the tap
 * into ViewBuildActivity, and contextItem, tapMenu and share work its menus. Changes made through
 * a picker, the price dialog or the editor go back with Started.returnTo, the same way the system
 * hands back results. Each test then checks both the screen and the stored build, and often the
 * main list after detail.returnTo(main). The part rows are numbered in build order: CPU,
 * motherboard, memory, then any case fans.
 */
package personal.narudore.rakitpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import personal.narudore.rakitpc.pcbuilder.CpuSocket;
import personal.narudore.rakitpc.pcbuilder.PCBuild;
import personal.narudore.rakitpc.pcbuilder.Part;

/** The build detail screen, opened from the main list as a user does. */
@RunWith(RobolectricTestRunner.class)
public class ViewBuildActivityTest {
    /**
     * Set by open, so row and detail.returnTo(main) can work with the launched main screen.
     */
    private MainActivity main;
    /**
     * Set by open, so the tests can recreate the detail screen or hand its result back to main.
     */
    private TestApp.Started<ViewBuildActivity> detail;

    /** Saves the build as "Office" with a CPU, a DDR4 board and, unless set, 2x DDR4 memory. */
    private static PCBuild save(PCBuild build) {
        // The fixed date lets tests compare the shown date against DateFormat of the same millis.
        build.name = "Office";
        build.dateMillis = 1700000000000L;
        build.setSocket(CpuSocket.AM4);
        build.setCpu(new Part("AMD Ryzen 5 3600 3.6GHz (AM4)", 1900000));
        build.setMotherboard(new Part("Gigabyte A320M-S2H (AM4, DDR4)", 900000));
        // With the defaults, the total is 1,900,000 + 900,000 + 2 × 550,000 = 3,900,000.
        if (build.memory == null) build.setMemory(new Part("Corsair Vengeance LPX 8GB DDR4 2666MHz", 550000, 2));
        // Fails the test at once if the repository refuses to save.
        assertTrue(TestApp.app().buildRepository.saveBuild(build));
        return build;
    }

    /** Launches the app and taps the first build in the main list. */
    private ViewBuildActivity open() {
        main = TestApp.launch().get();
        row(0).performClick();
        detail = TestApp.started(main, ViewBuildActivity.class);
        // Runs the work the detail screen posts after creation, such as a compatibility warning,
        // before tests inspect it.
        ShadowLooper.idleMainLooper();
        return detail.activity;
    }

    private View row(int index) {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        // The list is measured and laid out again on every call, because its rows exist only after
        // a layout and the list may have changed since the last one.
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(index);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window, so views in the action bar area are found as well as those in
        // the content.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static View partRow(ViewBuildActivity view, int index) {
        // The part rows are the children of groupPart, one for each part the build has.
        return ((ViewGroup) view.findViewById(R.id.groupPart)).getChildAt(index);
    }

    /** Long-presses the part row and taps the context menu item with this title. */
    private static void contextItem(ViewBuildActivity view, int index, int titleId) {
        assertTrue(partRow(view, index).performLongClick());
        // The long press shows the context menu as a platform AlertDialog with a list, and the
        // matching title is tapped by position.
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemAtPosition(i).toString().equals(view.getString(titleId))) {
                items.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails with the missing title, so a renamed or hidden action is easy to spot.
        throw new AssertionError("no context item " + view.getString(titleId));
    }

    /** The action bar's menu, as the activity created it. */
    private static Menu menu(Activity activity) {
        // Idles first so the options menu has been created before it is read from the toolbar.
        ShadowLooper.idleMainLooper();
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    private static void tapMenu(Activity activity, int id) {
        // Fails if no menu item handles this id.
        assertTrue(menu(activity).performIdentifierAction(id, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Taps Share and picks the one share target; returns the text sent to it. */
    private static String share(ViewBuildActivity view) {
        ShareActionProvider provider = (ShareActionProvider)
                MenuItemCompat.getActionProvider(menu(view).findItem(R.id.buttonShare));
        // The provider fills this throwaway sub menu with the share targets, and its first item is
        // the one chat app that installShareTarget registered.
        SubMenu targets = new MenuBuilder(view).addSubMenu("share");
        provider.onPrepareSubMenu(targets);
        ((MenuItemImpl) targets.getItem(0)).invoke();
        // The share intent goes straight to the target, so it is read back as the next started
        // activity.
        Intent sent = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** A chat app that takes shared text, installed before the share menu first asks. */
    private static void installShareTarget() throws Exception {
        ComponentName chat = new ComponentName("chat.app", "chat.app.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        // Registers the chat app with a SEND filter for text/plain, so the share sub menu has
        // exactly one entry to invoke.
        shadowOf(TestApp.app().getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(TestApp.app().getPackageManager()).addIntentFilterForActivity(chat, filter);
    }

    private static AlertDialog dialog() {
        ShadowLooper.idleMainLooper();
        // Idles before looking, so a dialog that was just posted counts as the latest.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static PCBuild stored() {
        List<PCBuild> builds = TestApp.app().buildRepository.loadAll();
        // Asserts that exactly one build is stored, so an edit never adds a copy by mistake.
        assertEquals(1, builds.size());
        return builds.get(0);
    }

    @Test
    public void showsBuildWithPartsAndWarnsOfMemoryMismatch() {
        PCBuild build = new PCBuild();
        // DDR3 memory on the DDR4 board makes the detail screen warn on opening.
        build.setMemory(new Part("V-Gen 4GB DDR3 1600MHz", 250000, 2));
        save(build);
        ViewBuildActivity view = open();

        assertEquals("Office", text(view, R.id.textTitle));
        assertEquals(android.text.format.DateFormat.format("d MMMM yyyy", 1700000000000L).toString(),
                text(view, R.id.textDate));
        // 1,900,000 + 900,000 + 2 × 250,000 = 3,300,000.
        assertEquals("Rp 3.300.000", text(view, R.id.textTotalPrice));
        assertEquals("178 W", text(view, R.id.recommendedPsuText));
        assertEquals(3, ((ViewGroup) view.findViewById(R.id.groupPart)).getChildCount());
        // The row text stacks the part type, the name and the unit price times the count on three
        // lines.
        assertEquals("CPU\nAMD Ryzen 5 3600 3.6GHz (AM4)\nRp 1.900.000 x 1", text(partRow(view, 0), R.id.textName));
        assertEquals("Memory\nV-Gen 4GB DDR3 1600MHz\nRp 250.000 x 2", text(partRow(view, 2), R.id.textName));
        assertEquals("Rp 500.000", text(partRow(view, 2), R.id.textPrice));

        AlertDialog warning = dialog();
        assertTrue(warning.isShowing());
        assertEquals(view.getString(R.string.memory_motherboard_not_compatible),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void copiesNameAndSearchesWebAndImages() {
        save(new PCBuild());
        ViewBuildActivity view = open();

        // Row 1 is the motherboard, whose name is copied as plain text.
        contextItem(view, 1, R.string.text_copy_name);
        ClipboardManager clipboard = (ClipboardManager) view.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Gigabyte A320M-S2H (AM4, DDR4)", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        contextItem(view, 1, R.string.text_google_it);
        Intent web = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The search URL encodes spaces as %20 and the comma as %2C.
        assertEquals("https://www.google.com/search?q=Gigabyte%20A320M-S2H%20(AM4%2C%20DDR4)&ie=utf-8&oe=utf-8",
                web.getDataString());
        contextItem(view, 0, R.string.text_google_image);
        assertEquals("https://www.google.com/search?tbm=isch&q=AMD%20Ryzen%205%203600%203.6GHz%20(AM4)&ie=utf-8&oe=utf-8",
                shadowOf(view).getNextStartedActivity().getDataString());
    }

    @Test
    public void changedPartKeepsCountIsSavedAndMainListShowsNewTotal() throws Exception {
        save(new PCBuild());
        ViewBuildActivity view = open();

        contextItem(view, 2, R.string.text_change);
        TestApp.Started<SelectMemoryActivity> picker = TestApp.started(view, SelectMemoryActivity.class);
        // The picker receives the board's memory type in lower case, so it can limit the memory it
        // lists.
        assertEquals("ddr4", picker.intent.getStringExtra("ddr"));
        pick(picker, "Kingston HyperX Fury 16GB DDR4 3200MHz");
        picker.returnTo(view);

        // The count of 2 is kept, so 2 × 1,050,000 makes the new total 1,900,000 + 900,000 +
        // 2,100,000 = 4,900,000.
        assertEquals("Memory\nKingston HyperX Fury 16GB DDR4 3200MHz\nRp 1.050.000 x 2", text(partRow(view, 2), R.id.textName));
        assertEquals("Rp 4.900.000", text(view, R.id.textTotalPrice));
        assertEquals("Kingston HyperX Fury 16GB DDR4 3200MHz", stored().memory.name);
        assertEquals(2, stored().memory.count);
        detail.returnTo(main);
        // Once the result is back, the main list row shows the same new total.
        assertEquals("Rp 4.900.000", text(row(0), R.id.textPrice));
    }

    /** Taps the product with this name in the picker once its list has loaded. */
    private static void pick(TestApp.Started<? extends SelectPartActivity> picker, String name) throws Exception {
        final SelectPartActivity activity = picker.activity;
        // The picker loads its list in the background, so the test waits until the adapter holds
        // items.
        TestApp.waitFor(() -> activity.adapter.getItemCount() > 0);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        // Lays out the list so its rows exist as children and can be searched by name.
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.textName).equals(name)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // Fails with the product name if it is not among the laid-out rows.
        throw new AssertionError("no product " + name);
    }

    @Test
    public void changeOfSecondCaseFanReplacesOnlyThatSlot() throws Exception {
        PCBuild build = new PCBuild();
        build.setCaseFan1(new Part("Cooler Master SickleFlow 120mm", 100000, 3));
        build.setCaseFan2(new Part("Deepcool XFAN 80mm", 40000, 2));
        save(build);
        ViewBuildActivity view = open();

        // Row 4 is the second case fan, after CPU, board, memory and the first fan.
        contextItem(view, 4, R.string.text_change);
        TestApp.Started<SelectCaseFanActivity> picker = TestApp.started(view, SelectCaseFanActivity.class);
        pick(picker, "Noctua NF-A14 140mm");
        picker.returnTo(view);

        PCBuild saved = stored();
        assertEquals("Cooler Master SickleFlow 120mm", saved.caseFan1.name);
        assertEquals(3, saved.caseFan1.count);
        assertEquals("Noctua NF-A14 140mm", saved.caseFan2.name);
        assertEquals(2, saved.caseFan2.count);
        // The base 3,900,000 plus 3 × 100,000 is 4,200,000, so two of the new fan must add 700,000
        // to reach 4,900,000.
        assertEquals("Rp 4.900.000", text(view, R.id.textTotalPrice));
    }

    @Test
    public void customPriceIsSavedMarkedAndTotalled() throws Exception {
        installShareTarget();
        save(new PCBuild());
        ViewBuildActivity view = open();

        contextItem(view, 2, R.string.text_customize_price);
        AlertDialog priceDialog = dialog();
        assertEquals("Corsair Vengeance LPX 8GB DDR4 2666MHz", text(priceDialog.getWindow().getDecorView(), R.id.textName));
        TextView price = priceDialog.findViewById(R.id.textPrice);
        // The dialog opens filled with the current unit price.
        assertEquals("550000", price.getText().toString());
        price.setText("600000");
        priceDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Rp 1.200.000", text(partRow(view, 2), R.id.textPrice));
        // 2 × 600,000 = 1,200,000 for the memory, so the total is 1,900,000 + 900,000 + 1,200,000
        // = 4,000,000.
        assertEquals("Rp 4.000.000", text(view, R.id.textTotalPrice));
        assertEquals(600000, stored().memory.price);
        assertTrue(stored().memory.customized);
        // A custom price is marked with "*" in the shared text, followed by the note on custom
        // prices.
        assertTrue(share(view).contains("@ Rp 600.000*, Rp 1.200.000\n" + view.getString(R.string.note_custom_price)));
    }

    @Test
    public void priceThatIsNoNumberShowsErrorAndSavesNothing() {
        save(new PCBuild());
        ViewBuildActivity view = open();

        contextItem(view, 0, R.string.text_customize_price);
        AlertDialog priceDialog = dialog();
        TextView price = priceDialog.findViewById(R.id.textPrice);
        // An empty entry, a decimal and letters are all rejected, and each keeps the dialog open
        // with an error on the field.
        for (String entry : new String[]{"", "12.5", "abc"}) {
            price.setText(entry);
            priceDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(view.getString(R.string.message_price_must_be_valid), price.getError().toString());
            assertTrue(priceDialog.isShowing());
        }
        assertEquals(1900000, stored().cpu.price);
        assertFalse(stored().cpu.customized);
        // Nothing was saved, so the total stays at the default 3,900,000.
        assertEquals("Rp 3.900.000", text(view, R.id.textTotalPrice));
    }

    @Test
    public void editsAndAnOpenPriceDialogOutliveARotation() {
        save(new PCBuild());
        ViewBuildActivity view = open();
        contextItem(view, 2, R.string.text_customize_price);
        ((TextView) dialog().findViewById(R.id.textPrice)).setText("600000");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Opens a second price dialog, this time for the CPU, which has to survive the recreation.
        contextItem(view, 0, R.string.text_customize_price);

        // recreate stands in for a rotation: the activity is destroyed and a new instance is built
        // with its saved state.
        view = detail.controller.recreate().get();
        // The main list takes the restored build even if nothing is edited after the rotation.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(view).getResultCode());
        AlertDialog priceDialog = dialog();
        assertEquals("AMD Ryzen 5 3600 3.6GHz (AM4)", text(priceDialog.getWindow().getDecorView(), R.id.textName));
        // The memory edit made before the rotation is still counted: 1,900,000 + 900,000 +
        // 1,200,000 = 4,000,000.
        assertEquals("Rp 4.000.000", text(view, R.id.textTotalPrice));
        ((TextView) priceDialog.findViewById(R.id.textPrice)).setText("2000000");
        priceDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // 2,000,000 + 900,000 + 1,200,000 = 4,100,000.
        assertEquals("Rp 4.100.000", text(view, R.id.textTotalPrice));
        assertEquals(2000000, stored().cpu.price);
        assertEquals(600000, stored().memory.price);
        detail.returnTo(main);
        // The main list shows the total edited after the rotation.
        assertEquals("Rp 4.100.000", text(row(0), R.id.textPrice));
    }

    @Test
    public void shareSendsBuildAsPlainText() throws Exception {
        installShareTarget();
        PCBuild build = new PCBuild();
        build.setMemory(new Part("Corsair Vengeance LPX 8GB DDR4 2666MHz", 500000, 2));
        build.memory.customized = true;
        save(build);
        ViewBuildActivity view = open();

        String date = android.text.format.DateFormat.format("d MMMM yyyy", 1700000000000L).toString();
        // The shared text lists the title, the date, one bullet per part, the note for custom
        // prices, the total and a closing line. The memory line shows the count, the unit price
        // with "*" and the line total of 2 × 500,000.
        assertEquals("Office\n" + date + "\n"
                + "\n• Processor: AMD Ryzen 5 3600 3.6GHz (AM4) @ Rp 1.900.000"
                + "\n• Motherboard: Gigabyte A320M-S2H (AM4, DDR4) @ Rp 900.000"
                + "\n• Memory: 2x Corsair Vengeance LPX 8GB DDR4 2666MHz @ Rp 500.000*, Rp 1.000.000"
                + "\n" + view.getString(R.string.note_custom_price)
                + "\n\nTotal Rp 3.800.000\n\n" + view.getString(R.string.text_shared_from)
                + "\nhttps://play.google.com/store/apps/details?id=personal.example.rakitpc", share(view));
    }

    /** Opens Edit, taps the menu item (Save or Save As) and saves under this name. */
    private void editAndSave(ViewBuildActivity view, int saveItem, String name) {
        tapMenu(view, R.id.buttonEdit);
        TestApp.Started<BuildPCActivity> edit = TestApp.started(view, BuildPCActivity.class);
        // The editor gets the stored build as a serializable extra.
        assertEquals("Office", ((PCBuild) edit.intent.getSerializableExtra("build")).name);
        tapMenu(edit.activity, saveItem);
        AlertDialog saveDialog = dialog();
        ((TextView) saveDialog.findViewById(R.id.textName)).setText(name);
        saveDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Hands the editor's result back to the detail screen, the same way the system does.
        edit.returnTo(view);
    }

    @Test
    public void editAndSaveUpdatesDetailAndMainList() {
        save(new PCBuild());
        ViewBuildActivity view = open();

        editAndSave(view, R.id.buttonSave, "Home");
        assertEquals("Home", text(view, R.id.textTitle));
        assertEquals("Home", stored().name);
        detail.returnTo(main);
        assertEquals("Home", text(row(0), R.id.textName));
    }

    @Test
    public void saveAsAddsNewBuildToMainList() {
        save(new PCBuild());
        ViewBuildActivity view = open();

        editAndSave(view, R.id.buttonSaveAs, "Copy");
        // Save As adds a new build and closes the detail screen, which no longer shows the build
        // it opened.
        assertTrue(view.isFinishing());
        detail.returnTo(main);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // The new copy is listed first, above the original.
        assertEquals("Copy", text(row(0), R.id.textName));
        assertEquals("Office", text(row(1), R.id.textName));
        assertEquals(2, TestApp.app().buildRepository.loadAll().size());
    }

    @Test
    public void deleteAsksThenRemovesBuild() {
        save(new PCBuild());
        ViewBuildActivity view = open();

        tapMenu(view, R.id.buttonDelete);
        // Declining the confirmation leaves the screen open and the build stored.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(view.isFinishing());
        tapMenu(view, R.id.buttonDelete);
        AlertDialog confirm = dialog();
        assertEquals(view.getString(R.string.text_confirm_delete_build),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the deletion removes the build and closes the screen, and once its result is
        // back the main list is empty.
        assertTrue(view.isFinishing());
        detail.returnTo(main);

        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertTrue(TestApp.app().buildRepository.loadAll().isEmpty());
    }
}
