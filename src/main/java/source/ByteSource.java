/*
 * Contract for reading a file's records in order until null, with a factory that opens one source
 * per FileIdentity.
 */
package source;

import files.FileIdentity;

import java.io.Closeable;
import java.io.IOException;

/** Gives the records of a file one at a time. */
public interface ByteSource extends Closeable {
    /** The next record's bytes, or null at the end. */
    byte[] readNext() throws IOException;

    interface ByteSourceFactory {
        ByteSource create(FileIdentity identity) throws IOException;
    }
}
