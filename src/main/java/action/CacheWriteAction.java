/*
 * Frames one byte array for a cache file. size() gives the exact byte count that writeTo will add,
 * so a writer can test it against a file limit first; for example, 3 bytes cost 7.
 */
package action;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * One record to append to a cache file: its length as a 4-byte big-endian int, then its bytes.
 */
public final class CacheWriteAction {
    private final byte[] data;

    public CacheWriteAction(byte[] data) {
        this.data = data;
    }

    /** The number of bytes writeTo writes, framing included. */
    public int size() {
        return 4 + data.length;
    }

    public void writeTo(OutputStream out) throws IOException {
        DataOutputStream stream = new DataOutputStream(out);
        stream.writeInt(data.length);
        stream.write(data);
        stream.flush();
    }
}
