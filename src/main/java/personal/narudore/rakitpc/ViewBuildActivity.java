/*
 * Shows one saved PC build: its part rows, total price, date and recommended PSU wattage. From
 * here the user can change a part, override a part's price, edit, share or delete the build. A
 * long press on a row records selectedPartName and selectedView. The change and price actions then
 * find the part by that row's index, so parts, nameViews and priceViews must stay in the same
 * order. Replacement parts return with request code 4 and whole-build edits with request code 2.
 * Each change is saved through the build repository, and only a successful save rebuilds the views
 * and sets RESULT_FIRST_USER with the build.
 */
package personal.narudore.rakitpc;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.MenuItemCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import personal.narudore.android.DialogHelper;
import personal.narudore.android.SearchLauncher;
import personal.narudore.rakitpc.db.BuildRepository;
import personal.narudore.rakitpc.pcbuilder.CpuSocket;
import personal.narudore.rakitpc.pcbuilder.PCBuild;
import personal.narudore.rakitpc.pcbuilder.Part;
import personal.narudore.rakitpc.pcbuilder.PartType;
import personal.narudore.rakitpc.pcbuilder.PowerEstimator;
import personal.narudore.util.PriceFormatter;

/**
 * Implements the dialog callbacks itself: EditPriceDialog reports a new price through
 * onPriceSaved, and DeleteBuildDialog reports confirmation through onConfirmed.
 */
public class ViewBuildActivity extends BaseBuildActivity implements View.OnCreateContextMenuListener, EditPriceDialog.PriceSaveListener, DeleteBuildDialog.DeleteConfirmListener {

    /**
     * Case-sensitive, with an optional space. It matches both "LGA1151V2" and "LGA 1151V2" in a
     * part name.
     */
    private final Pattern lga1151Pattern = Pattern.compile("LGA ?1151V2");
    private PCBuild build;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Set by onCreateContextMenu from the long-pressed row. The price dialog and applyPartChange
     * compare part names against it.
     */
    private String selectedPartName;
    /**
     * The name TextView of the long-pressed row. Rows are found by reference against nameViews.
     */
    private TextView selectedView;
    /**
     * DDR generation taken from the current motherboard name, such as "ddr4", or empty. It is
     * passed to the memory picker.
     */
    private String memoryType = "";
    /**
     * parts, nameViews and priceViews are filled together in displayParts, so index i of each
     * refers to the same row.
     */
    private List<Part> parts;
    private List<TextView> nameViews;
    private List<TextView> priceViews;
    private DeleteBuildDialog deleteDialog;
    private EditPriceDialog customizeDialog;
    private DialogHelper messageHelper;
    private BuildRepository repository;
    private MyApp app;
    private boolean firstStart = true;

    /**
     * Three lines: bold type label, part name, then unit price and count. Html.fromHtml turns each
     * <br/> into a newline, and onCreateContextMenu relies on that to read the name back from the
     * second line.
     */
    private Spanned getPartDescription(Part part) {
        return Html.fromHtml(String.format(
                "<b>%s</b><br/>%s<br/>%s x %s",
                getPartLabel(part.type), part.name, PriceFormatter.format(part.price), part.count
        ));
    }

    /**
     * Types not listed here get an empty label. The description then starts with an empty bold
     * line.
     */
    private String getPartLabel(PartType partType) {
        int tagLabelResId;
        switch (partType) {
            case CPU:
                tagLabelResId = R.string.tag_cpu;
                break;
            case MOTHERBOARD:
                tagLabelResId = R.string.tag_mobo;
                break;
            case MEMORY:
                tagLabelResId = R.string.tag_memory;
                break;
            case VGA:
                tagLabelResId = R.string.tag_vga;
                break;
            case HDD_SSD:
                tagLabelResId = R.string.tag_hdd_ssd;
                break;
            case PSU:
                tagLabelResId = R.string.tag_psu;
                break;
            case CASE:
                tagLabelResId = R.string.tag_case;
                break;
            case HSF:
                tagLabelResId = R.string.tag_hsf;
                break;
            case OPTICAL_DRIVE:
                tagLabelResId = R.string.tag_optical_drive;
                break;
            case MONITOR:
                tagLabelResId = R.string.tag_monitor;
                break;
            case MOUSE_KEYBOARD:
                tagLabelResId = R.string.tag_mouse_keyboard;
                break;
            case CASE_FAN:
                tagLabelResId = R.string.tag_case_fan;
                break;
            case SPEAKER:
                tagLabelResId = R.string.tag_speaker;
                break;
            case HEADSET:
                tagLabelResId = R.string.tag_headset;
                break;
            case UPS_STABILIZER:
                tagLabelResId = R.string.tag_ups_stabilizer;
                break;
            case SOUND_CARD:
                tagLabelResId = R.string.tag_sound_card;
                break;
            case THERMAL_PASTE:
                tagLabelResId = R.string.tag_thermal_paste;
                break;
            default:
                return "";
        }
       return getString(tagLabelResId);
    }

