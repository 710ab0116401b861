/*
 * Static file and stream helpers that turn cleanup failures into return values or silence, so they
 * do not hide the main result.
 */
package personal.narudore.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public final class IoUtils {
    public static boolean deleteIfExists(File file) {
        // True when the file is gone afterwards, either absent already or deleted. A failed delete
        // gives false.
        return !file.exists() || file.delete();
    }

    /**
     * Closes without throwing; a null stream is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Reads the one object serialized in the file. A class that cannot be found is reported as
     * an IOException.
     */
    public static Object readObject(File file) throws IOException {
        // Declared outside the try so that finally can reach it. It stays null when opening
        // throws, which close ignores.
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // Only the first object in the file is read.
            return in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        } finally {
            close(in);
        }
    }
}
