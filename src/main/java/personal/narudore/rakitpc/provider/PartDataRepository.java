/*
 * The parsed catalog lives in memory as two maps: one keyed by PartType and one keyed by type plus
 * socket. They are filled from the downloaded file in app storage, or else from the shipped raw
 * resource. A download first compares the server's version with the one in use, then streams the
 * new catalog to a ".part" file and renames it onto the cache file. It is only parsed into memory
 * by the next loadDefaults. Parsing builds fresh maps and swaps the volatile references at the
 * end, so another thread sees either the old catalog or the whole new one.
 */
package personal.narudore.rakitpc.provider;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import personal.narudore.rakitpc.R;
import personal.narudore.rakitpc.pcbuilder.CpuSocket;
import personal.narudore.rakitpc.pcbuilder.PartType;
import personal.narudore.rakitpc.pcbuilder.Product;
import personal.narudore.rakitpc.pcbuilder.SizedProduct;
import personal.narudore.rakitpc.pcbuilder.SocketProduct;
import personal.narudore.rakitpc.pcbuilder.TypedProduct;
import personal.narudore.rakitpc.pcbuilder.WattageProduct;
import personal.narudore.util.IoUtils;
import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Reads the catalog, a JSON object: "version" (a number that grows with every new catalog),
 * "updated" (its date in milliseconds) and one member per PartType name. CPU and MOTHERBOARD
 * hold an object of product arrays keyed by CpuSocket name; the other types hold a product array.
 * The data server, at the address of R.string.data_server_url, serves the newest catalog as
 * "catalog.json" and its version number as "version".
 */
public final class PartDataRepository implements PartDataSource {
    /**
     * Used for both the connect wait and the read wait of every request.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private final Context context;
    private final String serverUrl;
    private final File cacheFile;

    /**
     * Stays 0 until a catalog has loaded, so before that any positive server version counts as
     * newer.
     */
    private volatile long version;
    private volatile long updated;
    /**
     * Replaced whole by load and never changed after that, so reading it needs no lock.
     */
    private volatile Map<PartType, List<Product>> parts = new HashMap<>();
    private volatile Map<String, List<Product>> socketParts = new HashMap<>();

    public PartDataRepository(Context context) {
        // The application context is kept, so a repository held by the app does not keep an
        // activity alive.
        this.context = context.getApplicationContext();
        this.serverUrl = context.getString(R.string.data_server_url);
        // The file loadDefaults prefers, and the one downloadMaster replaces.
        this.cacheFile = new File(context.getFilesDir(), "catalog.json");
    }

    /**
     * Picks the Gson target class so that type-specific fields are read. A PSU item becomes a
     * WattageProduct, for example, and unlisted types become a plain Product.
     */
    private static Class<? extends Product> productClass(PartType type) {
        switch (type) {
            case CPU:
            case MOTHERBOARD:
                return SocketProduct.class;
            case PSU:
                return WattageProduct.class;
            case CASE_FAN:
                return SizedProduct.class;
            case HDD_SSD:
                return TypedProduct.class;
            default:
                return Product.class;
        }
    }