    /**
     * Replaces the three parallel lists, so views from an earlier call are no longer reachable by
     * index. The caller must remove old rows first, as refreshViews does.
     */
    private void displayParts(ViewGroup layoutPart) {
        LayoutInflater inflater = getLayoutInflater();
        parts = build.getParts();
        nameViews = new ArrayList<>(parts.size());
        priceViews = new ArrayList<>(parts.size());
        for (Part part : parts) {
            // Inflating with attachToRoot false returns the row itself, so it can be set up before
            // addView. Each row gets this activity as its context-menu listener.
            View partRow = inflater.inflate(R.layout.list_item_build_part, layoutPart, false);
            partRow.setOnCreateContextMenuListener(this);
            TextView textName = partRow.findViewById(R.id.textName);
            textName.setText(getPartDescription(part));
            nameViews.add(textName);
            TextView textPrice = partRow.findViewById(R.id.textPrice);
            textPrice.setText(PriceFormatter.format(part.subtotal()));
            priceViews.add(textPrice);
            layoutPart.addView(partRow);
        }
    }

    /**
     * Chooses the picker screen for a part type and adds the filters it needs. Every intent
     * carries the type as "part". For CPU and motherboard the caller also adds the current
     * "socket".
     */
    private Intent createPartIntent(PartType partType) {
        Intent intent;
        switch (partType) {
            case CASE_FAN:
                intent = new Intent(this, SelectCaseFanActivity.class);
                break;
            case PSU:
                intent = new Intent(this, SelectPsuActivity.class);
                // The picker gets the build's estimated wattage as a lower bound.
                int minWattage = PowerEstimator.estimateBuildWatts(build);
                intent.putExtra("minWattage", minWattage);
                break;
            case CPU:
            case MOTHERBOARD:
                intent = new Intent(this, SelectSocketPartActivity.class);
                // The socket detail comes from the other half of the CPU/motherboard pair; see
                // getSocketDetail.
                String socketDetail = getSocketDetail(partType);
                intent.putExtra("socketDetail", socketDetail);
                break;
            case HDD_SSD:
                intent = new Intent(this, SelectHDDorSSDActivity.class);
                break;
            case MEMORY:
                intent = new Intent(this, SelectMemoryActivity.class);
                // An empty memoryType is still sent when the motherboard name has no DDR marker.
                intent.putExtra("ddr", memoryType);
                break;
            default:
                intent = new Intent(this, SelectPartActivity.class);
                break;
        }
        intent.putExtra("part", partType);
        return intent;
    }

