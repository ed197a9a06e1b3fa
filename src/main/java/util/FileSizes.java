/*
 * Adds up File.length for each direct entry of the storage folder. Subfolders are not walked, and
 * a missing folder, where listFiles gives null, totals 0.
 */
package util;

import storage.FileStorage;

import java.io.File;

/** Sizes of the files in a storage folder. */
public final class FileSizes {
    private FileSizes() {}

    /**
     * The total size in bytes of the files the storage holds. A missing folder holds nothing.
     */
    public static long get(FileStorage storage) {
        File[] files = storage.directory().listFiles();
        long total = 0;
        if (files != null) {
            for (File file : files) {
                total += file.length();
            }
        }
        return total;
    }
}
