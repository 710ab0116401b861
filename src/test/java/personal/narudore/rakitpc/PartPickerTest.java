/*
 * Drives the part pickers through their search dialog and checks which catalog products stay
 * listed. newBuild reaches the build screen from the main screen, open from BuildPCActivityTest
 * starts a picker, search fills the form and submits it, and assertShown compares the result. The
 * picker filters off the main thread, so every check goes through assertShown, which keeps idling
 * the main looper until the expected names appear or the wait runs out. The picker keeps its state
 * between searches, so each search in a test starts from whatever the previous one left.
 */
package personal.narudore.rakitpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static personal.narudore.rakitpc.BuildPCActivityTest.open;
import static personal.narudore.rakitpc.BuildPCActivityTest.select;
import static personal.narudore.rakitpc.BuildPCActivityTest.shown;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import personal.narudore.rakitpc.pcbuilder.PartType;

@RunWith(RobolectricTestRunner.class)
public class PartPickerTest {
    /**
     * Starts the app and taps the main screen's floating button, then returns the build screen
     * that this tap started, built from a parcelled copy of its intent.
     */
    BuildPCActivity newBuild() {
        MainActivity main = TestApp.launch().get();
        main.findViewById(R.id.fab).performClick();
        return TestApp.started(main, BuildPCActivity.class).activity;
    }

