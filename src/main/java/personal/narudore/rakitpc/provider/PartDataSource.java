package personal.narudore.rakitpc.provider;

import java.util.List;

import personal.narudore.rakitpc.pcbuilder.CpuSocket;
import personal.narudore.rakitpc.pcbuilder.PartType;
import personal.narudore.rakitpc.pcbuilder.Product;
import rx.Observable;

/**
 * The part catalog: the one shipped with the app, or a newer one downloaded from the data server.
 */
public interface PartDataSource {
    /** Loads the downloaded catalog when there is one, else the shipped one. */
    Observable<Void> loadDefaults();

    /**
     * Downloads the server's catalog into app storage. Fails with UpToDateException when the
     * server has none newer than the catalog in use.
     */
    Observable<Void> downloadMaster();

    /** Emits whether the server has a catalog newer than the one in use. */
    Observable<Boolean> checkForUpdate();

    /** Deletes the downloaded catalog; true when none is left. */
    boolean clearCache();

    /** A new list of every product of the type. */
    List<Product> getParts(PartType type);

    /** A new list of the CPUs or motherboards of one socket. */
    List<Product> getPartsForSocket(PartType type, CpuSocket socket);

    /** The date of the catalog in use. */
    long getLastUpdateMillis();
}
