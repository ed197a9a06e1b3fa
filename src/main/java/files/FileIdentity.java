/*
 * Pairs a file with a cached length that is read at creation and again on each refresh(). Between
 * those calls length() can be stale, and a missing file reads as 0.
 */
package files;

import java.io.File;

/** A file with its length as last read. */
public final class FileIdentity {
    private final File file;
    private long length;

    private FileIdentity(File file) {
        this.file = file;
        refresh();
    }

    public static FileIdentity of(File file) {
        return new FileIdentity(file);
    }

    public void refresh() {
        length = file.length();
    }

    public long length() {
        return length;
    }

    public File file() {
        return file;
    }
}
