/*
 * Runs the main screen: it lists the stored PC builds from BuildRepository in a RecyclerView
 * through BuildListAdapter, and handles adding, opening, swipe-deleting, sorting and filtering
 * them. It imports and exports builds as serialized lists. Before Android R this goes through a
 * fixed folder on external storage, and from R on it goes through the system document picker.
 * After catalog data changes, it refreshes the part names and prices of saved builds. Long tasks
 * run as RxJava observables that lock orientation, show DialogHelper progress and set the
 * "externalImport" preference to false until they end. Other "prefs" keys hold the update-check
 * state, the data version and the first-launch guide flag, and non-premium users get interstitial
 * ads.
 */
package personal.narudore.rakitpc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import personal.narudore.android.ChoiceDialogFragment;
import personal.narudore.android.ConfirmDialogFragment;
import personal.narudore.android.DialogHelper;
import personal.narudore.android.ItemCallback;
import personal.narudore.android.ListSerializer;
import personal.narudore.android.PermissionHelper;
import personal.narudore.android.ScreenUtils;
import personal.narudore.android.SearchLauncher;
import personal.narudore.rakitpc.db.BuildRepository;
import personal.narudore.rakitpc.pcbuilder.PCBuild;
import personal.narudore.rakitpc.pcbuilder.Part;
import personal.narudore.rakitpc.pcbuilder.PartType;
import personal.narudore.rakitpc.pcbuilder.Product;
import personal.narudore.rakitpc.provider.PartDataSource;
import personal.narudore.rakitpc.provider.UpToDateException;

import rx.Observable;
import rx.Subscriber;

/**
 * Implements the dialog listener interfaces so the confirm, choice, premium and update dialogs
 * call back here. Confirm and cancel callbacks are told apart by the tag the dialog was shown
 * with.
 */