    /**
     * Parses a whole catalog and puts it in use; on a parse error the catalog in use stays.
     */
    private void load(InputStream in) throws IOException {
        Gson gson = new Gson();
        Map<PartType, List<Product>> newParts = new HashMap<>();
        Map<String, List<Product>> newSocketParts = new HashMap<>();
        JsonObject catalog;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            catalog = JsonParser.parseReader(reader).getAsJsonObject();
            // Every PartType gets a list, even one the catalog lacks, so that type simply stays
            // empty.
            for (PartType type : PartType.values()) {
                List<Product> all = new ArrayList<>();
                newParts.put(type, all);
                JsonElement element = catalog.get(type.rawName());
                if (element == null) continue;
                if (element.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> bySocket : element.getAsJsonObject().entrySet()) {
                        List<Product> products = readProducts(gson, bySocket.getValue(), type);
                        // The key is the type's raw name followed directly by the socket key from
                        // the JSON. getPartsForSocket builds the same string from
                        // CpuSocket.rawName, so the JSON socket keys must equal those raw names.
                        newSocketParts.put(type.rawName() + bySocket.getKey(), products);
                        // Socket lists are also merged into the type's full list, so getParts(CPU)
                        // holds every socket's CPUs.
                        all.addAll(products);
                    }
                } else {
                    all.addAll(readProducts(gson, element, type));
                }
            }
        } catch (RuntimeException e) {
            throw new IOException("Not a catalog", e);
        }
        // The fields are assigned only after the whole parse succeeded, which is what leaves the
        // catalog in use intact on a parse error.
        version = catalog.get("version").getAsLong();
        updated = catalog.get("updated").getAsLong();
        parts = newParts;
        socketParts = newSocketParts;
    }

    private static List<Product> readProducts(Gson gson, JsonElement array, PartType type) {
        List<Product> products = new ArrayList<>();
        for (JsonElement item : array.getAsJsonArray()) {
            products.add(gson.fromJson(item, productClass(type)));
        }
        return products;
    }

    private InputStream open(String name) throws IOException {
        // The name is appended directly, so the data_server_url resource must already end with the
        // path separator.
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + name).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        // Any status other than 200 counts as a failure, redirects included.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException(name + ": HTTP " + connection.getResponseCode());
        }
        return connection.getInputStream();
    }

    private long fetchServerVersion() throws IOException {
        try (Scanner scanner = new Scanner(open("version"), "UTF-8")) {
            // Only the first whitespace-separated token is read, so a body of "42\n" gives 42. An
            // empty or non-numeric body throws a runtime exception, which is reported as "Not a
            // version".
            return Long.parseLong(scanner.next().trim());
        } catch (RuntimeException e) {
            throw new IOException("Not a version", e);
        }
    }

    /**
     * The server's catalog is newer only when its version number is greater than the one in use.
     */
    static boolean isNewer(long serverVersion, long versionInUse) {
        // Equal versions mean up to date: server 7 against 7 in use gives false, and 8 gives true.
        return serverVersion > versionInUse;
    }

    @Override
    public Observable<Void> loadDefaults() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> sub) {
                // There is no subscribeOn here, so the file is parsed on whichever thread
                // subscribes.
                try {
                    // A downloaded catalog always wins over the shipped one while the cache file
                    // exists.
                    if (cacheFile.exists()) {
                        load(new FileInputStream(cacheFile));
                    } else {
                        load(context.getResources().openRawResource(R.raw.catalog));
                    }
                } catch (IOException e) {
                    sub.onError(e);
                    return;
                }
                sub.onCompleted();
            }
        });
    }

    @Override
    public Observable<Void> downloadMaster() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> sub) {
                // The download goes beside the cache file first, so a broken transfer never
                // overwrites a complete catalog.
                File part = new File(cacheFile.getPath() + ".part");
                try {
                    // Compares with the version in memory. Being up to date is signalled as an
                    // error rather than as completion, so callers can tell "nothing new" apart
                    // from "stored".
                    if (!isNewer(fetchServerVersion(), version)) {
                        sub.onError(new UpToDateException());
                        return;
                    }
                    InputStream in = open("catalog.json");
                    OutputStream out = new FileOutputStream(part);
                    // The finally block closes both streams even when the copy fails midway.
                    try {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    } finally {
                        IoUtils.close(in);
                        IoUtils.close(out);
                    }
                    // A stopped update leaves the catalog in use as it is.
                    if (sub.isUnsubscribed() || !part.renameTo(cacheFile)) {
                        // The partial file is removed so that nothing half-written is left. The
                        // IOException then takes the same onError path as the other failures.
                        IoUtils.deleteIfExists(part);
                        throw new IOException("Catalog not stored");
                    }
                } catch (IOException e) {
                    sub.onError(e);
                    return;
                }
                // Completion only means the new file is in place. The in-memory catalog and
                // version change when loadDefaults runs again.
                sub.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<Boolean> checkForUpdate() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws IOException {
                // The same comparison as downloadMaster, without downloading. fromCallable passes
                // the IOException to onError.
                return isNewer(fetchServerVersion(), version);
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public boolean clearCache() {
        // True when the file was already absent or was deleted. loadDefaults then falls back to
        // the shipped catalog.
        return IoUtils.deleteIfExists(cacheFile);
    }

    @Override
    public List<Product> getParts(PartType type) {
        List<Product> products = parts.get(type);
        // Copies are handed out, so callers can sort or filter them without changing the shared
        // lists.
        return products == null ? new ArrayList<Product>() : new ArrayList<>(products);
    }

    @Override
    public List<Product> getPartsForSocket(PartType type, CpuSocket socket) {
        // A null socket, or a key with no products, gives an empty list rather than null.
        List<Product> products = socket == null ? null : socketParts.get(type.rawName() + socket.rawName());
        return products == null ? new ArrayList<Product>() : new ArrayList<>(products);
    }

    @Override
    public long getLastUpdateMillis() {
        // 0 until a catalog has loaded.
        return updated;
    }
}
