/*
 * Wraps the directory whose files make up the cache storage size.
 */
package storage;

import java.io.File;

/** The folder that holds the cache files. */
public final class FileStorage {
    private final File directory;

    public FileStorage(File directory) {
        this.directory = directory;
    }

    public File directory() {
        return directory;
    }
}
