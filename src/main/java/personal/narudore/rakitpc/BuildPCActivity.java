/*
 * Runs the screen where the user puts together one PC build, slot by slot, and keeps the PCBuild
 * in build in step with the widgets. Each part slot has a select button, an x1 to x9 count spinner
 * and a reset button. A select button starts a picker activity with a slot-specific request code,
 * and onActivityResult stores the returned part in the matching slot. A radio group for the CPU
 * family and a socket spinner fix build.socket, and any socket change clears the CPU and
 * motherboard. memoryDdrType holds the board's DDR type and is used to drop memory when a new
 * board differs. New builds are written to a draft file when the user leaves. Saving goes through
 * SaveBuildDialog, whose callback returns the build to the caller and finishes.
 */
package personal.narudore.rakitpc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import personal.narudore.android.ScreenUtils;
import personal.narudore.rakitpc.pcbuilder.CpuSocket;
import personal.narudore.rakitpc.pcbuilder.PCBuild;
import personal.narudore.rakitpc.pcbuilder.Part;
import personal.narudore.rakitpc.pcbuilder.PartType;
import personal.narudore.rakitpc.pcbuilder.PowerEstimator;
import personal.narudore.util.IoUtils;
import personal.narudore.util.PriceFormatter;

/**
 * Serves as the click listener for all 22 select buttons and as SaveBuildDialog's callback. Every
 * handler changes the one build object in place and then calls updateTotals to redraw the title
 * and PSU figure.
 */
