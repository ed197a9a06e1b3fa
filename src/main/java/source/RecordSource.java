/*
 * Reads length-prefixed records through a buffered stream opened in the constructor. The stream
 * stays open until close, so the caller must close it.
 */
package source;

import files.FileIdentity;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;

/** Reads back the records that action.CacheWriteAction writes. */
public final class RecordSource implements ByteSource {
    private final DataInputStream in;

    public RecordSource(FileIdentity identity) throws IOException {
        in = new DataInputStream(new BufferedInputStream(new FileInputStream(identity.file())));
    }

    @Override
    public byte[] readNext() throws IOException {
        int length;
        // A file that ends before a full 4-byte length, including one that has one to three bytes
        // left over, is treated as the end.
        try {
            length = in.readInt();
        } catch (EOFException end) {
            return null;
        }
        byte[] bytes = new byte[length];
        // A record cut short after its length throws EOFException to the caller instead of
        // returning null.
        in.readFully(bytes);
        return bytes;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    public static final class DefaultFactories {
        private DefaultFactories() {}

        public static ByteSource.ByteSourceFactory get() {
            return RecordSource::new;
        }
    }
}