    /**
     * Puts part into the build slot matching its type and returns a label for the snackbar. Types
     * with two slots pick the slot by name: slot 1 if its current part's name equals
     * selectedPartName, otherwise slot 2. This holds even when slot 2 is empty, so a missing
     * selection always lands in slot 2.
     */
    private String applyPartChange(Part part) {
        Part partToBeChanged = null;
        String changedLabel = null;
        switch (part.type) {
            case CASE_FAN:
                if (build.caseFan1 != null && build.caseFan1.name.equals(selectedPartName)) {
                    partToBeChanged = build.caseFan1;
                    build.setCaseFan1(part);
                } else {
                    partToBeChanged = build.caseFan2;
                    build.setCaseFan2(part);
                }
                break;
            case MOUSE_KEYBOARD:
                if (build.mouseKeyboard1 != null && build.mouseKeyboard1.name.equals(selectedPartName)) {
                    partToBeChanged = build.mouseKeyboard1;
                    build.setMouseKeyboard1(part);
                } else {
                    partToBeChanged = build.mouseKeyboard2;
                    build.setMouseKeyboard2(part);
                }
                changedLabel = "Mouse/Keyboard";
                break;
            case MONITOR:
                if (build.monitor1 != null && build.monitor1.name.equals(selectedPartName)) {
                    partToBeChanged = build.monitor1;
                    build.setMonitor1(part);
                } else {
                    partToBeChanged = build.monitor2;
                    build.setMonitor2(part);
                }
                changedLabel = "Monitor";
                break;
            case HDD_SSD:
                if (build.hddSsd1 != null && build.hddSsd1.name.equals(selectedPartName)) {
                    partToBeChanged = build.hddSsd1;
                    build.setHddSsd1(part);
                } else {
                    partToBeChanged = build.hddSsd2;
                    build.setHddSsd2(part);
                }
                changedLabel = "HDD/SSD";
                break;
            case HSF:
                if (build.hsf1 != null && build.hsf1.name.equals(selectedPartName)) {
                    partToBeChanged = build.hsf1;
                    build.setHsf1(part);
                } else {
                    partToBeChanged = build.hsf2;
                    build.setHsf2(part);
                }
                changedLabel = "HSF";
                break;
            case CPU:
                partToBeChanged = build.cpu;
                build.setCpu(part);
                break;
            case MOTHERBOARD:
                partToBeChanged = build.motherboard;
                build.setMotherboard(part);
                break;
            case MEMORY:
                partToBeChanged = build.memory;
                build.setMemory(part);
                break;
            case VGA:
                partToBeChanged = build.vga;
                build.setVga(part);
                break;
            case PSU:
                partToBeChanged = build.psu;
                build.setPsu(part);
                break;
            case CASE:
                partToBeChanged = build.casing;
                build.setCasing(part);
                break;
            case OPTICAL_DRIVE:
                partToBeChanged = build.opticalDrive;
                build.setOpticalDrive(part);
                break;
            case SPEAKER:
                partToBeChanged = build.speaker;
                build.setSpeaker(part);
                break;
            case HEADSET:
                partToBeChanged = build.headset;
                build.setHeadset(part);
                break;
            case UPS_STABILIZER:
                partToBeChanged = build.upsStabilizer;
                build.setUpsStabilizer(part);
                break;
            case SOUND_CARD:
                partToBeChanged = build.soundCard;
                build.setSoundCard(part);
                break;
            case THERMAL_PASTE:
                partToBeChanged = build.thermalPaste;
                build.setThermalPaste(part);
                break;
        }
        // The new part takes over the quantity of the part it replaces, so picking a different
        // model keeps the count. When part is already in the slot, as from onPriceSaved, the count
        // stays the same.
        if (partToBeChanged != null) {
            part.count = partToBeChanged.count;
        }
        // A label is derived from the type's string form. For example "OPTICAL_DRIVE" becomes
        // "optical drive" and then "Optical drive". CASE_FAN and all single-slot types take this
        // path.
        if (changedLabel == null) {
            String changedPart = part.type.toString().replace("_", " ").toLowerCase();
            changedLabel = String.valueOf(changedPart.charAt(0)).toUpperCase() + changedPart.substring(1);
        }
        return changedLabel;
    }

    /**
     * Redraws the whole screen from build. It is used after onCreate and after a saved change,
     * because a part change can alter the total, the wattage estimate and the row order.
     */
    private void refreshViews() {
        String title = build.name;
        String price = PriceFormatter.format(build.totalPrice());
        String recommendedPsu = String.format("%d W", PowerEstimator.estimateBuildWatts(build));

        TextView textTitle = findViewById(R.id.textTitle);
        textTitle.setText(title);
        TextView textDate = findViewById(R.id.textDate);
        textDate.setText(formatDate());
        TextView textPrice = findViewById(R.id.textTotalPrice);
        textPrice.setText(price);
        TextView textRecommendedPsu = findViewById(R.id.recommendedPsuText);
        textRecommendedPsu.setText(recommendedPsu);

        ViewGroup layoutPart = findViewById(R.id.groupPart);
        // Old rows must go before displayParts rebuilds the lists. Otherwise rows would be
        // duplicated and indexes would no longer line up.
        layoutPart.removeAllViews();
        displayParts(layoutPart);
    }