public class BuildPCActivity extends BaseBuildActivity
        implements View.OnClickListener, SaveBuildDialog.BuildSaveListener {

    /**
     * Select buttons, one per slot, fetched again on every initViews. A label holds either the
     * slot's prompt string or the three-line label from formatPartLabel.
     */
    private Button cpuButton;
    private Button motherboardButton;
    private Button memoryButton;
    private Button vgaButton;
    private Button hddSsd1Button;
    private Button hddSsd2Button;
    private Button psuButton;
    private Button caseButton;
    private Button hsf1Button;
    private Button hsf2Button;
    private Button opticalDriveButton;
    private Button monitor1Button;
    private Button monitor2Button;
    private Button mouseKeyboard1Button;
    private Button mouseKeyboard2Button;
    private Button caseFan1Button;
    private Button caseFan2Button;
    private Button speakerButton;
    private Button upsStabilizerButton;
    private Button headsetButton;
    private Button soundCardButton;
    private Button thermalPasteButton;

    /**
     * Count spinners, one per slot, all sharing one adapter: position p stands for count p + 1, so
     * x1 to x9 give counts 1 to 9.
     */
    private Spinner cpuCountSpinner;
    private Spinner motherboardCountSpinner;
    private Spinner vgaCountSpinner;
    private Spinner memoryCountSpinner;
    private Spinner hddSsd1CountSpinner;
    private Spinner hddSsd2CountSpinner;
    private Spinner psuCountSpinner;
    private Spinner caseCountSpinner;
    private Spinner hsf1CountSpinner;
    private Spinner hsf2CountSpinner;
    private Spinner opticalDriveCountSpinner;
    private Spinner monitor1CountSpinner;
    private Spinner monitor2CountSpinner;
    private Spinner mouseKeyboard1CountSpinner;
    private Spinner mouseKeyboard2CountSpinner;
    private Spinner caseFan1CountSpinner;
    private Spinner caseFan2CountSpinner;
    private Spinner speakerCountSpinner;
    private Spinner upsStabilizerCountSpinner;
    private Spinner headsetCountSpinner;
    private Spinner soundCardCountSpinner;
    private Spinner thermalPasteCountSpinner;

    /**
     * Lists only the sockets of the family picked in the radio group; its adapter, socketAdapter,
     * is emptied and refilled in place whenever the family changes.
     */
    private Spinner socketSpinner;
    /**
     * Shows PowerEstimator.estimateBuildWatts for the current build, set only in updateTotals.
     */
    private TextView recommendedPsuText;
    private ActionBar actionBar;
    /**
     * Coordinator layout that anchors every Snackbar shown by this screen.
     */
    View rootView;

    /**
     * The application object; refreshData is called on it in onCreate and after each CPU family
     * change.
     */
    private MyApp app;
    private ArrayAdapter<CpuSocket> socketAdapter;
    /**
     * Created on the first save or save-as tap and reused after that, with buildName set again
     * before each show.
     */
    private SaveBuildDialog saveDialog;

    /**
     * The build being edited, shared by every handler and listener. It comes from the "build"
     * intent extra, the saved instance state, a loaded draft or a fresh PCBuild.
     */
    PCBuild build;
    /**
     * False from onCreate until onResume. The socket radio and spinner handlers return at once
     * while it is false, so the widget setup in initViews changes nothing in the build.
     */
    private boolean resumed;
    /**
     * True only when the launching intent carried a "build" extra. It turns off the first-run
     * guide, the draft prompt and autosaving, and it is the only case where Save as is shown.
     */
    private boolean fromExistingBuild;
    /**
     * Set by the Save or Save as menu item just before the dialog shows, then passed back in
     * onBuildSaved as the "saveas" extra.
     */
    private boolean saveAs;

    /**
     * The DDR type last seen on the motherboard, as returned by getDdrType, such as "ddr4". The
     * empty string means no type is known, and assignMemoryPart then falls back to the memory's
     * type.
     */
    private String memoryDdrType = "";

    /**
     * Intel socket list for the spinner. initViews checks the same eight sockets in its switch to
     * pick the Intel radio button, so the two must be changed together.
     */
    private final List<CpuSocket> intelSockets = Arrays.asList(CpuSocket.LGA_775, CpuSocket.LGA_1150,
            CpuSocket.LGA_1151, CpuSocket.LGA_1155, CpuSocket.LGA_1200,
            CpuSocket.LGA_1700, CpuSocket.LGA_2011V3, CpuSocket.LGA_2066);
    /**
     * Socket list for the AMD radio. initViews uses it for any build.socket that is not one of the
     * eight Intel cases.
     */
    private final List<CpuSocket> amdSockets = Arrays.asList(CpuSocket.AM1, CpuSocket.AM2,
            CpuSocket.AM3, CpuSocket.AM4, CpuSocket.FM1, CpuSocket.FM2, CpuSocket.TR4,
            CpuSocket.STRX4, CpuSocket.SWRX8);

    /**
     * Matches "LGA1151V2" or "LGA 1151V2" anywhere in a part name, case-sensitively, so
     * "lga1151v2" does not match.
     */
    private final Pattern lga1151V2Pattern = Pattern.compile("LGA ?1151V2");

    /**
     * Chooses the picker activity for a part type and adds its filter extras: socket detail for
     * CPU and motherboard, the DDR type for memory, and the build's estimated watts as
     * "minWattage" for the PSU. Any other type goes to SelectPartActivity. onClick adds the
     * "socket" extra for CPU and motherboard after this returns.
     */
    private Intent createPartIntent(PartType partType) {
        Intent intent;
        switch (partType) {
            case CPU:
            case MOTHERBOARD:
                String socketDetail = getSocketDetail(partType);
                intent = new Intent(this, SelectSocketPartActivity.class);
                intent.putExtra("socketDetail", socketDetail);
                break;
            case MEMORY:
                intent = new Intent(this, SelectMemoryActivity.class);
                intent.putExtra("ddr", memoryDdrType);
                break;
            case HDD_SSD:
                intent = new Intent(this, SelectHDDorSSDActivity.class);
                break;
            case CASE_FAN:
                intent = new Intent(this, SelectCaseFanActivity.class);
                break;
            case PSU:
                intent = new Intent(this, SelectPsuActivity.class);
                // Taken from the build as it is right now, so parts picked later do not change the
                // figure already sent to the PSU picker.
                int minWattage = PowerEstimator.estimateBuildWatts(build);
                intent.putExtra("minWattage", minWattage);
                break;
            default:
                intent = new Intent(this, SelectPartActivity.class);
                break;
        }

        // Every picker gets the part type, whichever branch built the intent.
        intent.putExtra("part", partType);
        return intent;
    }

    /**
     * Builds a three-line label: the bold slot tag, the part name and the formatted price. A part
     * with price 1500000 shows its tag, its name and PriceFormatter's text for 1500000 on separate
     * lines.
     */
    private Spanned formatPartLabel(Part part) {
        String labelHtml = String.format("<b>%s</b><br/>%s<br/>%s",
                getTagName(part.type), part.name, PriceFormatter.format(part.price));
        return Html.fromHtml(labelHtml);
    }

    // Rebuilds the screen from the current build
    final void refreshFromBuild() {
        // Resets the tracked DDR type from the build's own board. Without it, loading a draft
        // would keep the type of the board that was there before.
        memoryDdrType = getDdrType(build.motherboard);
        initViews();
        actionBar.setSubtitle(build.name);

        // The guide is offered only for new builds, and only while the "showBuildPcGuide"
        // preference is still true, which is its default.
        if (!fromExistingBuild) {
            SharedPreferences appPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
            if (appPreferences.getBoolean("showBuildPcGuide", true)) {
                // The flag is written as false before the guide is shown, so the guide appears at
                // most once even if the user leaves halfway through it.
                appPreferences.edit().putBoolean("showBuildPcGuide", false).apply();
                showGuide();
            }
        }
    }

    /**
     * Looks up an ImageButton by id and attaches the listener; the cast fails if the id names some
     * other kind of view.
     */
    private void setImageButtonListener(int id, View.OnClickListener listener) {
        ImageButton imageBtn = (ImageButton) findViewById(id);
        imageBtn.setOnClickListener(listener);
    }

    /**
     * Works out the socket detail for the picker from the other half of the CPU and board pair:
     * the CPU picker looks at the board, and the board picker looks at the CPU. The LGA1151-V2
     * case is only checked when that other part has socket LGA_1151.
     */
    private String getSocketDetail(PartType partType) {
        Part cpu = build.cpu;
        Part motherboard = build.motherboard;
        if (partType == PartType.CPU) {
            if (motherboard != null && motherboard.socket == CpuSocket.LGA_1151) {
                String moboName = motherboard.name;
                Matcher m = lga1151V2Pattern.matcher(moboName);
                // A board with socket LGA_1151 named "Board Z390 LGA1151V2" gives "LGA1151-V2",
                // while an LGA_1151 board whose name lacks the pattern gives null.
                return m.find() ? "LGA1151-V2" : null;
            }
        } else if (cpu != null && cpu.socket == CpuSocket.LGA_1151) {
            String cpuName = cpu.name;
            Matcher m = lga1151V2Pattern.matcher(cpuName);
            return m.find() ? "LGA1151-V2" : null;
        }
        // Reached when the other part is missing or is not on LGA_1151.
        return "ALL";
    }

    /**
     * Wires the whole screen from build: the family radio, the socket spinner, all buttons and
     * spinners, reset buttons and labels. Listeners that react to user changes are removed first
     * and attached last, so the setup steps do not fire them.
     */
    private void initViews() {
        RadioGroup socketRadioGroup = (RadioGroup) findViewById(R.id.groupCPU);
        // Without this, setChecked below would run the old family handler and clear the CPU and
        // motherboard while the screen is being rebuilt.
        socketRadioGroup.setOnCheckedChangeListener(null);

        List<CpuSocket> sockets;
        int radioId;
        // Picks the socket list and radio button from the build's socket; only the eight Intel
        // cases choose the Intel side.
        switch (build.socket) {
            case LGA_775:
            case LGA_1150:
            case LGA_1151:
            case LGA_1155:
            case LGA_1200:
            case LGA_1700:
            case LGA_2011V3:
            case LGA_2066:
                sockets = intelSockets;
                radioId = R.id.radioIntel;
                break;
            default:
                sockets = amdSockets;
                radioId = R.id.radioAMD;
                break;
        }

        ((RadioButton) findViewById(radioId)).setChecked(true);

        // The adapter is given a copy because its clear and addAll change the list behind it, and
        // the Arrays.asList lists are fixed-size.
        ArrayList<CpuSocket> socketList = new ArrayList<>(sockets);
        socketAdapter = new ArrayAdapter<>(this, R.layout.list_text_view, socketList);

        socketSpinner = (Spinner) findViewById(R.id.spinnerSocket);
        // Removed before setAdapter and setSelection, so placing the build's own socket is not
        // taken as a user choice that would wipe the CPU and board.
        socketSpinner.setOnItemSelectedListener(null);
        socketSpinner.setAdapter(socketAdapter);
        // If build.socket is missing from the chosen list, getPosition returns -1.
        socketSpinner.setSelection(socketAdapter.getPosition(build.socket), false);

        cpuButton = (Button) findViewById(R.id.buttonSelectCPU);
        motherboardButton = (Button) findViewById(R.id.buttonSelectMotherboard);
        memoryButton = (Button) findViewById(R.id.buttonSelectMemory);
        vgaButton = (Button) findViewById(R.id.buttonSelectVGA);
        hddSsd1Button = (Button) findViewById(R.id.buttonSelectHDDorSSD1);
        hddSsd2Button = (Button) findViewById(R.id.buttonSelectHDDorSSD2);
        psuButton = (Button) findViewById(R.id.buttonSelectPSU);
        caseButton = (Button) findViewById(R.id.buttonSelectCase);
        hsf1Button = (Button) findViewById(R.id.buttonSelectHSF1);
        hsf2Button = (Button) findViewById(R.id.buttonSelectHSF2);
        opticalDriveButton = (Button) findViewById(R.id.buttonSelectOpticalDrive);
        monitor1Button = (Button) findViewById(R.id.buttonSelectMonitor1);
        monitor2Button = (Button) findViewById(R.id.buttonSelectMonitor2);
        mouseKeyboard1Button = (Button) findViewById(R.id.buttonSelectMouseKeyboard1);
        mouseKeyboard2Button = (Button) findViewById(R.id.buttonSelectMouseKeyboard2);
        caseFan1Button = (Button) findViewById(R.id.buttonSelectCaseFan1);
        caseFan2Button = (Button) findViewById(R.id.buttonSelectCaseFan2);
        speakerButton = (Button) findViewById(R.id.buttonSelectSpeaker);
        upsStabilizerButton = (Button) findViewById(R.id.buttonSelectUpsStabilizer);
        headsetButton = (Button) findViewById(R.id.buttonSelectHeadset);
        soundCardButton = (Button) findViewById(R.id.buttonSelectSoundCard);
        thermalPasteButton = (Button) findViewById(R.id.buttonSelectThermalPaste);

        cpuCountSpinner = (Spinner) findViewById(R.id.spinnerCPUCount);
        motherboardCountSpinner = (Spinner) findViewById(R.id.spinnerMotherboardCount);
        vgaCountSpinner = (Spinner) findViewById(R.id.spinnerVGACount);
        memoryCountSpinner = (Spinner) findViewById(R.id.spinnerMemoryCount);
        hddSsd1CountSpinner = (Spinner) findViewById(R.id.spinnerHDDorSSD1Count);
        hddSsd2CountSpinner = (Spinner) findViewById(R.id.spinnerHDDorSSD2Count);
        psuCountSpinner = (Spinner) findViewById(R.id.spinnerPSUCount);
        caseCountSpinner = (Spinner) findViewById(R.id.spinnerCaseCount);
        hsf1CountSpinner = (Spinner) findViewById(R.id.spinnerHSF1Count);
        hsf2CountSpinner = (Spinner) findViewById(R.id.spinnerHSF2Count);
        opticalDriveCountSpinner = (Spinner) findViewById(R.id.spinnerOpticalDriveCount);
        monitor1CountSpinner = (Spinner) findViewById(R.id.spinnerMonitor1Count);
        monitor2CountSpinner = (Spinner) findViewById(R.id.spinnerMonitor2Count);
        mouseKeyboard1CountSpinner = (Spinner) findViewById(R.id.spinnerMouseKeyboard1Count);
        mouseKeyboard2CountSpinner = (Spinner) findViewById(R.id.spinnerMouseKeyboard2Count);
        caseFan1CountSpinner = (Spinner) findViewById(R.id.spinnerCaseFan1Count);
        caseFan2CountSpinner = (Spinner) findViewById(R.id.spinnerCaseFan2Count);
        speakerCountSpinner = (Spinner) findViewById(R.id.spinnerSpeakerCount);
        upsStabilizerCountSpinner = (Spinner) findViewById(R.id.spinnerUpsStabilizerCount);
        headsetCountSpinner = (Spinner) findViewById(R.id.spinnerHeadsetCount);
        soundCardCountSpinner = (Spinner) findViewById(R.id.spinnerSoundCardCount);
        thermalPasteCountSpinner = (Spinner) findViewById(R.id.spinnerThermalPasteCount);

        recommendedPsuText = (TextView) findViewById(R.id.recommendedPsuText);

        // Runs before refreshPartButtons, which needs the count adapters already in place to
        // select each slot's count.
        setupSpinners();

        setupResetButtons();

        // Fills every label and count from build, then updates the totals.
        refreshPartButtons();

        // Every select button goes to onClick, which tells them apart by view id.
        Button[] buttons = getPartButtons();
        for (Button button : buttons) {
            button.setOnClickListener(this);
        }

        // Family change: refills the socket list with the new family and makes its first socket
        // the build's socket, which clears the CPU and motherboard.
        socketRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Skips changes made before onResume, such as restoring the checked state after
                // recreation.
                if (!resumed) return;

                // Clears the shared adapter and fills it in place, so the spinner keeps the same
                // adapter object.
                socketAdapter.clear();
                if (checkedId == R.id.radioIntel) {
                    socketAdapter.addAll(intelSockets);
                } else {
                    socketAdapter.addAll(amdSockets);
                }

                socketAdapter.notifyDataSetChanged();
                if (socketSpinner.getSelectedItemPosition() == 0) {
                    // Selection stays at 0, so no selection event fires; apply it here
                    CpuSocket socket = (CpuSocket) socketSpinner.getSelectedItem();
                    build.setSocket(socket);
                    cpuButton.setText(getString(R.string.text_select_cpu));
                    motherboardButton.setText(getString(R.string.text_select_motherboard));
                    build.setCpu(null);
                    assignMemoryPart(null);
                    updateTotals();
                } else {
                    // Moving from a nonzero position to 0 fires the socket spinner's listener,
                    // which then does the same reset as the branch above.
                    socketSpinner.setSelection(0, false);
                }

                // Called after every family switch, whichever branch ran.
                app.refreshData();
            }
        });

        // Socket change: the new socket becomes build.socket. The CPU and motherboard are cleared,
        // and so are their labels, since they were chosen for the old socket.
        socketSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stops the selection event that the spinner fires on its first layout from wiping
                // the parts of a loaded build.
                if (!resumed) return;

                CpuSocket socket = (CpuSocket) socketSpinner.getSelectedItem();
                build.setSocket(socket);
                cpuButton.setText(getString(R.string.text_select_cpu));
                motherboardButton.setText(getString(R.string.text_select_motherboard));
                build.setCpu(null);
                // Clearing the board through assignMemoryPart keeps memoryDdrType in step. A null
                // board gives an empty type, so the memory itself is kept.
                assignMemoryPart(null);
                updateTotals();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Sets the motherboard (null clears it) and drops the memory when the new board's DDR type
     * differs from the known one. For example, with memoryDdrType "" and memory "ddr4", a "ddr4"
     * board leaves the memory alone, while a "ddr3" board clears it and shows the Snackbar.
     */
    private void assignMemoryPart(Part motherboard) {
        build.setMotherboard(motherboard);
        // With no known type, the memory's own type stands in, so a board can be checked against
        // memory picked before any board.
        if (memoryDdrType.isEmpty()) {
            memoryDdrType = getDdrType(build.memory);
        }
        String newType = getDdrType(motherboard);
        // When the type is unchanged, including both empty, nothing else happens.
        if (!newType.equals(memoryDdrType)) {
            memoryDdrType = newType;
            // An empty new type, from a null board or a name with no DDR token, only records the
            // empty type and leaves the memory in place.
            if (!memoryDdrType.isEmpty()) {
                // The Snackbar appears only if there was memory to remove; the memory label is
                // reset either way.
                if (clearMemoryIfIncompatible()) {
                    Snackbar.make(rootView, R.string.memory_motherboard_not_compatible, Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Gets a part's DDR type from its lowercased name. The type is "ddr" plus at most one digit 1
     * to 9, and it must follow "(", a space or a comma. "Memory 8GB DDR4 2666" gives "ddr4",
     * "Board (DDR3)" gives "ddr3", and a null part, or a name that starts with "DDR4", gives "".
     */
    private static String getDdrType(Part part) {
        String ddrType = "";
        if (part != null) {
            String partName = part.name.toLowerCase();
            // The pattern is compiled again on every call, since it is a local and not a field.
            Pattern ddrPattern = Pattern.compile("[( ,](ddr[1-9]?)");
            Matcher ddrMatcher = ddrPattern.matcher(partName);
            if (ddrMatcher.find()) {
                ddrType = ddrMatcher.group(1);
            }
        }
        return ddrType;
    }

    /**
     * Maps a part type to its tag string for formatPartLabel; an unlisted type gives an empty tag.
     */
    private String getTagName(PartType partType) {
        switch (partType) {
            case CPU:
                return getString(R.string.tag_cpu);
            case MOTHERBOARD:
                return getString(R.string.tag_mobo);
            case MEMORY:
                return getString(R.string.tag_memory);
            case HDD_SSD:
                return getString(R.string.tag_hdd_ssd);
            case CASE_FAN:
                return getString(R.string.tag_case_fan);
            case PSU:
                return getString(R.string.tag_psu);
            case VGA:
                return getString(R.string.tag_vga);
            case CASE:
                return getString(R.string.tag_case);
            case HSF:
                return getString(R.string.tag_hsf);
            case MOUSE_KEYBOARD:
                return getString(R.string.tag_mouse_keyboard);
            case MONITOR:
                return getString(R.string.tag_monitor);
            case OPTICAL_DRIVE:
                return getString(R.string.tag_optical_drive);
            case SPEAKER:
                return getString(R.string.tag_speaker);
            case UPS_STABILIZER:
                return getString(R.string.tag_ups_stabilizer);
            case HEADSET:
                return getString(R.string.tag_headset);
            case SOUND_CARD:
                return getString(R.string.tag_sound_card);
            case THERMAL_PASTE:
                return getString(R.string.tag_thermal_paste);
            default:
                return "";
        }
    }

    /**
     * Gives all 22 count spinners one shared x1 to x9 adapter and one listener. The listener finds
     * the slot from the spinner's view id and writes the chosen count into the part there.
     */
    private void setupSpinners() {
        Spinner[] spinners = {cpuCountSpinner, motherboardCountSpinner, vgaCountSpinner,
                memoryCountSpinner, hddSsd1CountSpinner, hddSsd2CountSpinner, psuCountSpinner,
                caseCountSpinner, hsf1CountSpinner, hsf2CountSpinner, opticalDriveCountSpinner,
                monitor1CountSpinner, monitor2CountSpinner, mouseKeyboard1CountSpinner,
                mouseKeyboard2CountSpinner, caseFan1CountSpinner, caseFan2CountSpinner,
                speakerCountSpinner, upsStabilizerCountSpinner, headsetCountSpinner,
                soundCardCountSpinner, thermalPasteCountSpinner};

        AdapterView.OnItemSelectedListener selectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A spinner whose id is not listed leaves part null, so the selection is ignored.
                Part part = null;
                switch (parent.getId()) {
                    case R.id.spinnerCPUCount:
                        part = build.cpu;
                        break;
                    case R.id.spinnerMotherboardCount:
                        part = build.motherboard;
                        break;
                    case R.id.spinnerVGACount:
                        part = build.vga;
                        break;
                    case R.id.spinnerMemoryCount:
                        part = build.memory;
                        break;
                    case R.id.spinnerHDDorSSD1Count:
                        part = build.hddSsd1;
                        break;
                    case R.id.spinnerHDDorSSD2Count:
                        part = build.hddSsd2;
                        break;
                    case R.id.spinnerPSUCount:
                        part = build.psu;
                        break;
                    case R.id.spinnerCaseCount:
                        part = build.casing;
                        break;
                    case R.id.spinnerHSF1Count:
                        part = build.hsf1;
                        break;
                    case R.id.spinnerHSF2Count:
                        part = build.hsf2;
                        break;
                    case R.id.spinnerOpticalDriveCount:
                        part = build.opticalDrive;
                        break;
                    case R.id.spinnerMonitor1Count:
                        part = build.monitor1;
                        break;
                    case R.id.spinnerMonitor2Count:
                        part = build.monitor2;
                        break;
                    case R.id.spinnerMouseKeyboard1Count:
                        part = build.mouseKeyboard1;
                        break;
                    case R.id.spinnerMouseKeyboard2Count:
                        part = build.mouseKeyboard2;
                        break;
                    case R.id.spinnerCaseFan1Count:
                        part = build.caseFan1;
                        break;
                    case R.id.spinnerCaseFan2Count:
                        part = build.caseFan2;
                        break;
                    case R.id.spinnerSpeakerCount:
                        part = build.speaker;
                        break;
                    case R.id.spinnerUpsStabilizerCount:
                        part = build.upsStabilizer;
                        break;
                    case R.id.spinnerHeadsetCount:
                        part = build.headset;
                        break;
                    case R.id.spinnerSoundCardCount:
                        part = build.soundCard;
                        break;
                    case R.id.spinnerThermalPasteCount:
                        part = build.thermalPaste;
                        break;
                }
                // An empty slot ignores the count. The spinner keeps its position, and
                // onActivityResult reads it when a part is later picked for that slot.
                if (part != null) {
                    // Position 0 to 8 becomes count 1 to 9. For example, choosing "x3" (position
                    // 2) sets count 3, and updateTotals shows the new total at once.
                    part.count = position + 1;
                    updateTotals();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        // Nine fixed choices, so a part's count must stay between 1 and 9, or the
        // setSelection(part.count - 1) in refreshPartButtons is out of range.
        String[] counts = {"x1", "x2", "x3", "x4", "x5", "x6", "x7", "x8", "x9"};

        // One adapter object is shared by all the spinners; its items never change.
        ArrayAdapter<String> countAdapter = new ArrayAdapter<>(this, R.layout.spinner_dropdown_item, counts);
        for (Spinner spinner : spinners) {
            spinner.setAdapter(countAdapter);
            spinner.setOnItemSelectedListener(selectedListener);
        }
    }

    /**
     * Attaches the reset handler for each slot. Each clears its slot when filled, then runs
     * updateTotals, and always puts back the prompt label. The motherboard and memory handlers are
     * the exceptions, explained at their own lines.
     */
    private void setupResetButtons() {
        setImageButtonListener(R.id.buttonResetCPU, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateTotals is skipped when the slot was already empty, because the totals
                // cannot have changed.
                if (build.cpu != null) {
                    build.setCpu(null);
                    updateTotals();
                }
                cpuButton.setText(getString(R.string.text_select_cpu));
            }
        });
        setImageButtonListener(R.id.buttonResetMotherboard, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (build.motherboard != null) {
                    // Goes through assignMemoryPart so the tracked DDR type is updated; clearing
                    // the board alone would leave a stale type behind.
                    assignMemoryPart(null);
                    updateTotals();
                }
                motherboardButton.setText(getString(R.string.text_select_motherboard));
            }
        });
        setImageButtonListener(R.id.buttonResetVGA, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (build.vga != null) {
                    build.setVga(null);
                    updateTotals();
                }
                vgaButton.setText(getString(R.string.text_select_vga));
            }
        });
        setImageButtonListener(R.id.buttonResetMemory, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always clears the memory slot, resets its label and runs updateTotals when
                // something was removed; the returned flag is not used here.
                clearMemoryIfIncompatible();
            }
        });
        setImageButtonListener(R.id.buttonResetHDDorSSD1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (build.hddSsd1 != null) {
                    build.setHddSsd1(null);
                    updateTotals();
                }
                hddSsd1Button.setText(getString(R.string.text_select_hdd_ssd));
            }
        });
        setImageButtonListener(R.id.buttonResetHDDorSSD2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (build.hddSsd2 != null) {
                    build.setHddSsd2(null);
                    updateTotals();
                }
                hddSsd2Button.setText(getString(R.string.text_select_hdd_ssd));
            }
        });
        setImageButtonListener(R.id.buttonResetPSU, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (build.psu != null) {
                    build.setPsu(null);
                    updateTotals();
                }
                psuButton.setText(getString(R.string.text_select_psu));
            }
        });
        setImageButtonListener(R.id.buttonResetCase, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (build.casing != null) {
                    build.setCasing(null);
                    updateTotals();
                }
                caseButton.setText(getString(R.string.text_select_case));
            }
        });
        setImageButtonListener(R.id.buttonResetHSF1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (build.hsf1 != null) {
                    build.setHsf1(null);
                    updateTotals();
                }
                hsf1Button.setText(getString(R.string.text_select_hsf));
            }
        });
        setImageButtonListener(R.id.buttonResetHSF2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (build.hsf2 != null) {
                    build.setHsf2(null);
                    updateTotals();
                }
                hsf2Button.setText(getString(R.string.text_select_hsf));
            }
        });
        setImageButtonListener(R.id.buttonResetOpticalDrive, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (build.opticalDrive != null) {
                    build.setOpticalDrive(null);
                    updateTotals();
                }
                opticalDriveButton.setText(getString(R.string.text_select_optical_drive));
            }
        });
        setImageButtonListener(R.id.buttonResetMonitor1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (build.monitor1 != null) {
                    build.setMonitor1(null);
                    updateTotals();
                }
                monitor1Button.setText(getString(R.string.text_select_monitor));
            }
        });
        setImageButtonListener(R.id.buttonResetMonitor2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (build.monitor2 != null) {
                    build.setMonitor2(null);
                    updateTotals();
                }
                monitor2Button.setText(getString(R.string.text_select_monitor));
            }
        });
        setImageButtonListener(R.id.buttonResetMouseKeyboard1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (build.mouseKeyboard1 != null) {
                    build.setMouseKeyboard1(null);
                    updateTotals();
                }
                mouseKeyboard1Button.setText(getString(R.string.text_select_mouse_keyboard));
            }
        });
        setImageButtonListener(R.id.buttonResetMouseKeyboard2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (build.mouseKeyboard2 != null) {
                    build.setMouseKeyboard2(null);
                    updateTotals();
                }
                mouseKeyboard2Button.setText(getString(R.string.text_select_mouse_keyboard));
            }
        });
        setImageButtonListener(R.id.buttonResetCaseFan1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (build.caseFan1 != null) {
                    build.setCaseFan1(null);
                    updateTotals();
                }
                caseFan1Button.setText(getString(R.string.text_select_case_fan));
            }
        });
        setImageButtonListener(R.id.buttonResetCaseFan2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (build.caseFan2 != null) {
                    build.setCaseFan2(null);
                    updateTotals();
                }
                caseFan2Button.setText(getString(R.string.text_select_case_fan));
            }
        });
        setImageButtonListener(R.id.buttonResetSpeaker, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (build.speaker != null) {
                    build.setSpeaker(null);
                    updateTotals();
                }
                speakerButton.setText(getString(R.string.text_select_speaker));
            }
        });
        setImageButtonListener(R.id.buttonResetUpsStabilizer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (build.upsStabilizer != null) {
                    build.setUpsStabilizer(null);
                    updateTotals();
                }
                upsStabilizerButton.setText(getString(R.string.text_select_ups_stabilizer));
            }
        });
        setImageButtonListener(R.id.buttonResetHeadset, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (build.headset != null) {
                    build.setHeadset(null);
                    updateTotals();
                }
                headsetButton.setText(getString(R.string.text_select_headset));
            }
        });
        setImageButtonListener(R.id.buttonResetSoundCard, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (build.soundCard != null) {
                    build.setSoundCard(null);
                    updateTotals();
                }
                soundCardButton.setText(getString(R.string.text_select_sound_card));
            }
        });
        setImageButtonListener(R.id.buttonResetThermalPaste, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (build.thermalPaste != null) {
                    build.setThermalPaste(null);
                    updateTotals();
                }
                thermalPasteButton.setText(getString(R.string.text_select_thermal_paste));
            }
        });
    }

    /**
     * Sets each select button's label from build.getSlots(), either the slot's prompt or the part
     * label, and sets the spinner count for filled slots. The slots array is read by the button
     * index, so getSlots must keep the same slot order as getPartButtons.
     */
    private void refreshPartButtons() {
        Part[] parts = build.getSlots();
        Button[] buttons = getPartButtons();
        Spinner[] spinners = {cpuCountSpinner, motherboardCountSpinner, memoryCountSpinner,
                vgaCountSpinner, hddSsd1CountSpinner, hddSsd2CountSpinner, psuCountSpinner,
                caseCountSpinner, hsf1CountSpinner, hsf2CountSpinner, opticalDriveCountSpinner,
                monitor1CountSpinner, monitor2CountSpinner, mouseKeyboard1CountSpinner,
                mouseKeyboard2CountSpinner, caseFan1CountSpinner, caseFan2CountSpinner,
                speakerCountSpinner, upsStabilizerCountSpinner, headsetCountSpinner,
                soundCardCountSpinner, thermalPasteCountSpinner};

        for (int i = 0; i < buttons.length; i++) {
            Part part = parts[i];
            // An empty slot gets its prompt, chosen by the button id; the paired buttons of a slot
            // kind share one string.
            if (part == null) {
                String buttonText = "";
                switch (buttons[i].getId()) {
                    case R.id.buttonSelectCPU:
                        buttonText = getString(R.string.text_select_cpu);
                        break;
                    case R.id.buttonSelectCase:
                        buttonText = getString(R.string.text_select_case);
                        break;
                    case R.id.buttonSelectCaseFan1:
                    case R.id.buttonSelectCaseFan2:
                        buttonText = getString(R.string.text_select_case_fan);
                        break;
                    case R.id.buttonSelectHDDorSSD1:
                    case R.id.buttonSelectHDDorSSD2:
                        buttonText = getString(R.string.text_select_hdd_ssd);
                        break;
                    case R.id.buttonSelectHSF1:
                    case R.id.buttonSelectHSF2:
                        buttonText = getString(R.string.text_select_hsf);
                        break;
                    case R.id.buttonSelectHeadset:
                        buttonText = getString(R.string.text_select_headset);
                        break;
                    case R.id.buttonSelectMemory:
                        buttonText = getString(R.string.text_select_memory);
                        break;
                    case R.id.buttonSelectMonitor1:
                    case R.id.buttonSelectMonitor2:
                        buttonText = getString(R.string.text_select_monitor);
                        break;
                    case R.id.buttonSelectMotherboard:
                        buttonText = getString(R.string.text_select_motherboard);
                        break;
                    case R.id.buttonSelectMouseKeyboard1:
                    case R.id.buttonSelectMouseKeyboard2:
                        buttonText = getString(R.string.text_select_mouse_keyboard);
                        break;
                    case R.id.buttonSelectOpticalDrive:
                        buttonText = getString(R.string.text_select_optical_drive);
                        break;
                    case R.id.buttonSelectPSU:
                        buttonText = getString(R.string.text_select_psu);
                        break;
                    case R.id.buttonSelectSoundCard:
                        buttonText = getString(R.string.text_select_sound_card);
                        break;
                    case R.id.buttonSelectSpeaker:
                        buttonText = getString(R.string.text_select_speaker);
                        break;
                    case R.id.buttonSelectThermalPaste:
                        buttonText = getString(R.string.text_select_thermal_paste);
                        break;
                    case R.id.buttonSelectUpsStabilizer:
                        buttonText = getString(R.string.text_select_ups_stabilizer);
                        break;
                    case R.id.buttonSelectVGA:
                        buttonText = getString(R.string.text_select_vga);
                        break;
                }

                buttons[i].setText(buttonText);
            } else {
                // A filled slot shows its part label, and the count spinner below is set from the
                // part's count.
                buttons[i].setText(formatPartLabel(part));
                spinners[i].setSelection(part.count - 1);
            }
        }

        // Called once after all labels are set, so the title and the PSU figure match the loaded
        // build.
        updateTotals();
    }

    /**
     * Runs a two-step guide over the CPU family area and the socket area, using the
     * uk.co.deanwild.materialshowcaseview types. After that a TapTarget marks the toolbar's save
     * icon.
     */
    @SuppressWarnings("ConstantConditions")
    private void showGuide() {
        // A mostly opaque red: alpha 238 of 255, with red 229, green 57 and blue 53.
        int solidRed = Color.argb(238, 229, 57, 53);
        uk.co.deanwild.materialshowcaseview.e sequence = new
                uk.co.deanwild.materialshowcaseview.e(this)
                .a(new uk.co.deanwild.materialshowcaseview.f.a_2(this)
                        .a(((View) findViewById(R.id.groupCPU).getParent()))
                        .a()
                        .b(R.string.text_select_cpu)
                        .a(R.string.text_guide_select_cpu_desc)
                        .c(solidRed)
                        .c()
                        .b()
                        .d())
                .a(new uk.co.deanwild.materialshowcaseview.f.a_2(this)
                        .a(((View) findViewById(R.id.spinnerSocket).getParent()))
                        .a()
                        .b(R.string.text_select_socket)
                        .a(R.string.text_guide_select_socket_desc)
                        .c(solidRed)
                        .c()
                        .d());

        sequence.d = new uk.co.deanwild.materialshowcaseview.e.a_2() {
            // Counts calls to this callback, starting at 0, so the toolbar target is shown only on
            // the call made while it equals 1, which is the second call.
            private int stepCount;

            @Override
            public void a() {
                // After the second step, point at the save action in the toolbar
                if (stepCount == 1) {
                    final BuildPCActivity context = BuildPCActivity.this;
                    int screenWidth = ScreenUtils.getScreenSize(context).x;
                    int toolBarSize = getSupportActionBar().getHeight();
                    // On a 1080 px wide screen at 3 px per dp, 56 dp is 168 px, so iconStartX =
                    // 912. With a toolbar 168 px high, rectTop = 84, iconEndX = 1080, and the
                    // bounds are (912, 84, 1080, 252).
                    int iconStartX = screenWidth - (int) ScreenUtils.dpToPx(context, 56.0F);
                    int rectTop = toolBarSize / 2;
                    int iconEndX = (int) ScreenUtils.dpToPx(context, 56.0F) + iconStartX;
                    Rect rect = new Rect(iconStartX, rectTop, iconEndX, toolBarSize + rectTop);
                    TapTarget showcase = TapTarget.forBounds(rect,
                            getString(R.string.text_guide_save), getString(R.string.text_guide_save_desc));
                    showcase.transparentTarget(true);
                    showcase.outerCircleColor(R.color.main);
                    showcase.targetCircleColor(R.color.background);
                    showcase.dimColor(android.R.color.black);
                    TapTargetView.showFor(context, showcase);
                }
                stepCount++;
            }
        };

        sequence.a();
    }

    /**
     * Puts the formatted build.totalPrice() in the action bar title and the estimated watts in the
     * PSU text; for example, 450 is shown as "450 W".
     */
    private void updateTotals() {
        String totalPrice = PriceFormatter.format(build.totalPrice());
        actionBar.setTitle(totalPrice);
        recommendedPsuText.setText(String.format("%d W", PowerEstimator.estimateBuildWatts(build)));
    }

    /**
     * Always clears the memory and resets its label, whatever the memory's type, and returns true
     * only when a memory part was actually removed. updateTotals runs only in that case.
     */
    private boolean clearMemoryIfIncompatible() {
        memoryButton.setText(getString(R.string.text_select_memory));
        if (build.memory != null) {
            build.setMemory(null);
            updateTotals();
            return true;
        }
        return false;
    }

    /**
     * An empty build is never written, so an existing draft file is not overwritten by a blank
     * one.
     */
    private void autoSaveDraft() {
        if (!build.isEmpty()) {
            saveDraft();
        }
    }

    // Writes the current build to the draft file
    private boolean saveDraft() {
        // The old draft is deleted first, so the file only ever holds the build written now.
        try {
            File file = getDraftFile();
            IoUtils.deleteIfExists(file);
            ObjectOutputStream out = null;
            try {
                out = new ObjectOutputStream(new FileOutputStream(file));
                out.writeObject(build);
            } finally {
                // The stream is closed whether writeObject succeeded or threw, before the outer
                // catch runs.
                IoUtils.close(out);
            }
            Toast.makeText(this, R.string.message_draft_saved, Toast.LENGTH_SHORT).show();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // Reads the saved draft, or returns null if there is none
    final PCBuild loadDraft() {
        File file = getDraftFile();
        if (file.exists()) {
            try {
                // A read that throws IOException is treated the same as having no draft.
                return (PCBuild) IoUtils.readObject(file);
            } catch (IOException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * One fixed file, "draft", in the app's private files directory, shared by saving, loading,
     * the draft check and onBuildSaved.
     */
    private File getDraftFile() {
        return new File(getFilesDir(), "draft");
    }

    /**
     * Fixed slot order. refreshPartButtons indexes build.getSlots() by position in this array, so
     * a new slot must go in the same place in both.
     */
    private Button[] getPartButtons() {
        return new Button[]{cpuButton, motherboardButton, memoryButton, vgaButton, hddSsd1Button,
                hddSsd2Button, psuButton, caseButton, hsf1Button, hsf2Button, opticalDriveButton,
                monitor1Button, monitor2Button, mouseKeyboard1Button, mouseKeyboard2Button,
                caseFan1Button, caseFan2Button, speakerButton, upsStabilizerButton, headsetButton,
                soundCardButton, thermalPasteButton};
    }

    /**
     * Called by SaveBuildDialog with the name to use. The build gets the name and the current
     * time, goes back to the caller in the result intent along with the saveAs flag, and the
     * activity finishes.
     */
    @Override
    public void onBuildSaved(String name) {
        File draft = getDraftFile();
        // The draft is deleted because the build is now being handed back, so the draft would be
        // offered again for nothing.
        if (draft.exists()) {
            draft.delete();
        }
        build.name = name;
        build.dateMillis = System.currentTimeMillis();
        Intent intent = new Intent();
        intent.putExtra("build", build);
        intent.putExtra("saveas", saveAs);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Puts the part returned by a picker into the slot that belongs to the request code. Each code
     * is one that onClick used, so the two tables must match.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picker closed without a result intent leaves the build unchanged.
        if (data == null) return;

        // The part comes from the "result" extra; the label is built before the switch, from the
        // part's tag, name and price.
        Part part = (Part) data.getSerializableExtra("result");

        Button button;
        Spanned label = formatPartLabel(part);
        switch (requestCode) {
            case 1:
                // The count comes from the slot's spinner, so a count chosen before the part was
                // picked still applies. Position 2 gives count 3.
                part.count = cpuCountSpinner.getSelectedItemPosition() + 1;
                build.setCpu(part);
                button = cpuButton;
                break;
            case 2:
                part.count = motherboardCountSpinner.getSelectedItemPosition() + 1;
                // The motherboard goes through assignMemoryPart, so a board with a different DDR
                // type clears the chosen memory and shows the Snackbar.
                assignMemoryPart(part);
                button = motherboardButton;
                break;
            case 3:
                part.count = memoryCountSpinner.getSelectedItemPosition() + 1;
                build.setMemory(part);
                button = memoryButton;
                break;
            case 4:
                part.count = vgaCountSpinner.getSelectedItemPosition() + 1;
                build.setVga(part);
                button = vgaButton;
                break;
            case 6:
                part.count = psuCountSpinner.getSelectedItemPosition() + 1;
                build.setPsu(part);
                button = psuButton;
                break;
            case 7:
                part.count = caseCountSpinner.getSelectedItemPosition() + 1;
                build.setCasing(part);
                button = caseButton;
                break;
            case 9:
                part.count = opticalDriveCountSpinner.getSelectedItemPosition() + 1;
                build.setOpticalDrive(part);
                button = opticalDriveButton;
                break;
            case 11:
                part.count = mouseKeyboard1CountSpinner.getSelectedItemPosition() + 1;
                build.setMouseKeyboard1(part);
                button = mouseKeyboard1Button;
                break;
            case 12:
                part.count = mouseKeyboard2CountSpinner.getSelectedItemPosition() + 1;
                build.setMouseKeyboard2(part);
                button = mouseKeyboard2Button;
                break;
            case 13:
                part.count = caseFan1CountSpinner.getSelectedItemPosition() + 1;
                build.setCaseFan1(part);
                button = caseFan1Button;
                break;
            case 14:
                part.count = caseFan2CountSpinner.getSelectedItemPosition() + 1;
                build.setCaseFan2(part);
                button = caseFan2Button;
                break;
            case 15:
                part.count = speakerCountSpinner.getSelectedItemPosition() + 1;
                build.setSpeaker(part);
                button = speakerButton;
                break;
            case 16:
                part.count = upsStabilizerCountSpinner.getSelectedItemPosition() + 1;
                build.setUpsStabilizer(part);
                button = upsStabilizerButton;
                break;
            case 17:
                part.count = headsetCountSpinner.getSelectedItemPosition() + 1;
                build.setHeadset(part);
                button = headsetButton;
                break;
            case 18:
                part.count = soundCardCountSpinner.getSelectedItemPosition() + 1;
                build.setSoundCard(part);
                button = soundCardButton;
                break;
            case 21:
                part.count = thermalPasteCountSpinner.getSelectedItemPosition() + 1;
                build.setThermalPaste(part);
                button = thermalPasteButton;
                break;
            case 51:
                part.count = hddSsd1CountSpinner.getSelectedItemPosition() + 1;
                build.setHddSsd1(part);
                button = hddSsd1Button;
                break;
            case 52:
                part.count = hddSsd2CountSpinner.getSelectedItemPosition() + 1;
                build.setHddSsd2(part);
                button = hddSsd2Button;
                break;
            case 81:
                part.count = hsf1CountSpinner.getSelectedItemPosition() + 1;
                build.setHsf1(part);
                button = hsf1Button;
                break;
            case 82:
                part.count = hsf2CountSpinner.getSelectedItemPosition() + 1;
                build.setHsf2(part);
                button = hsf2Button;
                break;
            case 101:
                part.count = monitor1CountSpinner.getSelectedItemPosition() + 1;
                build.setMonitor1(part);
                button = monitor1Button;
                break;
            case 102:
                part.count = monitor2CountSpinner.getSelectedItemPosition() + 1;
                build.setMonitor2(part);
                button = monitor2Button;
                break;
            default:
                // An unknown request code returns before any label or total changes.
                return;
        }

        button.setText(label);
        updateTotals();
    }

    /**
     * Back on a new build writes the draft first, if the build is not empty; existing builds are
     * never saved as drafts.
     */
    @Override
    public void onBackPressed() {
        if (!fromExistingBuild) {
            autoSaveDraft();
        }
        super.onBackPressed();
    }

    /**
     * Maps the clicked select button to a part type and a request code, then starts the picker for
     * a result. Slots that come in pairs share a part type but get separate codes: 51/52, 81/82
     * and 101/102.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        PartType type = null;
        switch (viewId) {
            case R.id.buttonSelectCPU:
                type = PartType.CPU;
                break;
            case R.id.buttonSelectMotherboard:
                type = PartType.MOTHERBOARD;
                break;
            case R.id.buttonSelectVGA:
                type = PartType.VGA;
                break;
            case R.id.buttonSelectMemory:
                type = PartType.MEMORY;
                break;
            case R.id.buttonSelectHDDorSSD1:
            case R.id.buttonSelectHDDorSSD2:
                type = PartType.HDD_SSD;
                break;
            case R.id.buttonSelectPSU:
                type = PartType.PSU;
                break;
            case R.id.buttonSelectCase:
                type = PartType.CASE;
                break;
            case R.id.buttonSelectHSF1:
            case R.id.buttonSelectHSF2:
                type = PartType.HSF;
                break;
            case R.id.buttonSelectOpticalDrive:
                type = PartType.OPTICAL_DRIVE;
                break;
            case R.id.buttonSelectMonitor1:
            case R.id.buttonSelectMonitor2:
                type = PartType.MONITOR;
                break;
            case R.id.buttonSelectMouseKeyboard1:
            case R.id.buttonSelectMouseKeyboard2:
                type = PartType.MOUSE_KEYBOARD;
                break;
            case R.id.buttonSelectCaseFan1:
            case R.id.buttonSelectCaseFan2:
                type = PartType.CASE_FAN;
                break;
            case R.id.buttonSelectSpeaker:
                type = PartType.SPEAKER;
                break;
            case R.id.buttonSelectUpsStabilizer:
                type = PartType.UPS_STABILIZER;
                break;
            case R.id.buttonSelectHeadset:
                type = PartType.HEADSET;
                break;
            case R.id.buttonSelectSoundCard:
                type = PartType.SOUND_CARD;
                break;
            case R.id.buttonSelectThermalPaste:
                type = PartType.THERMAL_PASTE;
                break;
        }

        // A view that is not a select button is ignored before any intent is built.
        if (type == null) return;

        Intent intent;

        if (type == PartType.CPU || type == PartType.MOTHERBOARD) {
            CpuSocket socket = build.socket;
            intent = createPartIntent(type);
            // CPU and motherboard pickers also get the current socket, on top of the socket detail
            // that createPartIntent adds.
            intent.putExtra("socket", socket);
        } else {
            intent = createPartIntent(type);
        }

        // Each code here must appear in onActivityResult's switch; a code with no case there would
        // drop the picked part.
        int requestCode = -1;
        switch (viewId) {
            case R.id.buttonSelectCPU:
                requestCode = 1;
                break;
            case R.id.buttonSelectMotherboard:
                requestCode = 2;
                break;
            case R.id.buttonSelectMemory:
                requestCode = 3;
                break;
            case R.id.buttonSelectVGA:
                requestCode = 4;
                break;
            case R.id.buttonSelectHDDorSSD1:
                requestCode = 51;
                break;
            case R.id.buttonSelectHDDorSSD2:
                requestCode = 52;
                break;
            case R.id.buttonSelectPSU:
                requestCode = 6;
                break;
            case R.id.buttonSelectCase:
                requestCode = 7;
                break;
            case R.id.buttonSelectHSF1:
                requestCode = 81;
                break;
            case R.id.buttonSelectHSF2:
                requestCode = 82;
                break;
            case R.id.buttonSelectOpticalDrive:
                requestCode = 9;
                break;
            case R.id.buttonSelectMonitor1:
                requestCode = 101;
                break;
            case R.id.buttonSelectMonitor2:
                requestCode = 102;
                break;
            case R.id.buttonSelectMouseKeyboard1:
                requestCode = 11;
                break;
            case R.id.buttonSelectMouseKeyboard2:
                requestCode = 12;
                break;
            case R.id.buttonSelectCaseFan1:
                requestCode = 13;
                break;
            case R.id.buttonSelectCaseFan2:
                requestCode = 14;
                break;
            case R.id.buttonSelectSpeaker:
                requestCode = 15;
                break;
            case R.id.buttonSelectUpsStabilizer:
                requestCode = 16;
                break;
            case R.id.buttonSelectHeadset:
                requestCode = 17;
                break;
            case R.id.buttonSelectSoundCard:
                requestCode = 18;
                break;
            case R.id.buttonSelectThermalPaste:
                requestCode = 21;
                break;
        }

        startActivityForResult(intent, requestCode);
    }

    /**
     * Decides where the build comes from, sets up the screen and, for a new build with a draft
     * file, offers to load the draft. Saved instance state takes priority over a fresh build,
     * while fromExistingBuild is still taken only from the intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_build_pc);
        actionBar = getSupportActionBar();
        rootView = findViewById(R.id.coordinatorLayout);

        fromExistingBuild = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A "build" extra marks an existing build; the Save as item and the no-autosave rule
            // depend on this flag.
            build = (PCBuild) extras.get("build");
            if (build != null) {
                fromExistingBuild = true;
            }
        }

        boolean showDraft = false;
        if (savedInstanceState == null) {
            // A fresh build is made only on a first creation with no incoming build, and only then
            // is the draft file checked.
            if (build == null) {
                if (!fromExistingBuild) {
                    showDraft = getDraftFile().exists();
                }
                build = new PCBuild();
                build.name = getString(R.string.text_new_build);
                // Default CPU socket
                build.setSocket(CpuSocket.LGA_775);
            }
        } else {
            // After recreation the build saved in onSaveInstanceState replaces whatever came from
            // the intent, so unsaved edits survive.
            build = (PCBuild) savedInstanceState.get("build");
        }

        app = (MyApp) getApplication();
        app.refreshData();

        // Set before refreshFromBuild, so the socket listeners attached in initViews ignore events
        // until onResume.
        resumed = false;

        refreshFromBuild();

        // The prompt is shown only while the Snackbar is visible; ignoring it keeps the fresh
        // build and leaves the draft file in place.
        if (showDraft) {
            Snackbar.make(rootView, R.string.message_draft_found, Snackbar.LENGTH_LONG)
                    .setAction(R.string.text_load, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PCBuild draft = loadDraft();
                            if (draft != null) {
                                build = draft;
                                Snackbar.make(rootView, R.string.message_draft_loaded,
                                        Snackbar.LENGTH_SHORT).show();
                            }
                            // Runs even when the draft could not be read, which just redraws the
                            // current build.
                            refreshFromBuild();
                        }
                    }).show();
        }
    }

    /**
     * Save as is hidden for new builds, since a new build has nothing to save under another name.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_build_pc, menu);

        if (!fromExistingBuild) {
            MenuItem saveAs = menu.findItem(R.id.buttonSaveAs);
            saveAs.setVisible(false);
        }

        return true;
    }

    /**
     * Up navigation autosaves a new build like back does. Save and Save as share one dialog and
     * differ in the saveAs flag and the starting name.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!fromExistingBuild) {
                    autoSaveDraft();
                }
                return super.onOptionsItemSelected(item);
            case R.id.buttonSave:
                saveAs = false;
                if (saveDialog == null) {
                    saveDialog = new SaveBuildDialog();
                }
                // Save starts from the build's current name, while Save as below starts from an
                // empty name.
                saveDialog.buildName = build.name;
                // Shows the dialog only if it is not already attached and visible, so a quick
                // double tap cannot add it twice.
                if (!saveDialog.isAdded() || saveDialog.isHidden()) {
                    saveDialog.show(getSupportFragmentManager(), null);
                }
                return true;
            case R.id.buttonSaveAs:
                saveAs = true;
                if (saveDialog == null) {
                    saveDialog = new SaveBuildDialog();
                }
                saveDialog.buildName = "";
                if (!saveDialog.isAdded() || saveDialog.isHidden()) {
                    saveDialog.show(getSupportFragmentManager(), null);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * From here on the socket handlers act on user changes.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * Stores the whole build in the bundle, so onCreate can restore it after the activity is
     * recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("build", build);
    }

}