public class MainActivity extends AppCompatActivity implements ConfirmDialogFragment.CancelListener,
        ConfirmDialogFragment.ConfirmListener,
        ChoiceDialogFragment.ChoiceListener,
        PremiumDialog.PremiumPurchaseListener,
        UpdateDialog.OnUpdateListener {
    /**
     * Shows progress, messages and alerts. runWithCancelDialog reads and replaces its
     * progressDialog field directly, and creates one only while that field is null.
     */
    DialogHelper progressHelper;
    /**
     * Taken from the application in onCreate. loadAll feeds the list, and save, update and delete
     * calls here keep the database in step with the adapter.
     */
    private BuildRepository repository;
    /**
     * Holds allBuilds, the displayedBuilds subset shown after filtering, and pendingRemoval for
     * swiped builds awaiting their snackbar. Code here edits these lists directly, so every change
     * must be followed by a notify call on the main thread.
     */
    private BuildListAdapter adapter;
    private MenuItem deleteUpdateItem;
    /**
     * The dialog fields below are created on first use and reused for every later show.
     */
    private DialogFragment updateDialog;
    private DialogFragment donateDialog;
    private DialogFragment aboutDialog;
    /**
     * File written by the last pre-R export. CONFIRM_SEND_BACKUP shares it, and
     * onSaveInstanceState keeps it across activity recreation so the share still works after a
     * rotation.
     */
    private File backupFile;
    private AlertDialog deleteUpdateDialog;
    private ConfirmDialogFragment backupDialog;
    private ConfirmDialogFragment notifyUpdateDialog;
    private ChoiceDialogFragment importDialog;
    /**
     * Set up in onCreate. A new ad is requested after each close, and again two seconds after a
     * failed load.
     */
    private InterstitialAd interstitialAd;
    /**
     * The stop-update question shown when update progress is cancelled. It is nulled on every
     * dismissal so the update subscriber can close it if the update ends first.
     */
    private AlertDialog cancelDialog;
    /**
     * Comparators for the sort menu items, each built the first time its item is picked and reused
     * after that.
     */
    private Comparator<PCBuild> dateDescComparator;
    private Comparator<PCBuild> dateAscComparator;
    private Comparator<PCBuild> priceAscComparator;
    private Comparator<PCBuild> priceDescComparator;
    private Comparator<PCBuild> nameAscComparator;
    private Comparator<PCBuild> nameDescComparator;
    /**
     * Returns the catalog products a part can be matched against. CPU and motherboard options are
     * narrowed to the part's socket, while every other type gets the full list for its type.
     */
    private List<Product> getPartOptions(Part part) {
        PartDataSource dataSource = app.partDataSource;
        switch (part.type) {
            case CPU:
            case MOTHERBOARD:
                return dataSource.getPartsForSocket(part.type, part.socket);
            default:
                return dataSource.getParts(part.type);
        }
    }
    /**
     * Opens a content URI from the picker or a VIEW intent and passes the stream on to
     * importBuilds. If the URI cannot be opened, the user sees only the import-failed message.
     */
    private void importFromUri(Uri importUri) {
        ContentResolver contentResolver = getContentResolver();
        try {
            InputStream inputStream = contentResolver.openInputStream(importUri);
            importBuilds(inputStream);
        } catch (FileNotFoundException e) {
            progressHelper.showMessage(getString(R.string.message_import_builds_failed));
        }
    }
    /**
     * Application object set in onCreate. It supplies the repository, part data source,
     * preferences, premium state and ad counter, so it must be assigned before any method that
     * reads it.
     */
    MyApp app;
    /**
     * Reads a serialized build list from the stream and inserts every build as a new row. It then
     * reloads the list and refreshes part names and prices against the current catalog. The work
     * runs on the IO scheduler while orientation is locked and progress is shown, and completion
     * or failure is reported on the main thread.
     */
    private void importBuilds(final InputStream inputStream) {
        ScreenUtils.lockOrientation(this);
        progressHelper.showProgressWithMessage(R.string.text_importing_builds);
        setExternalImport(false);
        Observable<Boolean> importObservable = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> sub) {
                List<PCBuild> builds = null;
                try {
                    // A read failure throws IOException, which goes to onError. A list with no
                    // builds skips all writing and still completes.
                    builds = ListSerializer.readList(inputStream);
                    if (builds.size() > 0) {
                        // set once at least one build was inserted
                        boolean success = false;
                        // Each build is inserted as a new row, and the id returned by insert
                        // replaces the build's id. Insert returns -1 for a row that failed. For
                        // example, returns of 7, -1 and 8 give those three ids and set success at
                        // the first row.
                        SQLiteDatabase db = repository.dbHelper.getWritableDatabase();
                        for (PCBuild build : builds) {
                            build.id = db.insert("build", null, BuildRepository.toContentValues(build));
                            if (!success && build.id != -1) success = true;
                        }
                        if(success) {
                            // The adapter is rebuilt from the repository so the list holds the
                            // imported rows with their new ids, and any pending swipe-deletions
                            // are forgotten. Its lists are changed on the main thread, which
                            // draws them, ahead of the updateBuild calls below.
                            final List<PCBuild> storedBuilds = repository.loadAll();
                            adapter.recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.displayedBuilds.clear();
                                    adapter.allBuilds.clear();
                                    adapter.pendingRemoval.clear();
                                    adapter.allBuilds.addAll(storedBuilds);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            final int lastIndex = builds.size() - 1;
                            if (lastIndex < 0) return;
                            // Gathers every build's slots so the refresh below walks one slot
                            // index across all builds at a time. The slot count is taken from the
                            // first build.
                            Part[][] importPartsList = new Part[builds.size()][];
                            for (int i = 0; i < builds.size(); ++i)
                                importPartsList[i] = builds.get(i).getSlots();
                            // For slot j, the outer i loop stops at the first build with a part in
                            // that slot. The inner loop then carries i on to the last build, so
                            // each slot column is scanned in a single pass.
                            for (int j = 0; j < importPartsList[0].length; j++) {
                                List<Product> options = null;
                                for (int i = 0; i <= lastIndex; i++) {
                                    Part part = importPartsList[i][j];
                                    if (part == null) continue;
                                    // For types other than CPU and motherboard, the option list is
                                    // fetched once per column from the first part found and reused
                                    // for the rest of the column. Socket-dependent types fetch
                                    // their list for each part.
                                    if (part.type != PartType.CPU && part.type != PartType.MOTHERBOARD)
                                        options = getPartOptions(part);
                                    for (; i <= lastIndex; i++) {
                                        part = importPartsList[i][j];
                                        // Customized parts keep their own name and price.
                                        if (part != null && !part.customized) {
                                            if (part.type == PartType.CPU || part.type == PartType.MOTHERBOARD) {
                                                options = getPartOptions(part);
                                            }
                                            // Matching ignores case. On a hit the part takes the
                                            // catalog's spelling and price, so a stored "abc x1"
                                            // that matches option "ABC X1" becomes "ABC X1" at
                                            // that option's price. With no match the part stays as
                                            // it is.
                                            String name = part.name.toLowerCase();
                                            Product selectedProduct = null;
                                            for (Product option : options) {
                                                if (option.getName().toLowerCase().equals(name)) {
                                                    selectedProduct = option;
                                                    break;
                                                }
                                            }
                                            if (selectedProduct != null) {
                                                part.name = selectedProduct.getName();
                                                part.price = selectedProduct.getPrice();
                                            }
                                        }
                                    }
                                }
                            }
                            // Saves the refreshed builds. A list row is updated only when the
                            // repository reports that its row changed.
                            for (PCBuild build : builds) {
                                if (repository.updateBuild(build)) adapter.updateBuild(build);
                            }
                        }
                    }
                } catch (IOException e) {
                    sub.onError(e);
                    return;
                }
                // Also reached when the file held no builds, so an empty backup still shows the
                // success message.
                sub.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
        importObservable.subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                // Order matters here: the ad is attempted first, then progress is dismissed before
                // the success message appears.
                showAd();
                progressHelper.dismissProgress();
                progressHelper.showMessageThen(getString(R.string.message_import_builds_success), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                });
                // Orientation is unlocked right away and again when the message closes. Both this
                // path and the error path set the flag back to true.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                setExternalImport(true);
            }

            @Override
            public void onError(Throwable e) {
                progressHelper.dismissProgress();
                progressHelper.showMessageThen(getString(R.string.message_import_builds_failed), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                });
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                setExternalImport(true);
            }

            @Override
            public void onNext(Boolean aBoolean) {}
        });
    }
    /**
     * Shows the update progress dialog and ties its cancellation to a stop-or-continue question.
     * Choosing Stop unsubscribes the given subscriber, while Continue puts the progress dialog
     * back for the same subscriber.
     */
    private void runWithCancelDialog(final Subscriber subscriber) {
        final DialogHelper helper = this.progressHelper;
        final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A back press or outside touch on the progress lands here. The question cannot
                // itself be cancelled, so one of its two buttons must be chosen.
                cancelDialog = new AlertDialog.Builder(MainActivity.this)
                        .setMessage(R.string.text_confirm_stop_update)
                        .setPositiveButton(R.string.text_stop, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                cancelDialog = null;
                                // Once unsubscribed, the update subscriber gets no completion or
                                // error callback, so its dialogs never appear. Orientation, the
                                // flag and the ad count are restored here instead.
                                subscriber.unsubscribe();
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                setExternalImport(true);
                                app.countAdEvent();
                            }
                        })
                        .setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                cancelDialog = null;
                                // Continue: the progress field was already nulled by the cancel
                                // listener, so this call opens a fresh progress dialog.
                                runWithCancelDialog(subscriber);
                            }
                        })
                        .setCancelable(false)
                        .create();
                cancelDialog.show();
            }
        };
        // The progress dialog is indeterminate and cancellable. If one is already showing through
        // the helper, nothing new is created.
        if (helper.progressDialog == null) {
            helper.progressDialog = ProgressDialog.show(helper.context, null,
                    helper.context.getString(R.string.text_updating), true, true);
            helper.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cleared before the question is asked so that the Continue path can create a
                    // new dialog.
                    helper.progressDialog = null;
                    cancelListener.onCancel(dialog);
                }
            });
        }
    }
    /**
     * Stores the "externalImport" boolean in the "prefs" file using apply, which writes in the
     * background. Each import, export and update here sets it to false at the start and back to
     * true when it ends.
     */
    private void setExternalImport(boolean externalImport) {
        SharedPreferences prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("externalImport",externalImport).apply();
    }
    /**
     * Pre-R backup: writes all stored builds to a timestamped .rpcg file in the app folder on
     * external storage, then offers to share it. Builds are loaded on the calling thread, and an
     * empty list shows an alert and writes nothing.
     */
    private void exportBuilds() {
        ScreenUtils.lockOrientation(this);
        progressHelper.showProgressWithMessage(R.string.text_loading);
        final List<PCBuild> builds = repository.loadAll();
        if(!builds.isEmpty()) {
            setExternalImport(false);
            Observable<File> exportObservable = Observable.create(new Observable.OnSubscribe<File>() {
                @Override
                public void call(Subscriber<? super File> sub) {
                    try {
                        // A missing folder is created first. If it cannot be made, opening the
                        // stream below throws FileNotFoundException, which is an IOException, so
                        // it reaches onError.
                        File backupFile = getBackupFile(createBackupFileName());
                        File exportDir = backupFile.getParentFile();
                        if (exportDir != null && !exportDir.exists()) {
                            exportDir.mkdirs();
                        }
                        FileOutputStream outputStream = new FileOutputStream(backupFile);
                        ListSerializer.writeList(outputStream, builds);
                        // The file goes out through onNext before completion, so the field is set
                        // by the time onCompleted builds its message from it.
                        sub.onNext(backupFile);
                        sub.onCompleted();
                    } catch (IOException e) {
                        sub.onError(e);
                    }
                }
            }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
            exportObservable.subscribe(new Subscriber<File>() {
                @Override
                public void onCompleted() {
                    progressHelper.dismissProgress();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    setExternalImport(true);
                    String msg = String.format(getString(R.string.format_message_backup_success), backupFile.getAbsolutePath());
                    // The share offer is tagged CONFIRM_SEND_BACKUP, so agreeing to it leads to
                    // the share branch of onConfirmed.
                    new ConfirmDialogFragment.Builder()
                            .setTitle(getString(R.string.text_backup_success))
                            .setMessage(msg)
                            .setConfirmText(getString(R.string.text_send))
                            .setCancelText(getString(R.string.text_no))
                            .show(getSupportFragmentManager(),CONFIRM_SEND_BACKUP);
                }

                @Override
                public void onError(Throwable e) {
                    progressHelper.dismissProgress();
                    progressHelper.showMessageThen(getString(R.string.message_backup_failed), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    });
                    // On failure, orientation is unlocked only when the message is dismissed.
                    setExternalImport(true);
                }

                @Override
                public void onNext(File backupFile) {
                    MainActivity.this.backupFile = backupFile;
                }
            });
        } else {
            // An empty repository writes no file and leaves the "externalImport" flag untouched.
            progressHelper.dismissProgress();
            progressHelper.showAlertThen(getString(R.string.text_backup_failed), getString(R.string.message_backup_failed_empty_builds), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            });
        }
    }
    /**
     * Tags passed to ConfirmDialogFragment; onConfirmed and onCancelled switch on them.
     */
    private static final String CONFIRM_BACKUP_BUILDS = "backupBuilds";
    private static final String CONFIRM_NOTIFY_UPDATE = "notifyUpdate";
    private static final String CONFIRM_SEND_BACKUP = "sendBackup";
    /**
     * Bundle key for backupFile in the saved instance state.
     */
    private static final String KEY_BACKUP_FILE = "backupFile";
    /**
     * Request codes. The two PICK_FILE codes serve as activity request codes from R on and as
     * permission request codes before R, so onActivityResult and onRequestPermissionsResult both
     * switch on them.
     */
    private static final int REQUEST_BUILD_ADD = 1;
    private static final int REQUEST_BUILD_DETAIL = 2;
    private static final int REQUEST_BACKUP_PICK_FILE = 11;
    private static final int REQUEST_IMPORT_PICK_FILE = 12;
    /**
     * From Android R on, opens the system picker for an openable document, starting in the
     * Downloads collection of primary external storage. The chosen URI comes back to
     * onActivityResult under REQUEST_IMPORT_PICK_FILE.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    final void openFilePicker() {
        Uri downloadUri = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/rpcg");
        intent.setType("application/octet-stream");
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, downloadUri);
        startActivityForResult(intent, REQUEST_IMPORT_PICK_FILE);
    }
    /**
     * Builds a path under the external storage root, in a folder named after app_name with spaces
     * removed. A null or empty fileName returns the folder itself. For example, app name "My App"
     * with "a.rpcg" resolves to <root>/MyApp/a.rpcg.
     */
    private File getBackupFile(String fileName) {
        String dirName = getString(R.string.app_name).replace(" ","");
        String path;
        if(fileName == null || fileName.isEmpty()) {
            path = dirName;
        } else {
            path = dirName + File.separator + fileName;
        }
        return new File(Environment.getExternalStorageDirectory(), path);
    }
    /**
     * Pre-R import: lists the files in the backup folder and offers their names in a choice
     * dialog. onChoiceConfirmed later resolves the picked name back to a file in the same folder.
     */
    private void importFromStorage() {
        File backupDir = getBackupFile(null);
        File[] backups = backupDir.listFiles();
        if(backups != null && backups.length > 0) {
            if(importDialog == null) {
                importDialog = ChoiceDialogFragment.newInstance(getString(R.string.text_import_builds),getString(R.string.text_import),getString(R.string.text_cancel));
            }
            String[] backupFileNames = new String[backups.length];
            for(int i = 0; i < backups.length; ++i) {
                backupFileNames[i] = backups[i].getName();
            }
            // Backup names end in a yyyyMMdd_HHmmss stamp, and a later stamp compares greater as a
            // string. Reverse order therefore puts the newest backup first when the names share a
            // prefix.
            Arrays.sort(backupFileNames,Collections.<String>reverseOrder());
            importDialog.choices = backupFileNames;
            // Showing the dialog is posted to run after the current callback, which may be a
            // permission result.
            Handler handler =  new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    importDialog.show(getSupportFragmentManager(), null);
                }
            });
        } else {
            // listFiles returns null when the folder is missing or unreadable. That case, like an
            // empty folder, shows the folder path in a failure alert.
            String msg = String.format(getString(R.string.message_backup_not_found),backupDir.getAbsolutePath());
            progressHelper.showAlert(getString(R.string.text_import_failed),msg);
        }
    }
    /**
     * Builds an observable that refreshes every stored build's non-customized parts against the
     * current catalog, then saves them. No scheduler is set, so it runs on the thread that
     * subscribes to it. Inside concat, it runs on the thread where the previous observable
     * completed.
     */
    private Observable<Void> createUpdateObservable() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> sub) {
                // update saved builds with latest version
                final List<PCBuild> builds = repository.loadAll();
                int lastIndex = builds.size() - 1;
                // With no stored builds there is nothing to match, so it completes at once.
                if (lastIndex < 0) {
                    sub.onCompleted();
                    return;
                }
                Part[][] buildsPartList = new Part[builds.size()][];
                for (int i = 0; i < builds.size(); ++i) buildsPartList[i] = builds.get(i).getSlots();
                // Uses the same per-slot walk and case-insensitive name match as importBuilds,
                // here applied to every stored build.
                for (int j = 0; j < buildsPartList[0].length; j++) {
                    List<Product> options = null;
                    for (int i = 0; i <= lastIndex; i++) {
                        Part part = buildsPartList[i][j];
                        if (part == null) continue;
                        if (part.type != PartType.CPU && part.type != PartType.MOTHERBOARD)
                            options = getPartOptions(part);
                        for (; i <= lastIndex; i++) {
                            part = buildsPartList[i][j];
                            if (part != null && !part.customized) {
                                if (part.type == PartType.CPU || part.type == PartType.MOTHERBOARD) {
                                    options = getPartOptions(part);
                                }
                                String name = part.name.toLowerCase();
                                Product selectedProduct = null;
                                for (Product option : options) {
                                    if (option.getName().toLowerCase().equals(name)) {
                                        selectedProduct = option;
                                        break;
                                    }
                                }
                                if (selectedProduct != null) {
                                    part.name = selectedProduct.getName();
                                    part.price = selectedProduct.getPrice();
                                }
                            }
                        }
                    }
                }
                // Only builds whose repository update succeeded are pushed to the adapter.
                for (PCBuild build : builds) {
                    if (repository.updateBuild(build)) adapter.updateBuild(build);
                }
                sub.onCompleted();
            }
        });
    }
    /**
     * Premium users never load ads. Everyone else gets a new interstitial load request.
     */
    private void requestAd() {
        if(app.isPremium()) return;
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
    /**
     * The choice is a bare file name from importFromStorage, resolved inside the backup folder. A
     * file that has gone missing shows the import-failed message.
     */
    @Override
    public void onChoiceConfirmed(String item) {
        File importFile = getBackupFile(item);
        try {
            InputStream inputStream = new FileInputStream(importFile);
            importBuilds(inputStream);
        } catch (FileNotFoundException e) {
            progressHelper.showMessage(getString(R.string.message_import_builds_failed));
        }
    }
    /**
     * For non-premium users this counts an ad event and shows the interstitial only if one has
     * finished loading. Premium users skip it entirely.
     */
    final void showAd() {
        if(app.isPremium()) return;
        app.countAdEvent();
        if(interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            app.countAdEvent();
        }
    }
    /**
     * Produces the lower-cased app name without spaces, an underscore, the current local time as
     * yyyyMMdd_HHmmss, and ".rpcg". The English locale keeps the digits ASCII whatever the device
     * language.
     */
    private String createBackupFileName() {
        String appName = getString(R.string.app_name).replace(" ","");
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        return String.format("%s_%s.rpcg",appName.toLowerCase(),timeStamp);
    }
    /**
     * Downloads the master data, loads defaults, then refreshes the saved builds, with a
     * cancellable progress dialog shown throughout. The subscriber closes any open stop question,
     * reports the outcome, and unlocks orientation once the result alert closes.
     */
    private void startUpdate() {
        final PartDataSource dataSource = app.partDataSource;
        Subscriber updateSubscriber = new Subscriber<Object>() {
            @Override
            public void onCompleted() {
                progressHelper.dismissProgress();
                if(cancelDialog != null) {
                    cancelDialog.dismiss();
                    cancelDialog = null;
                }
                progressHelper.showAlertThen(getString(R.string.text_update_success_title), getString(R.string.text_update_success_message), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        showAd();
                    }
                });
                setExternalImport(true);
                SharedPreferences pref = app.getSharedPreferences("prefs",MODE_PRIVATE);
                // After a successful update, a pending "update" flag is cleared and today's day of
                // month is recorded. The launch check then skips until another day.
                if(pref.getBoolean("update",false)) {
                    Calendar cal = Calendar.getInstance();
                    int today = cal.get(Calendar.DAY_OF_MONTH);
                    pref.edit()
                            .putInt("lastCheckUpdate",today)
                            .putBoolean("update",false).apply();
                }
                app.countAdEvent();
            }

            @Override
            public void onError(Throwable e) {
                progressHelper.dismissProgress();
                if(cancelDialog != null) {
                    cancelDialog.dismiss();
                    cancelDialog = null;
                }
                // UpToDateException counts as a normal outcome and gets the success title with the
                // up-to-date message. Any other error shows the failure alert.
                if(e instanceof UpToDateException) {
                    progressHelper.showAlertThen(getString(R.string.text_update_success_title), getString(R.string.text_update_uptodate_message), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            showAd();
                        }
                    });
                } else {
                    progressHelper.showAlertThen(getString(R.string.text_update_failed_title), getString(R.string.text_update_failed_message), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    });
                }
                setExternalImport(true);
            }

            @Override
            public void onNext(Object o) {}
        };
        // The lock, the progress dialog and the flag are all set before subscribing, so the first
        // callback always finds them in place.
        ScreenUtils.lockOrientation(this);
        runWithCancelDialog(updateSubscriber);
        setExternalImport(false);
        // concat subscribes to each source only after the previous one completes, and any error
        // ends the whole chain. Results are delivered on the main thread.
        Observable<?> updateObservables = Observable.concat(dataSource.downloadMaster(), dataSource.loadDefaults(), createUpdateObservable())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
        updateObservables.subscribe(updateSubscriber);
        app.countAdEvent();
    }
    @Override
    public void onUpdateConfirmed() {
        startUpdate();
    }
    @Override
    public void onCancelled(String tag) {
        switch (tag) {
            case CONFIRM_NOTIFY_UPDATE:
                Calendar cal = Calendar.getInstance();
                int today = cal.get(Calendar.DAY_OF_MONTH);
                app.getSharedPreferences("prefs",MODE_PRIVATE)
                        .edit()
                        .putInt("lastCheckUpdate",today)
                        .putBoolean("update",false).apply();
                break;
            default:
                break;
        }
    }
    @Override
    public void onConfirmed(String tag) {
        if(tag == null) return;
        switch (tag) {
            case CONFIRM_BACKUP_BUILDS:
                // If this returns false, a grant later reported to onRequestPermissionsResult
                // under the same code also runs exportBuilds.
                if(PermissionHelper.checkOrRequest(this, REQUEST_BACKUP_PICK_FILE)) {
                    exportBuilds();
                }
                break;
            case CONFIRM_NOTIFY_UPDATE:
                startUpdate();
                break;
            case CONFIRM_SEND_BACKUP:
                // Exposes backupFile through the FileProvider authority "<package>.fileprovider"
                // so that the receiving app can read the file.
                Uri attachmentUri = FileProvider.getUriForFile(this,
                        getPackageName() + ".fileprovider",
                        backupFile);
                Intent shareIntent = ShareCompat.IntentBuilder.from(this)
                        .setType("application/rpcg")
                        .addStream(attachmentUri)
                        .setSubject(backupFile.getName())
                        .setText(getString(R.string.text_backup_rakitpc))
                        .getIntent();
                // When no app can handle the share, a toast appears instead of a crash.
                if (shareIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(shareIntent);
                } else {
                    Toast.makeText(this, R.string.message_intent_activity_not_found, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        boolean showAd = false;
        PCBuild returnedBuild;
        switch (requestCode) {
            case REQUEST_BUILD_DETAIL:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // RESULT_OK from the detail screen deletes the returned build. It is found
                        // in the displayed list by equals, and then removed from both adapter
                        // lists.
                        returnedBuild = (PCBuild) data.getExtras().get("build");
                        if (returnedBuild != null && repository.deleteById(returnedBuild.id)) {
                            int index = adapter.displayedBuilds.indexOf(returnedBuild);
                            PCBuild removedBuild = adapter.displayedBuilds.remove(index);
                            adapter.allBuilds.remove(removedBuild);
                            adapter.notifyItemRemoved(index);
                        }
                        app.countAdEvent();
                        showAd = true;
                        break;
                    case Activity.RESULT_FIRST_USER:
                        // RESULT_FIRST_USER means the build was edited and has already been
                        // stored. Only the list row is refreshed.
                        returnedBuild = (PCBuild) data.getExtras().get("build");
                        adapter.updateBuild(returnedBuild);
                        app.countAdEvent();
                        showAd = true;
                        break;
                    case 3:
                        // Result code 3 saves the returned build as a new row and adds it to the
                        // list if the save succeeds.
                        returnedBuild = (PCBuild) data.getExtras().get("build");
                        if (repository.saveBuild(returnedBuild)) {
                            adapter.addBuild(returnedBuild);
                        }
                        app.countAdEvent();
                        showAd = true;
                        break;
                    default:
                        break;
                }
                break;
            case REQUEST_BUILD_ADD:
                showAd = true;
                // A new build from BuildPCActivity is saved, and it is added to the list only if
                // the save succeeds.
                returnedBuild = (PCBuild) data.getExtras().get("build");
                if (repository.saveBuild(returnedBuild)) {
                    adapter.addBuild(returnedBuild);
                }
                app.countAdEvent();
                break;
            case REQUEST_IMPORT_PICK_FILE:
                // From R on, the picked document is imported through the content resolver.
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    importFromUri(uri);
                }
                break;
            case REQUEST_BACKUP_PICK_FILE:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    // From R on, export writes to the document the user created through
                    // ACTION_CREATE_DOCUMENT. This uses the same load, empty check and threading
                    // as exportBuilds, but without a share step.
                    ScreenUtils.lockOrientation(this);
                    progressHelper.showProgressWithMessage(R.string.text_loading);
                    final List<PCBuild> builds = repository.loadAll();
                    if (!builds.isEmpty()) {
                        setExternalImport(false);
                        Observable<Object> exportObservable = Observable.create(new Observable.OnSubscribe<Object>() {
                            @Override
                            public void call(Subscriber<? super Object> sub) {
                                try {
                                    // The output stream comes from the chosen URI, and a failure
                                    // to open or write it goes to onError.
                                    ListSerializer.writeList(getContentResolver().openOutputStream(uri), builds);
                                    sub.onCompleted();
                                } catch (IOException e) {
                                    sub.onError(e);
                                }
                            }
                        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
                        exportObservable.subscribe(new Subscriber<Object>() {
                                    @Override
                                    public void onCompleted() {
                                        showAd();
                                        progressHelper.dismissProgress();
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                        setExternalImport(true);
                                        progressHelper.showAlert(
                                                getString(R.string.text_backup_success),
                                                getString(R.string.format_message_backup_success_v30));
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        progressHelper.dismissProgress();
                                        progressHelper.showMessageThen(getString(R.string.message_backup_failed), new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                            }
                                        });
                                        setExternalImport(true);
                                    }
                                    @Override
                                    public void onNext(Object o) {}
                                });
                    } else {
                        progressHelper.dismissProgress();
                        progressHelper.showAlertThen(getString(R.string.text_backup_failed), getString(R.string.message_backup_failed_empty_builds), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            }
                        });
                    }
                }
                break;
        }
        // Detail and add results end with an attempt to show an interstitial.
        if(showAd) {
            showAd();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TypedValue value = new TypedValue();
        Resources.Theme theme = getTheme();
        // The theme's primary color is handed to SearchLauncher for its toolbar.
        theme.resolveAttribute(R.attr.colorPrimary,value,true);
        SearchLauncher.setToolbarColor(value.resourceId);
        if(savedInstanceState != null) {
            // Restores the export file so a pending share offer still works after the activity is
            // recreated.
            backupFile = (File) savedInstanceState.get(KEY_BACKUP_FILE);
        }
        progressHelper = new DialogHelper(this);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this,BuildPCActivity.class);
                startActivityForResult(intent,REQUEST_BUILD_ADD);
            }
        });
        app = (MyApp) getApplication();
        repository = app.buildRepository;
        // Builds are loaded on the main thread before the adapter is created.
        List<PCBuild> savedBuilds = repository.loadAll();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        this.adapter = new BuildListAdapter(recyclerView, savedBuilds);
        adapter.clickListener = new ItemCallback<PCBuild>() {
            @Override
            public void onSelected(PCBuild build) {
                Intent intent = new Intent(MainActivity.this, ViewBuildActivity.class);
                intent.putExtra("build", build);
                startActivityForResult(intent, REQUEST_BUILD_DETAIL);
            }

            @Override
            public void onDeselected(PCBuild build) {}
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Only a right swipe is enabled, and drag reordering is refused.
        new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return makeMovementFlags(0, ItemTouchHelper.RIGHT);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                final int position = viewHolder.getAdapterPosition();
                final BuildListAdapter.BuildDeleteListener deleteListener = new BuildListAdapter.BuildDeleteListener() {
                    @Override
                    public void onBuildDeleted(PCBuild build) {
                        repository.deleteById(build.id);
                    }
                };
                final PCBuild build = adapter.displayedBuilds.remove(position);
                // The index in allBuilds is kept so that undo can put the build back at the same
                // place in both lists.
                final int index = adapter.allBuilds.indexOf(build);
                adapter.allBuilds.remove(index);
                adapter.notifyItemRemoved(position);
                // The build stays in pendingRemoval until the snackbar closes. It is deleted from
                // the repository only if it is still there at that moment.
                adapter.pendingRemoval.add(build);
                Snackbar.make(adapter.recyclerView, R.string.message_build_deleted, Snackbar.LENGTH_LONG)
                        .setAction(R.string.text_undo, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // put the build back where it was
                                adapter.allBuilds.add(index, build);
                                adapter.displayedBuilds.add(position, build);
                                adapter.pendingRemoval.remove(build);
                                adapter.notifyItemInserted(position);
                            }
                        })
                        .addCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                // delete for good unless the removal was undone
                                if (adapter.pendingRemoval.remove(build)) {
                                    deleteListener.onBuildDeleted(build);
                                }
                            }
                        }).show();
            }
        }).attachToRecyclerView(recyclerView);
        // Ad listener: a closed ad triggers the next load, and a failed load is retried after 2000
        // ms.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_id_home));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() { requestAd(); }
            @Override
            public void onAdFailedToLoad(int error) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestAd();
                    }
                },2000);
            }
        });
        requestAd();
        app.countAdEvent();

        // When the stored "version" is below currentVersion, the new value is saved first. Saved
        // builds are then refreshed against the catalog once.
        SharedPreferences preferences = app.getSharedPreferences("prefs", MODE_PRIVATE);
        int currentVersion = 112;
        int version = preferences.getInt("version", 0);
        if(version < currentVersion) {
            preferences.edit().putInt("version", currentVersion).apply();
            setExternalImport(false);
            Observable<Void> updateObservable = createUpdateObservable();
            // Blocks the main thread until the refresh completes, because createUpdateObservable
            // sets no scheduler.
            rx.observables.BlockingObservable.from(updateObservable).subscribe();
            setExternalImport(true);
        }

        setExternalImport(true);
        SharedPreferences pref = app.getSharedPreferences("prefs",MODE_PRIVATE);
        boolean checkUpdate = true;
        boolean updateAvailable = pref.getBoolean("update",false);
        if (updateAvailable) checkUpdate = false;
        else {
            // The check runs unless an update is already known or today's day of month equals the
            // stored one. Only the day number is compared, so a value of 14 skips any launch on a
            // day numbered 14.
            Calendar cal = Calendar.getInstance();
            int today = cal.get(Calendar.DAY_OF_MONTH);
            int lastCheckUpdate = pref.getInt("lastCheckUpdate",0);
            if(today == lastCheckUpdate) {
                checkUpdate = false;
            }
        }
        if(checkUpdate) {
            PartDataSource partDataSource = app.partDataSource;
            Observable<Boolean> updateActionObservable = partDataSource.checkForUpdate();
            updateActionObservable
                    .timeout(10, TimeUnit.SECONDS, rx.schedulers.Schedulers.computation())
                    .subscribe(new rx.functions.Action1<Boolean>() {
                        @Override
                        public void call(Boolean updateAvailable) {
                            SharedPreferences pref = app.getSharedPreferences("prefs",MODE_PRIVATE);
                            pref.edit().putBoolean("update",updateAvailable).apply();
                        }
                    }, new rx.functions.Action1<Throwable>() {
                        @Override
                        public void call(Throwable ex) {
                            // ignore this error
                        }
                    });
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_list, menu);
        getMenuInflater().inflate(R.menu.menu_main, menu);
        deleteUpdateItem = menu.findItem(R.id.buttonDeleteUpdate);
        MenuItem searchItem = menu.findItem(R.id.buttonSearch);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                adapter.getFilter().filter(s);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean showAd = false;
        switch (id) {
            case R.id.buttonImportBuilds:
                // Before R, import reads the legacy folder after a permission check. From R on it
                // goes through the picker.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    if(PermissionHelper.checkOrRequest(this, REQUEST_IMPORT_PICK_FILE)) {
                        importFromStorage();
                    }
                } else {
                    File backupDir = getBackupFile(null);
                    // When the legacy folder exists, an alert shows its path first and the picker
                    // opens once the alert is dismissed. Otherwise the picker opens directly.
                    boolean inaccessibleDir = backupDir.exists() && backupDir.isDirectory();
                    if(inaccessibleDir) {
                        progressHelper.showAlertThen(getString(R.string.text_import_builds),String.format(getString(R.string.message_import_builds_v30), backupDir.getAbsolutePath()), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                openFilePicker();
                            }
                        });
                    } else {
                        openFilePicker();
                    }
                }
                break;
            case R.id.buttonBackupBuilds:
                // Before R, a confirmation leads to exportBuilds through onConfirmed. From R on,
                // the user creates the target document, with the timestamped name suggested as its
                // title.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    if (backupDialog == null) {
                        backupDialog = new ConfirmDialogFragment.Builder()
                                .setTitle(getString(R.string.ask_backup_builds))
                                .setMessage(getString(R.string.message_backup_builds))
                                .setConfirmText(getString(R.string.text_backup))
                                .setCancelText(getString(R.string.text_cancel))
                                .build();
                    }
                    backupDialog.show(getSupportFragmentManager(), CONFIRM_BACKUP_BUILDS);
                } else {
                    Uri downloadUri = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("application/rpcg");
                    intent.setType("application/octet-stream");
                    intent.putExtra(Intent.EXTRA_TITLE, createBackupFileName());
                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, downloadUri);
                    startActivityForResult(intent, REQUEST_BACKUP_PICK_FILE);
                }
                break;
            case R.id.buttonSortNameAsc:
                if (nameAscComparator == null) {
                    nameAscComparator = new Comparator<PCBuild>() {
                        @Override
                        public int compare(PCBuild o1, PCBuild o2) {
                            // The name sorts compare case-insensitively, and the descending one
                            // negates the ascending result.
                            return o1.name.toLowerCase().compareTo(o2.name.toLowerCase());
                        }
                    };
                }
                adapter.sortBuilds(nameAscComparator);
                break;
            case R.id.buttonSortNameDesc:
                if (nameDescComparator == null) {
                    nameDescComparator = new Comparator<PCBuild>() {
                        @Override
                        public int compare(PCBuild o1, PCBuild o2) {
                            return -o1.name.toLowerCase().compareTo(o2.name.toLowerCase());
                        }
                    };
                }
                adapter.sortBuilds(nameDescComparator);
                break;
            case R.id.buttonSortPriceAsc:
                if (priceAscComparator == null) {
                    priceAscComparator = new Comparator<PCBuild>() {
                        @Override
                        public int compare(PCBuild o1, PCBuild o2) {
                            // Ascending by total price, but a zero total always sorts after
                            // nonzero ones. For example, totals 0, 500 and 200 order as 200, 500,
                            // 0.
                            long price1 = o1.totalPrice();
                            long price2 = o2.totalPrice();
                            if (price1 > price2) {
                                if (price2 == 0) {
                                    return -1;
                                } else {
                                    return 1;
                                }
                            } else if (price1 < price2) {
                                if (price1 == 0) {
                                    return 1;
                                } else {
                                    return -1;
                                }
                            }
                            return 0;
                        }
                    };
                }
                adapter.sortBuilds(priceAscComparator);
                break;
            case R.id.buttonSortPriceDesc:
                if (priceDescComparator == null) {
                    priceDescComparator = new Comparator<PCBuild>() {
                        @Override
                        public int compare(PCBuild o1, PCBuild o2) {
                            // Descending by total price, so zero totals fall to the end anyway.
                            long price1 = o1.totalPrice();
                            long price2 = o2.totalPrice();
                            if (price1 > price2) {
                                return -1;
                            } else if (price1 < price2) {
                                return 1;
                            }
                            return 0;
                        }
                    };
                }
                adapter.sortBuilds(priceDescComparator);
                break;
            case R.id.buttonSortDateAsc:
                if(dateAscComparator == null) {
                    dateAscComparator = new Comparator<PCBuild>() {
                        @Override
                        public int compare(PCBuild o1, PCBuild o2) {
                            // The date sorts compare dateMillis, and the descending one negates a
                            // nonzero result.
                            return Long.valueOf(o1.dateMillis).compareTo(o2.dateMillis);
                        }
                    };
                }
                adapter.sortBuilds(dateAscComparator);
                break;
            case R.id.buttonSortDateDesc:
                if(dateDescComparator == null) {
                    dateDescComparator = new Comparator<PCBuild>() {
                        @Override
                        public int compare(PCBuild o1, PCBuild o2) {
                            int res = Long.valueOf(o1.dateMillis).compareTo(o2.dateMillis);
                            if(res != 0) {
                                res = -res;
                            }
                            return res;
                        }
                    };
                }
                adapter.sortBuilds(dateDescComparator);
                break;
            case R.id.buttonUpdate:
                if(updateDialog == null) {
                    updateDialog = new UpdateDialog();
                }
                updateDialog.show(getSupportFragmentManager(),null);
                break;
            case R.id.buttonDeleteUpdate:
                if(deleteUpdateDialog == null) {
                    deleteUpdateDialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.text_delete_update)
                            .setMessage(R.string.text_delete_update_message)
                            .setPositiveButton(R.string.text_delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    progressHelper.showProgress();
                                    setExternalImport(false);
                                    PartDataSource dataSource = app.partDataSource;
                                    // The repository is refreshed only if the cache was cleared.
                                    // Defaults are reloaded first, then the saved builds are
                                    // matched against them.
                                    if(dataSource.clearCache()) {
                                        Observable<Void> deleteObservable = Observable.concat(dataSource.loadDefaults(), createUpdateObservable())
                                                .subscribeOn(rx.schedulers.Schedulers.io())
                                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
                                        deleteObservable.subscribe(new Subscriber<Object>() {
                                            @Override
                                            public void onCompleted() {
                                                SharedPreferences pref = app.getSharedPreferences("prefs",MODE_PRIVATE);
                                                // Marks an update as available so that onStart
                                                // offers to download fresh data again.
                                                pref.edit().putBoolean("update",true).apply();
                                                progressHelper.dismissProgress();
                                                progressHelper.showMessage(getString(R.string.text_delete_success_message));
                                                setExternalImport(true);
                                                app.countAdEvent();
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                progressHelper.dismissProgress();
                                                progressHelper.showMessage(getString(R.string.text_delete_failed_message));
                                                setExternalImport(true);
                                            }

                                            @Override
                                            public void onNext(Object o) {}
                                        });
                                    } else {
                                        progressHelper.dismissProgress();
                                        progressHelper.showMessage(getString(R.string.text_delete_failed_message));
                                        setExternalImport(true);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                }
                deleteUpdateDialog.show();
                showAd = true;
                break;
            case R.id.buttonPrivacy:
                // Opens the privacy page in a custom tab.
                SearchLauncher.openCustomTab(this, "https://privacy.example/buildpc");
                break;
            case R.id.buttonAbout:
                if(aboutDialog == null) {
                    aboutDialog = new AboutDialogFragment();
                }
                aboutDialog.show(getSupportFragmentManager(), null);
                showAd = true;
                break;
            case R.id.buttonDonate:
                // Premium users get a thank-you alert with orientation locked until it closes.
                // Everyone else gets the premium dialog.
                app.countAdEvent();
                if(app.isPremium()) {
                    ScreenUtils.lockOrientation(this);
                    progressHelper.showAlertThen(getString(R.string.text_thanks_title), getString(R.string.message_already_premium), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    });
                } else {
                    if (donateDialog == null) {
                        donateDialog = new PremiumDialog();
                    }
                    donateDialog.show(getSupportFragmentManager(), null);
                }
                break;
            case R.id.buttonNightMode:
                // Toggles night mode and recreates the activity so that the theme applies.
                app.setNightMode(!app.isNightMode());
                recreate();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        if(showAd) {
            app.countAdEvent();
        }
        return true;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SharedPreferences sharedPreferences = app.getSharedPreferences("prefs",Context.MODE_PRIVATE);
        boolean showGuide = sharedPreferences.getBoolean("showMainGuide",true);
        if(showGuide) {
            // deactivate anymore guide for first launch
            sharedPreferences.edit().putBoolean("showMainGuide",false).apply();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int screenWidth = size.x;
                    ActionBar actionBar = getSupportActionBar();
                    int actionBarHeight = actionBar.getHeight();
                    // The target is a 48 dp wide box at the right edge, spanning from half the bar
                    // height down to one and a half bar heights. With a 1080 px screen, 48 dp at
                    // 144 px and a 168 px bar, it spans 936..1080 across and 84..252 down.
                    int left = screenWidth - (int) ScreenUtils.dpToPx(MainActivity.this, 48f);
                    Rect menuRect = new Rect(left,
                            actionBarHeight / 2,
                            (int) ScreenUtils.dpToPx(MainActivity.this, 48f) + left,
                            actionBarHeight + actionBarHeight / 2);
                    TapTarget target = TapTarget.forBounds(menuRect,
                            getString(R.string.text_guide_overflow),
                            getString(R.string.text_guide_overflow_desc));
                    target.transparentTarget(true);
                    target.outerCircleColor(R.color.main);
                    target.targetCircleColor(R.color.background);
                    target.dimColor(android.R.color.black);
                    TapTargetView.showFor(MainActivity.this, target);
                }
            }, 250);
        }
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_BACKUP_PICK_FILE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    exportBuilds();
                } else {
                    progressHelper.showAlert(getString(R.string.text_backup_failed), getString(R.string.message_backup_permission_required));
                }
                break;
            case REQUEST_IMPORT_PICK_FILE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    importFromStorage();
                } else {
                    progressHelper.showAlert(getString(R.string.text_import_failed), getString(R.string.message_import_failed_permission_required));
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if (intent != null) {
            int flags = intent.getFlags();
            boolean fromHistory = (flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
            if (fromHistory) {
                return;
            }
            Uri uri = intent.getData();
            if(uri != null) {
                // Clearing the data makes each intent import only once, even if onResume runs
                // again.
                intent.setData(null);
                // deactivate main guide permanently
                SharedPreferences sharedPreferences = app.getSharedPreferences("prefs",Context.MODE_PRIVATE);
                boolean showGuide = sharedPreferences.getBoolean("showMainGuide",true);
                if(showGuide) {
                    sharedPreferences.edit().putBoolean("showMainGuide",false).apply();
                }
                importFromUri(uri);
            }
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_BACKUP_FILE, backupFile);
    }
    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences pref = app.getSharedPreferences("prefs",MODE_PRIVATE);
        boolean updateAvailable = pref.getBoolean("update",false);
        if(updateAvailable) {
            if(notifyUpdateDialog == null) {
                notifyUpdateDialog = new ConfirmDialogFragment.Builder()
                        .setTitle(getString(R.string.text_notify_update_title))
                        .setMessage(getString(R.string.message_notify_update))
                        .setConfirmText(getString(R.string.text_update))
                        .setCancelText(getString(R.string.text_no))
                        .build();
            }
            // The tag lookup prevents a second prompt when one is already attached, such as after
            // recreation.
            Fragment notifyUpdateFragment = getSupportFragmentManager().findFragmentByTag(CONFIRM_NOTIFY_UPDATE);
            if(notifyUpdateFragment == null) {
                notifyUpdateDialog.show(getSupportFragmentManager(), CONFIRM_NOTIFY_UPDATE);
            }
        }
    }
}
