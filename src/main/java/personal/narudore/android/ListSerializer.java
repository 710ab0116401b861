package personal.narudore.android;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class ListSerializer {
    @SuppressWarnings("unchecked")
    public static <T> List<T> readList(InputStream is) throws IOException {
        List<T> newItems = new ArrayList<>();
        ObjectInputStream ois = null;
        // An empty stream fails in the ObjectInputStream header and returns an empty list. A
        // truncated stream returns the items read so far.
        try {
            ois = new ObjectInputStream(is);
            int size = ois.readInt();

            for (int i = 0; i < size; i++) {
                newItems.add((T) ois.readObject());
            }
        } catch (EOFException e) {
            // The end of the file has been reached.
        } catch (ClassCastException|ClassNotFoundException e) {
            // The stored list could not be rebuilt.
            throw new IOException(e.getMessage());
        } finally {
            // Closing ois also closes is, even when reading failed; is is closed alone when ois
            // could not be made.
            closeQuietly(ois != null ? ois : is);
        }

        return newItems;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {}
    }

    /**
     * Every item must be Serializable, or writeObject throws an IOException.
     */
    public static void writeList(OutputStream os, List items) throws IOException {
        ObjectOutputStream oos = null;
        try  {
            oos = new ObjectOutputStream(os);
            // The count goes first because readList reads exactly this many objects.
            oos.writeInt(items.size());
            for (Object item : items) {
                oos.writeObject(item);
            }
        } finally {
            closeQuietly(oos);
            // os is closed even if the ObjectOutputStream could not be created.
            closeQuietly(os);
        }
    }
}