    /**
     * A dateMillis of zero or below gives an empty string. The share text then skips the date
     * line.
     */
    private String formatDate() {
        String date = "";
        long millis = build.dateMillis;
        if (millis > 0) {
            date = DateFormat.format("d MMMM yyyy", millis).toString();
        }
        return date;
    }

    /**
     * Finds the first DDR marker in a part name, lower-cased. Returns an empty string for a null
     * part or when no marker is found.
     */
    private static String extractDdr(Part part) {
        String ddr = "";
        if (part != null) {
            String partName = part.name.toLowerCase();
            // The marker must follow "(", a space or a comma. For example "8GB DDR4 2666" becomes
            // "8gb ddr4 2666", which matches " ddr4" and gives "ddr4". A name that starts with
            // "DDR4" has no preceding character and gives "".
            Pattern pattern = Pattern.compile("[( ,](ddr[1-9]?)");
            Matcher matcher = pattern.matcher(partName);
            if (matcher.find()) ddr = matcher.group(1);
        }
        return ddr;
    }

    /**
     * Describes the socket filter for a CPU or motherboard picker from the other part already in
     * the build. If that part is not LGA_1151, or is missing, the result is "ALL". If it is
     * LGA_1151, the result is "LGA1151-V2" when its name matches lga1151Pattern, otherwise null.
     */
    private String getSocketDetail(PartType partType) {
        String socketDetail;
        Part cpu = build.cpu;
        Part board = build.motherboard;
        if (partType == PartType.CPU) {
            if (board != null && board.socket == CpuSocket.LGA_1151) {
                // For example, a motherboard named "... LGA 1151V2 ..." gives "LGA1151-V2" for the
                // CPU picker.
                Matcher matcher = lga1151Pattern.matcher(board.name);
                if (matcher.find()) {
                    socketDetail = "LGA1151-V2";
                } else {
                    socketDetail = null;
                }
            } else {
                socketDetail = "ALL";
            }
        } else {
            if (cpu != null && cpu.socket == CpuSocket.LGA_1151) {
                Matcher matcher = lga1151Pattern.matcher(cpu.name);
                if (matcher.find()) {
                    socketDetail = "LGA1151-V2";
                } else {
                    socketDetail = null;
                }
            } else {
                socketDetail = "ALL";
            }
        }
        return socketDetail;
    }

    /**
     * Returns the part whose name view is selectedView, or null if no row matches. It indexes a
     * fresh build.getParts(), so it relies on that list having the same order as when the rows
     * were built.
     */
    private Part findSelectedPart() {
        Part selectedPart = null;
        List<Part> parts = build.getParts();
        int index = 0;
        for (TextView nameView : nameViews) {
            if (nameView == selectedView) {
                selectedPart = parts.get(index);
                break;
            }
            index++;
        }
        return selectedPart;
    }

    /**
     * Called after a motherboard may have changed, so that the next memory picker filters by the
     * new board.
     */
    private void updateMemoryType() {
        memoryType = extractDdr(build.motherboard);
    }

    /**
     * show a warning if selected memory and motherboard mismatch
     */
    private void checkMemoryCompatibility() {
        if (!isMemoryCompatible()) {
            messageHelper.showMessage(getString(R.string.memory_motherboard_not_compatible));
        }
    }

    /**
     * Mismatch is reported only when both names carry a marker and the markers differ. For
     * example, "ddr4" board with "ddr3" memory gives false; a board with no marker gives true.
     */
    private boolean isMemoryCompatible() {
        String motherboardDdr = extractDdr(build.motherboard);
        String ddr = extractDdr(build.memory);
        return motherboardDdr.isEmpty() || ddr.isEmpty() || motherboardDdr.equals(ddr);
    }

    /**
     * Result code 2 with an empty intent. Like any setResult call, it replaces the result set
     * before it.
     */
    private void setEditedResult() {
        Intent intent = new Intent();
        setResult(2, intent);
    }

