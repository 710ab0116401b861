/*
 * Robolectric tests that drive the build editor the way a user does and check the build model,
 * button labels, action-bar total and PSU estimate after each step. The editor is opened from the
 * main screen's add button. Select buttons start picker activities, which are read once their
 * adapters have filled. A row is tapped and the picker's result is handed back to the editor with
 * returnTo. The fields main and started carry the launched screens between helper calls within one
 * test. Clicks are often followed by idling the main looper because the screens post their updates
 * instead of applying them at once.
 */
package personal.narudore.rakitpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import personal.narudore.rakitpc.pcbuilder.CpuSocket;
import personal.narudore.rakitpc.pcbuilder.PCBuild;
import personal.narudore.rakitpc.pcbuilder.Part;
import personal.narudore.rakitpc.pcbuilder.PowerEstimator;
import personal.narudore.util.PriceFormatter;

@RunWith(RobolectricTestRunner.class)
public class BuildPCActivityTest {
    /**
     * Rows are found by exact text, so these names must match the picker rows character for
     * character.
     */
    static final String E8400 = "Intel Core 2 Duo E8400 3.0GHz (LGA775)";
    static final String R7 = "AMD Ryzen 7 5800X 3.8GHz (AM4)";
    static final String TUF = "ASUS TUF B450M-PLUS GAMING (AM4, DDR4)";

    /**
     * JUnit makes a fresh instance per test, so this starts null in every test and is reused by
     * later newBuild calls in the same test.
     */
    MainActivity main;
    TestApp.Started<BuildPCActivity> started;