    /** Fills the picker's search form and submits it; choice is "" for the form's own spinner. */
    static void search(Activity picker, String name, String min, String max, String brand, int spinner, String choice) {
        // Clicking the menu item only posts the dialog, and idling the main looper lets it show,
        // so getLatestDialog returns the search form rather than an older dialog.
        shadowOf(picker).clickMenuItem(R.id.buttonSearch);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.textName)).setText(name);
        ((TextView) dialog.findViewById(R.id.textMinPrice)).setText(min);
        ((TextView) dialog.findViewById(R.id.textMaxPrice)).setText(max);
        // The brand "-" stands for any brand, as the first search below shows.
        select((Spinner) dialog.findViewById(R.id.spinnerBrand), brand);
        // A spinner id of 0 skips the second spinner, so the VGA picker, which has none, passes 0
        // and "".
        if (spinner != 0) select((Spinner) dialog.findViewById(spinner), choice);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Polls through TestApp.waitFor. On a timeout, the bare "timed out" error is replaced by
     * assertEquals, so the failure report shows the expected and actual lists.
     */
    static void assertShown(final Activity picker, String... names) throws Exception {
        final List<String> expected = Arrays.asList(names);
        try {
            TestApp.waitFor(() -> expected.equals(shown(picker)));
        } catch (AssertionError e) {
            assertEquals(expected, shown(picker));
        }
    }

    /**
     * Reads every entry of a spinner in the latest dialog in adapter order, so tests can check
     * which choices the form offers and in what order.
     */
    static List<String> choices(int spinnerId) {
        Spinner spinner = ShadowDialog.getLatestDialog().findViewById(spinnerId);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) values.add(spinner.getAdapter().getItem(i).toString());
        return values;
    }

    @Test
    public void searchFiltersByNameWordsPriceRangeAndBrand() throws Exception {
        BuildPCActivity b = newBuild();
        SelectPartActivity vga = open(b, R.id.buttonSelectVGA, SelectPartActivity.class).activity;
        // Every word of the name must occur, in any case and order: "gddr5" and the brand word
        // together leave a single card.
        search(vga, "gddr5 MSI", "", "", "-", 0, "");
        assertShown(vga, "MSI GeForce GTX 1650 4GB GDDR5");
        // The brand spinner offers "-" first and then each brand of the VGA list once.
        assertEquals(Arrays.asList("-", "ASUS", "MSI", "Zotac"), choices(R.id.spinnerBrand));

        // A price that is not a number leaves its bound open; the bounds are inclusive.
        search(vga, "", "abc", "2900000", "-", 0, "");
        assertShown(vga, "MSI GeForce GTX 1650 4GB GDDR5", "ASUS Radeon RX 580 8GB GDDR5");
        search(vga, "", "2900000", "x", "-", 0, "");
        // The RX 580 card is kept both under a maximum of 2,900,000 and under a minimum of
        // 2,900,000, so its price is exactly 2,900,000.
        assertShown(vga, "ASUS Radeon RX 580 8GB GDDR5", "Zotac GeForce RTX 3060 12GB GDDR6");
        search(vga, "", "", "", "Zotac", 0, "");
        assertShown(vga, "Zotac GeForce RTX 3060 12GB GDDR6");
        search(vga, "geforce radeon", "", "", "-", 0, "");
        // No product name holds both "geforce" and "radeon", so the list ends up empty.
        assertShown(vga);
    }

    @Test
    public void tapOnARowBeforeTheNewListIsLaidOutIsIgnored() throws Exception {
        BuildPCActivity b = newBuild();
        SelectPartActivity vga = open(b, R.id.buttonSelectVGA, SelectPartActivity.class).activity;
        // shown lays out the list, so the row view picked up next exists and belongs to the list
        // as it was before the search.
        shown(vga);
        View row = ((RecyclerView) vga.findViewById(R.id.recycler_view)).getChildAt(0);
        search(vga, "MSI", "", "", "-", 0, "");
        // The main thread's tasks run one at a time, to stop once the result is shown and before
        // the list is laid out again.
        while (vga.adapter.getItemCount() != 1) {
            // An idle looper means the background search has not posted its result yet, so the
            // loop sleeps briefly instead of spinning.
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        row.performClick();
        row.performLongClick();
        // Tapping and long-pressing the stale row must not end the picker, so no part is returned
        // from a row that no longer matches the list.
        assertFalse(vga.isFinishing());
    }

    @Test
    public void psuFanAndStorageSearchesFilterByTheirOwnChoice() throws Exception {
        BuildPCActivity b = newBuild();
        SelectPartActivity psu = open(b, R.id.buttonSelectPSU, SelectPsuActivity.class).activity;
        // A wattage of 550 in the form keeps only the one supply with that exact wattage.
        search(psu, "", "", "", "-", R.id.spinnerWattage, "550");
        // The wattage choices run from lowest to highest, while the fan sizes below run from 140
        // down to 80.
        assertEquals(Arrays.asList("-", "400", "550", "650", "750"), choices(R.id.spinnerWattage));
        assertShown(psu, "Corsair CV550 550W 80+ Bronze");

        SelectPartActivity fan = open(b, R.id.buttonSelectCaseFan1, SelectCaseFanActivity.class).activity;
        search(fan, "", "", "", "-", R.id.spinnerSize, "120");
        assertEquals(Arrays.asList("-", "140", "120", "80"), choices(R.id.spinnerSize));
        assertShown(fan, "Cooler Master SickleFlow 120mm", "Arctic P12 120mm");

        SelectPartActivity storage = open(b, R.id.buttonSelectHDDorSSD1, SelectHDDorSSDActivity.class).activity;
        // The SSD type and a maximum price of 900,000 together leave one drive.
        search(storage, "", "", "900000", "-", R.id.spinnerType, "SSD");
        assertShown(storage, "Kingston A2000 PCIe NVMe M.2 SSD 500GB");
        // Setting the type back to "-" lifts the type filter, so only the brand filters.
        search(storage, "", "", "", "Seagate", R.id.spinnerType, "-");
        assertShown(storage, "Seagate Barracuda 1TB 7200RPM HDD");
    }

    @Test
    public void psuPickerKeepsSuppliesOfAtLeastTheMinimumWattage() throws Exception {
        BuildPCActivity b = newBuild();
        SelectPartActivity all = open(b, R.id.buttonSelectPSU, SelectPsuActivity.class).activity;
        assertEquals("Select PSU", all.getSupportActionBar().getTitle().toString());
        // Without a minWattage extra, all four supplies are listed.
        assertEquals(4, shown(all).size());

        // With minWattage 550, the three supplies rated 550 W or more stay listed, and " (550 W)"
        // is added to the title.
        Intent intent = new Intent(b, SelectPsuActivity.class).putExtra("part", PartType.PSU).putExtra("minWattage", 550);
        SelectPsuActivity psu = Robolectric.buildActivity(SelectPsuActivity.class, intent).setup().get();
        assertEquals("Select PSU (550 W)", psu.getSupportActionBar().getTitle().toString());
        assertShown(psu, "Corsair CV550 550W 80+ Bronze", "Seasonic Focus GX-650 650W 80+ Gold",
                "Cooler Master MWE 750W 80+ Bronze");
    }
}