    /**
     * RESULT_OK carries the current build back, and the screen closes.
     */
    @Override
    public final void onConfirmed() {
        Intent intent = new Intent();
        intent.putExtra("build", build);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onPriceSaved(String partName, long price) {
        // The dialog reports the name it was opened for. A price is applied only if that is still
        // the selected row.
        if (partName.equals(selectedPartName)) {
            int index = 0;
            for (TextView nameView : nameViews) {
                if (nameView == selectedView) {
                    Part part = parts.get(index);
                    part.price = price;
                    part.customized = true;
                    // The part is the object already in the build, so the price is already set.
                    // This call supplies the snackbar label.
                    String changedPart = applyPartChange(part);

                    String msgSuffix;
                    boolean success;
                    // The build is saved first. Whatever the outcome, the user gets a message and
                    // an ad event is counted.
                    if (repository.updateBuild(build)) {
                        success = true;
                        msgSuffix = getString(R.string.text_edit_success_suffix);
                    } else {
                        success = false;
                        msgSuffix = getString(R.string.text_edit_failed_suffix);
                    }
                    String message = changedPart + " " + msgSuffix;
                    Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
                    app.countAdEvent();

                    // Views, total and share text only change once the repository update succeeds.
                    // RESULT_FIRST_USER then carries the edited build.
                    if (success) {
                        nameViews.get(index).setText(getPartDescription(part));
                        priceViews.get(index).setText(PriceFormatter.format(part.subtotal()));
                        String totalPrice = PriceFormatter.format(build.totalPrice());
                        TextView textPrice = findViewById(R.id.textTotalPrice);
                        textPrice.setText(totalPrice);
                        // This causes onCreateOptionsMenu to run again, so the share text picks up
                        // the new price and its asterisk.
                        invalidateOptionsMenu();

                        Intent result = new Intent();
                        result.putExtra("build", build);
                        setResult(RESULT_FIRST_USER, result);
                    }
                    break;
                }
                index++;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pickers and the edit screen that close without result data change nothing.
        if (data == null)
            return;

        int msgSubjectResId = R.string.text_edit_success_suffix;
        boolean success = false;
        switch (requestCode) {
            case 2:
                // The edit screen returns a whole build, which replaces the one shown here before
                // anything else is checked.
                PCBuild build = (PCBuild) data.getExtras().get("build");
                this.build = build;
                // With the saveas flag, this screen saves nothing. It passes the returned build to
                // its caller with result code 3 and closes.
                boolean moveOut = data.getBooleanExtra("saveas", false);
                if (moveOut) {
                    Intent result = new Intent();
                    result.putExtra("build", build);
                    setResult(3, result);
                    finish();
                    break;
                }

                if (repository.updateBuild(build)) {
                    success = true;
                } else {
                    msgSubjectResId = R.string.text_edit_failed_suffix;
                }
                String buildMessage = getString(R.string.text_build_detail) + " " + getString(msgSubjectResId);
                Snackbar.make(coordinatorLayout, buildMessage, Snackbar.LENGTH_LONG).show();
                break;
            case 4:
                Bundle extra = data.getExtras();
                Part part = (Part) extra.get("result");
                // A part change stamps the build with the current time, so the date shown and
                // shared moves forward.
                this.build.dateMillis = System.currentTimeMillis();
                // selectedPartName still holds the row that started the change, which decides the
                // slot for two-slot types.
                String changedPart = applyPartChange(part);

                if (repository.updateBuild(this.build)) {
                    success = true;
                } else {
                    msgSubjectResId = R.string.text_edit_failed_suffix;
                }
                String msgSuffix = getString(msgSubjectResId);
                String message = changedPart + " " + msgSuffix;

                Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
                app.countAdEvent();
                break;
            default:
        }
        // Runs only after a saved change. The warning uses the new parts, memoryType follows the
        // new motherboard, and all rows are rebuilt because the row set may have changed.
        if (success) {
            checkMemoryCompatibility();
            updateMemoryType();
            refreshViews();
            invalidateOptionsMenu();

            Intent result = new Intent();
            result.putExtra("build", this.build);
            setResult(RESULT_FIRST_USER, result);
        }
    }

    /**
     * Every handled item ends with countAdEvent; unhandled ones go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.buttonCopyName:
                // The copied text is the name parsed from the row's second line.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(ClipData.newPlainText("part", selectedPartName));
                Snackbar.make(coordinatorLayout, R.string.text_part_name_copied, Snackbar.LENGTH_LONG).show();
                break;
            case R.id.buttonGoogleIt:
                SearchLauncher.searchWeb(this, selectedPartName);
                // Leaving for a web or image search sets result code 2.
                setEditedResult();
                break;
            case R.id.buttonGoogleItImage:
                SearchLauncher.searchImages(this, selectedPartName);
                setEditedResult();
                break;
            case R.id.buttonChange:
                Part part = findSelectedPart();
                Intent intent;
                if (part != null) {
                    PartType partType = part.type;
                    // CPU and motherboard pickers also get the socket of the part being replaced.
                    if (partType == PartType.CPU || partType == PartType.MOTHERBOARD) {
                        CpuSocket partSocket = part.socket;
                        intent = createPartIntent(partType);
                        intent.putExtra("socket", partSocket);
                    } else {
                        intent = createPartIntent(partType);
                    }
                    // Request code 4 routes the chosen part to applyPartChange in
                    // onActivityResult.
                    startActivityForResult(intent, 4);
                }
                break;
            case R.id.buttonCustomizePrice:
                // One dialog instance is reused. Its name and price are refreshed before each
                // showing.
                if (customizeDialog == null) {
                    customizeDialog = new EditPriceDialog();
                }
                part = findSelectedPart();
                customizeDialog.partName = part.name;
                customizeDialog.price = part.price;
                // Showing the dialog only when it is not added, or is hidden, avoids adding the
                // same fragment twice.
                if (!customizeDialog.isAdded() || customizeDialog.isHidden()) {
                    customizeDialog.show(getSupportFragmentManager(), null);
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        app.countAdEvent();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_build);

        app = (MyApp) getApplication();
        repository = app.buildRepository;
        // The build is read from the "build" extra, or after a recreation from the saved state,
        // which holds the edits made since.
        build = (PCBuild) (savedInstanceState == null ? getIntent().getExtras() : savedInstanceState).get("build");
        // memoryType must be set from the loaded build before any memory picker opens.
        updateMemoryType();

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        refreshViews();
        if (savedInstanceState != null) {
            // The part row that an open price dialog belongs to is selected again.
            selectedPartName = savedInstanceState.getString("selectedPartName");
            int selectedIndex = savedInstanceState.getInt("selectedIndex");
            // onSaveInstanceState stores -1 when selectedView is not among the rows, so no row is
            // selected again.
            if (selectedIndex >= 0) selectedView = nameViews.get(selectedIndex);
        }

        // Premium users get no ad request, and the ad view is removed from the layout.
        if (!app.isPremium()) {
            ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
        } else {
            findViewById(R.id.adView).setVisibility(View.GONE);
        }

        messageHelper = new DialogHelper(this);
        // RESULT_CANCELED stays the default until an edit, search, share or delete replaces it.
        // After a recreation RESULT_FIRST_USER carries the restored build, which may hold edits.
        if (savedInstanceState == null) setResult(RESULT_CANCELED, new Intent());
        else setResult(RESULT_FIRST_USER, new Intent().putExtra("build", build));
        app.countAdEvent();

        // check for compatibility
        checkMemoryCompatibility();
    }

    /**
     * Each part row registers this activity, so v is the pressed row and its textName gives the
     * selection.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        TextView textName = v.findViewById(R.id.textName);
        selectedPartName = textName.getText().toString();
        selectedView = textName;

        // the second line of the part description holds the part name
        selectedPartName = selectedPartName.split("\n")[1];
        menu.setHeaderTitle(selectedPartName);

        getMenuInflater().inflate(R.menu.context_menu_view_build, menu);
    }

    /**
     * Builds the share text each time the menu is created: name, optional date, one bullet per
     * part, an optional note, the total and a store link. For example, a part with count 2 and a
     * custom price reads "• Type: 2x Name @ price*, subtotal".
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_build, menu);
        MenuItem menuItem = menu.findItem(R.id.buttonShare);
        ShareActionProvider shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItem);

        StringBuilder sb = new StringBuilder();
        sb.append(build.name);
        if (build.dateMillis > 0) {
            sb.append("\n");
            sb.append(formatDate());
        }
        sb.append("\n");
        final String bullet = "\n• ";

        // The custom-price note is added once at the end if any part is marked customized.
        boolean customizedPrice = false;
        for (Part part : build.getParts()) {
            String partType;
            switch (part.type) {
                case CPU:
                    partType = getString(R.string.text_cpu);
                    break;
                case MOTHERBOARD:
                    partType = getString(R.string.text_motherboard);
                    break;
                case MEMORY:
                    partType = getString(R.string.text_memory);
                    break;
                case VGA:
                    partType = getString(R.string.text_vga);
                    break;
                case PSU:
                    partType = getString(R.string.text_psu);
                    break;
                case HDD_SSD:
                    partType = getString(R.string.text_hdd_ssd);
                    break;
                case CASE:
                    partType = getString(R.string.text_case);
                    break;
                case HSF:
                    partType = getString(R.string.text_hsf);
                    break;
                case OPTICAL_DRIVE:
                    partType = getString(R.string.text_optical_drive);
                    break;
                case MONITOR:
                    partType = getString(R.string.text_monitor);
                    break;
                case MOUSE_KEYBOARD:
                    partType = getString(R.string.text_mouse_keyboard);
                    break;
                case CASE_FAN:
                    partType = getString(R.string.text_case_fan);
                    break;
                case SPEAKER:
                    partType = getString(R.string.text_speaker);
                    break;
                case HEADSET:
                    partType = getString(R.string.text_headset);
                    break;
                case UPS_STABILIZER:
                    partType = getString(R.string.text_ups_stabilizer);
                    break;
                case SOUND_CARD:
                    partType = getString(R.string.text_sound_card);
                    break;
                case THERMAL_PASTE:
                    partType = getString(R.string.text_thermal_paste);
                    break;
                default:
                    partType = "";
            }
            sb.append(bullet);
            sb.append(partType);
            sb.append(": ");

            int partCount = part.count;
            // Quantity and subtotal are shown only above one, so single parts show just the unit
            // price.
            final boolean showQuantity = partCount > 1;
            if (showQuantity) {
                sb.append(partCount);
                sb.append("x ");
            }
            sb.append(part.name);
            sb.append(" @ ");
            sb.append(PriceFormatter.format(part.price));
            if (part.customized) {
                sb.append('*');
                customizedPrice = true;
            }

            if (showQuantity) {
                sb.append(", ");
                sb.append(PriceFormatter.format(part.subtotal()));
            }
        }
        if (customizedPrice) {
            sb.append("\n");
            sb.append(getString(R.string.note_custom_price));
        }
        sb.append("\n\nTotal ").append(PriceFormatter.format(build.totalPrice()));
        sb.append("\n\n")
                        .append(getString(R.string.text_shared_from))
                        .append("\nhttps://play.google.com/store/apps/details?id=")
                        .append("personal.example.rakitpc");
        String shareText = sb.toString();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setType("text/plain");
        shareProvider.setShareIntent(intent);
        // Choosing a share target sets result code 2 and counts an ad event. Returning false
        // leaves the share launch unchanged.
        shareProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
            @Override
            public final boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                setEditedResult();
                app.countAdEvent();
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            // Request code 2 routes the edited build back to onActivityResult.
            case R.id.buttonEdit:
                intent = new Intent(this, BuildPCActivity.class);
                intent.putExtra("build", build);
                startActivityForResult(intent, 2);
                return true;
            case R.id.buttonDelete:
                // The delete dialog is created once and reused. Confirmation arrives in
                // onConfirmed.
                if (deleteDialog == null) {
                    deleteDialog = new DeleteBuildDialog();
                }
                deleteDialog.show(getSupportFragmentManager(), null);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The build is saved with any edits so onCreate can restore it. selectedIndex is the row
     * position, or -1 when there is no selection.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("build", build);
        outState.putString("selectedPartName", selectedPartName);
        outState.putInt("selectedIndex", nameViews.indexOf(selectedView));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (firstStart) {
            firstStart = false;
        }
    }
}