    /** Taps the main screen's add button. */
    BuildPCActivity newBuild() {
        // The main screen is launched only once per test, so a second newBuild goes back to the
        // screen that received the first editor's result.
        if (main == null) main = TestApp.launch().get();
        main.findViewById(R.id.fab).performClick();
        // Kept so a test can hand the editor's result back to main after saving.
        started = TestApp.started(main, BuildPCActivity.class);
        // Runs whatever the editor posted while starting, such as the guide or the draft snackbar,
        // before the test reads the screen.
        ShadowLooper.idleMainLooper();
        return started.activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the row names in layout order. Only rows that fit in the 10000 px layout become
     * children, so a longer list would be cut short.
     */
    static List<String> shown(Activity picker) {
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // Zero specs are UNSPECIFIED, which lets the list measure freely before it is laid out at
        // a fixed size.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.textName));
        return names;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps a Select button and waits for the picker's list. */
    static <T extends SelectPartActivity> TestApp.Started<T> open(Activity b, int button, Class<T> type)
            throws Exception {
        // The click starts the picker, and TestApp.started then looks up the activity that click
        // launched.
        b.findViewById(button).performClick();
        final TestApp.Started<T> picker = TestApp.started(b, type);
        // The picker fills its adapter after it starts, so reading the rows any earlier would find
        // none.
        TestApp.waitFor(() -> picker.activity.adapter.getItemCount() > 0);
        return picker;
    }

    /** Picks the named (or first) product in the button's picker; returns what the picker listed. */
    static List<String> pick(Activity b, int button, Class<? extends SelectPartActivity> type, String name)
            throws Exception {
        // A null name taps the first row. A name that is not listed gives indexOf -1, getChildAt
        // returns null, and the test fails on the click.
        TestApp.Started<? extends SelectPartActivity> picker = open(b, button, type);
        List<String> names = shown(picker.activity);
        ((RecyclerView) picker.activity.findViewById(R.id.recycler_view)).getChildAt(name == null ? 0 : names.indexOf(name)).performClick();
        // Delivers the picker's result to the editor, which is how the chosen part reaches
        // b.build.
        picker.returnTo(b);
        return names;
    }

    /**
     * Walks every adapter item and selects each match, so the last match wins. If nothing matches,
     * the selection is left unchanged without any failure.
     */
    static void select(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().equals(value)) spinner.setSelection(i);
        }
        // The selection listener runs from the looper, so the build is updated only after idling.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Checks that the title and the PSU label stay consistent with the model after any change,
     * whatever the actual numbers are.
     */
    static void assertTotals(BuildPCActivity b) {
        assertEquals(PriceFormatter.format(b.build.totalPrice()), b.getSupportActionBar().getTitle().toString());
        assertEquals(PowerEstimator.estimateBuildWatts(b.build) + " W", text(b, R.id.recommendedPsuText));
    }

    static String snackbar(Activity b) {
        TextView view = b.findViewById(com.google.android.material.R.id.snackbar_text);
        // Returns null when no snackbar is showing, which lets tests assert its absence.
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void radioAndSocketSpinnerSetSocketAndClearCpuAndBoard() throws Exception {
        BuildPCActivity b = newBuild();
        pick(b, R.id.buttonSelectCPU, SelectSocketPartActivity.class, E8400);
        pick(b, R.id.buttonSelectMotherboard, SelectSocketPartActivity.class, "Gigabyte GA-G41MT-S2 (LGA775, DDR3)");
        pick(b, R.id.buttonSelectMemory, SelectMemoryActivity.class, "V-Gen 4GB DDR3 1600MHz");

        b.findViewById(R.id.radioAMD).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(CpuSocket.AM1, b.build.socket);
        assertNull(b.build.cpu);
        assertNull(b.build.motherboard);
        assertNotNull(b.build.memory);
        assertEquals("Select processor", text(b, R.id.buttonSelectCPU));
        assertEquals("Select motherboard", text(b, R.id.buttonSelectMotherboard));
        // Only the memory is left at this point, so the title shows its price alone.
        assertEquals("Rp 250.000", b.getSupportActionBar().getTitle().toString());

        select((Spinner) b.findViewById(R.id.spinnerSocket), "AM4");
        assertEquals(CpuSocket.AM4, b.build.socket);
        // Once the socket is set, the CPU picker lists only CPUs for that socket, in this order.
        assertEquals(Arrays.asList("AMD Ryzen 5 3600 3.6GHz (AM4)", R7),
                pick(b, R.id.buttonSelectCPU, SelectSocketPartActivity.class, R7));
        assertEquals(CpuSocket.AM4, b.build.cpu.socket);

        b.findViewById(R.id.radioIntel).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(CpuSocket.LGA_775, b.build.socket);
        assertEquals("LGA 775", ((Spinner) b.findViewById(R.id.spinnerSocket)).getSelectedItem().toString());
        assertNull(b.build.cpu);
        assertTotals(b);
    }

    @Test
    public void cpuAndBoardPickersKeepToSocketAndLga1151Detail() throws Exception {
        BuildPCActivity b = newBuild();
        select((Spinner) b.findViewById(R.id.spinnerSocket), "LGA 1151");
        String v2Board = "ASRock B365M Pro4 (LGA1151V2, DDR4)";
        String board = "MSI H110M PRO-VD (LGA1151, DDR4)";
        assertEquals(Arrays.asList("ASUS PRIME B250M-A (LGA1151, DDR4)", board, v2Board),
                pick(b, R.id.buttonSelectMotherboard, SelectSocketPartActivity.class, v2Board));
        assertEquals(Arrays.asList("Intel Core i5-9400F 2.9GHz (LGA1151V2)", "Intel Core i7-9700K 3.6GHz (LGA1151V2)"),
                shown(open(b, R.id.buttonSelectCPU, SelectSocketPartActivity.class).activity));

        // Resetting removes the board, so the next pick is not limited by the earlier board.
        b.findViewById(R.id.buttonResetMotherboard).performClick();
        pick(b, R.id.buttonSelectMotherboard, SelectSocketPartActivity.class, board);
        String cpu = "Intel Core i7-7700K 4.2GHz (LGA1151)";
        assertEquals(Arrays.asList("Intel Core i5-7400 3.0GHz (LGA1151)", cpu),
                pick(b, R.id.buttonSelectCPU, SelectSocketPartActivity.class, cpu));
        // A filled button shows its tag, the part name and the formatted price on three lines.
        assertEquals("CPU\n" + cpu + "\nRp 4.500.000", text(b, R.id.buttonSelectCPU));

        b.findViewById(R.id.buttonResetMotherboard).performClick();
        // The remaining V1 CPU now limits the board list, so the V2 board is left out.
        assertEquals(Arrays.asList("ASUS PRIME B250M-A (LGA1151, DDR4)", board),
                shown(open(b, R.id.buttonSelectMotherboard, SelectSocketPartActivity.class).activity));
    }

    @Test
    public void memoryKeepsToBoardDdrAndBoardOfOtherDdrDropsIt() throws Exception {
        BuildPCActivity b = newBuild();
        String ddr4 = "Corsair Vengeance LPX 8GB DDR4 2666MHz";
        assertEquals(4, pick(b, R.id.buttonSelectMemory, SelectMemoryActivity.class, ddr4).size());
        pick(b, R.id.buttonSelectMotherboard, SelectSocketPartActivity.class, "Gigabyte GA-G41MT-S2 (LGA775, DDR3)");
        // Idled so the snackbar is added before it is read.
        ShadowLooper.idleMainLooper();
        assertNull(b.build.memory);
        assertEquals("Select memory", text(b, R.id.buttonSelectMemory));
        assertEquals("The memory does not match the motherboard.", snackbar(b));
        assertTotals(b);

        assertEquals(Arrays.asList("V-Gen 4GB DDR3 1600MHz", "Team Elite 8GB DDR3 1600MHz"),
                pick(b, R.id.buttonSelectMemory, SelectMemoryActivity.class, "Team Elite 8GB DDR3 1600MHz"));
        // Removing the board does not clear memory that already matches.
        b.findViewById(R.id.buttonResetMotherboard).performClick();
        assertEquals("Team Elite 8GB DDR3 1600MHz", b.build.memory.name);
    }

    @Test
    public void psuPickerKeepsSuppliesForTheEstimate() throws Exception {
        BuildPCActivity b = newBuild();
        b.findViewById(R.id.radioAMD).performClick();
        ShadowLooper.idleMainLooper();
        select((Spinner) b.findViewById(R.id.spinnerSocket), "AM4");
        // A count chosen before the part applies to it.
        select((Spinner) b.findViewById(R.id.spinnerVGACount), "x2");
        pick(b, R.id.buttonSelectCPU, SelectSocketPartActivity.class, R7);
        pick(b, R.id.buttonSelectMotherboard, SelectSocketPartActivity.class, TUF);
        pick(b, R.id.buttonSelectVGA, SelectPartActivity.class, "Zotac GeForce RTX 3060 12GB GDDR6");
        assertEquals(2, b.build.vga.count);
        // The estimate counts both graphics cards, since count is 2 when it is computed.
        assertEquals("615 W", text(b, R.id.recommendedPsuText));

        // The picker is opened without picking so that its title and list can be checked before a
        // row is tapped.
        TestApp.Started<SelectPsuActivity> psu = open(b, R.id.buttonSelectPSU, SelectPsuActivity.class);
        assertEquals("Select PSU (615 W)", psu.activity.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Seasonic Focus GX-650 650W 80+ Gold", "Cooler Master MWE 750W 80+ Bronze"),
                shown(psu.activity));
        ((RecyclerView) psu.activity.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        psu.returnTo(b);
        assertEquals("PSU\nSeasonic Focus GX-650 650W 80+ Gold\nRp 1.400.000", text(b, R.id.buttonSelectPSU));
        assertTotals(b);
    }

    @Test
    public void everySlotPicksCountsAndResets() throws Exception {
        // The order must match build.getSlots() index for index. The names also build the view ids
        // buttonSelect…, spinner…Count and buttonReset…, and tags holds the label each filled
        // button shows.
        String[] slots = {"CPU", "Motherboard", "Memory", "VGA", "HDDorSSD1", "HDDorSSD2", "PSU", "Case",
                "HSF1", "HSF2", "OpticalDrive", "Monitor1", "Monitor2", "MouseKeyboard1", "MouseKeyboard2",
                "CaseFan1", "CaseFan2", "Speaker", "UpsStabilizer", "Headset", "SoundCard", "ThermalPaste"};
        String[] tags = {"CPU", "Mobo", "Memory", "VGA", "HDD/SSD", "HDD/SSD", "PSU", "Casing", "HSF", "HSF",
                "ODD", "Monitor", "Monitor", "Mouse/KB", "Mouse/KB", "Fan", "Fan", "Speaker", "UPS", "Headset",
                "Sound card", "Thermal paste"};
        BuildPCActivity b = newBuild();
        for (int i = 0; i < slots.length; i++) {
            int button = id(b, "buttonSelect" + slots[i]);
            String placeholder = text(b, button);
            // Picker class by index: 0 and 1 use the socket picker, 2 memory, 4 and 5 storage, 6
            // PSU, 15 and 16 case fans, and the rest the base picker.
            Class<? extends SelectPartActivity> type = i < 2 ? SelectSocketPartActivity.class
                    : i == 2 ? SelectMemoryActivity.class : i == 4 || i == 5 ? SelectHDDorSSDActivity.class
                    : i == 6 ? SelectPsuActivity.class : i == 15 || i == 16 ? SelectCaseFanActivity.class
                    : SelectPartActivity.class;
            pick(b, button, type, null);
            // The expected label is built from the part actually stored, whatever the first row
            // happened to be.
            Part part = b.build.getSlots()[i];
            assertNotNull(slots[i], part);
            assertEquals(tags[i] + "\n" + part.name + "\n" + PriceFormatter.format(part.price), text(b, button));
            assertTotals(b);

            select((Spinner) b.findViewById(id(b, "spinner" + slots[i] + "Count")), "x3");
            // The count is read from the same Part object, so the spinner is expected to change it
            // in place.
            assertEquals(slots[i], 3, part.count);
            assertTotals(b);

            b.findViewById(id(b, "buttonReset" + slots[i])).performClick();
            // After the reset the slot is empty and the button shows its placeholder again.
            assertNull(slots[i], b.build.getSlots()[i]);
            assertEquals(placeholder, text(b, button));
            assertTotals(b);
        }
    }

    static int id(Activity activity, String name) {
        // getIdentifier returns 0 for an unknown name, so a misspelled slot makes findViewById
        // return null and the test fail on the next call.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void saveAsksForNameAndAddsBuildToListAndDatabase() throws Exception {
        BuildPCActivity b = newBuild();
        pick(b, R.id.buttonSelectCPU, SelectSocketPartActivity.class, E8400);
        shadowOf(b).clickMenuItem(R.id.buttonSave);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView name = dialog.findViewById(R.id.textName);
        assertEquals("New build", name.getText().toString());
        name.setText("   ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(b.isFinishing());
        assertTrue(dialog.isShowing());

        name.setText("Office PC");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(b.isFinishing());
        // Returning the editor's result makes main show the saved build.
        started.returnTo(main);

        RecyclerView list = main.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        // The list is laid out so its rows exist as children before they are read.
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Office PC", text(list.getChildAt(0), R.id.textName));
        List<PCBuild> saved = TestApp.app().buildRepository.loadAll();
        assertEquals(1, saved.size());
        assertEquals("Office PC", saved.get(0).name);
        assertEquals(E8400, saved.get(0).cpu.name);
    }

    @Test
    public void leavingNewBuildStoresDraftThatNextNewBuildLoads() throws Exception {
        File draft = new File(TestApp.app().getFilesDir(), "draft");
        BuildPCActivity b = newBuild();
        b.onBackPressed();
        // An empty build leaves no draft behind.
        assertFalse(draft.exists());

        b = newBuild();
        assertNull(snackbar(b));
        b.findViewById(R.id.radioAMD).performClick();
        ShadowLooper.idleMainLooper();
        select((Spinner) b.findViewById(R.id.spinnerSocket), "AM4");
        pick(b, R.id.buttonSelectCPU, SelectSocketPartActivity.class, R7);
        select((Spinner) b.findViewById(R.id.spinnerCPUCount), "x2");
        pick(b, R.id.buttonSelectMotherboard, SelectSocketPartActivity.class, TUF);
        shadowOf(b).clickMenuItem(android.R.id.home);
        assertEquals("Draft saved", ShadowToast.getTextOfLatestToast());
        assertTrue(b.isFinishing());

        b = newBuild();
        // The draft is not applied by itself; the editor starts empty until the user accepts it.
        assertNull(b.build.cpu);
        assertEquals("An unsaved draft was found.", snackbar(b));
        b.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(CpuSocket.AM4, b.build.socket);
        assertTrue(((RadioButton) b.findViewById(R.id.radioAMD)).isChecked());
        assertEquals("AM4", ((Spinner) b.findViewById(R.id.spinnerSocket)).getSelectedItem().toString());
        assertEquals(R7, b.build.cpu.name);
        assertEquals(2, b.build.cpu.count);
        assertEquals("x2", ((Spinner) b.findViewById(R.id.spinnerCPUCount)).getSelectedItem());
        assertEquals("Mobo\n" + TUF + "\nRp 1.600.000", text(b, R.id.buttonSelectMotherboard));
        // The total counts the CPU twice: 2 × 4.300.000 + 1.600.000 = 10.200.000.
        assertEquals("Rp 10.200.000", b.getSupportActionBar().getTitle().toString());
        assertTotals(b);
    }

    @Test
    public void firstNewBuildShowsGuideOnce() {
        BuildPCActivity b = newBuild();
        ViewGroup decor = (ViewGroup) b.getWindow().getDecorView();
        String[][] steps = {{"Select processor", "First choose Intel or AMD."},
                {"Select socket", "Then choose the CPU socket."}};
        for (String[] step : steps) {
            // The guide overlay is expected as the decor's top child, with its title and
            // description texts inside that overlay's last child.
            ViewGroup overlay = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
            ViewGroup texts = (ViewGroup) overlay.getChildAt(overlay.getChildCount() - 1);
            assertEquals(step[0], ((TextView) texts.getChildAt(0)).getText().toString());
            assertEquals(step[1], ((TextView) texts.getChildAt(1)).getText().toString());
            overlay.performClick();
            ShadowLooper.idleMainLooper();
        }
        // After the two checked steps, the top child is still a guide view.
        assertTrue(decor.getChildAt(decor.getChildCount() - 1) instanceof TapTargetView);

        b.onBackPressed();
        b = newBuild();
        assertEquals(1, ((ViewGroup) b.getWindow().getDecorView()).getChildCount());
    }
}
