/*
 * Application object holding app-wide state: a lazily created analytics tracker, plus the build
 * repository and part data source that screens such as SelectMemoryActivity read through
 * getApplication(). Settings live in the "prefs" shared preferences. onCreate applies the stored
 * night mode, configures PriceFormatter from string resources, creates both repositories, and
 * loads default part data before initialising the ads SDK. partDataSource must be assigned before
 * refreshData runs, because refreshData dereferences it.
 */
package personal.narudore.rakitpc;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;

import personal.narudore.android.AnalyticsTracker;
import personal.narudore.rakitpc.db.BuildRepository;
import personal.narudore.rakitpc.provider.PartDataRepository;
import personal.narudore.rakitpc.provider.PartDataSource;
import personal.narudore.util.PriceFormatter;
import rx.observables.BlockingObservable;

public class MyApp extends MultiDexApplication {

    private AnalyticsTracker tracker;

    BuildRepository buildRepository;
    PartDataSource partDataSource;
    /** User actions counted for ad pacing. */
    private int adEventCount;

    /**
     * Synchronized so that two threads calling at first use still create only one tracker; later
     * calls return that same instance.
     */
    public final synchronized AnalyticsTracker getTracker() {
        if (this.tracker == null) {
            this.tracker = new AnalyticsTracker(this);
            this.tracker.defaultTracker.enabled = true;
            this.tracker.tracker.debug = false;
        }

        return this.tracker;
    }

    /**
     * The choice is persisted and also applied to the whole app. apply writes to disk
     * asynchronously, but isNightMode sees the new value at once.
     */
    final void setNightMode(boolean nightMode) {
        this.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("nightMode", nightMode).apply();
        AppCompatDelegate.setDefaultNightMode(nightMode ? AppCompatDelegate.MODE_NIGHT_YES :
                AppCompatDelegate.MODE_NIGHT_NO);
    }

    public final boolean isPremium() {
        return this.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("premium", false);
    }

    /**
     * Counts a user action for ad pacing. Premium users see no ads, so their actions are not
     * counted.
     */
    final void countAdEvent() {
        if (isPremium()) return;
        adEventCount++;
    }

    /**
     * Reloads the catalog in use, the same way onCreate loads it.
     */
    final void refreshData() {
        // Blocks the calling thread until loadDefaults has emitted everything. When called from
        // onCreate, that thread is the main thread.
        BlockingObservable.from(this.partDataSource.loadDefaults()).subscribe();
    }

    final boolean isNightMode() {
        return this.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("nightMode", false);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Re-applies the stored mode at startup; with no stored value this is false, giving
        // MODE_NIGHT_NO.
        this.setNightMode(isNightMode());

        PriceFormatter.setCurrencySymbol(getString(R.string.currency_symbol));
        // Only the first character of each separator resource is used, so each resource must be at
        // least one character long.
        PriceFormatter.setGroupingSeparator(getString(R.string.number_grouping_separator).charAt(0));
        PriceFormatter.setDecimalSeparator(getString(R.string.number_decimal_separator).charAt(0));

        this.buildRepository = new BuildRepository(this);
        // Must be assigned before the next call, because refreshData uses this field.
        this.partDataSource = new PartDataRepository(this);
        // Load the default part data
        this.refreshData();

        String admobAppId = this.getString(R.string.admob_app_id);

        // Runs last, after the blocking data load has returned.
        MobileAds.initialize(this, admobAppId);
    }
}
