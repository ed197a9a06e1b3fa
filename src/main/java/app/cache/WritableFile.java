/*
 * Appends write actions to a file through an append-mode stream and tracks its size in memory. A
 * write is refused, and the stream closed for good, once the FileSizes value for the storage
 * reaches the limit or the write would push the size past maxFileSize. After any close every write
 * returns FAILED.
 */
package app.cache;

import action.CacheWriteAction;
import config.CacheConfig;
import result.WriteResult;
import storage.FileStorage;
import util.FileSizes;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public final class WritableFile implements Closeable {
    private final File file;
    private final OutputStream out;
    private final FileStorage storage;
    private final CacheConfig config;
    private final long limit;
    /**
     * Starts from the file's length on disk, narrowed to int, and afterwards grows only by the
     * sizes of successful writes.
     */
    private int size;
    private final AtomicBoolean closed = new AtomicBoolean(false);
    
    public WritableFile(File file, long base, CacheConfig config, FileStorage storage) throws FileNotFoundException {
        this.file = file;
        this.config = config;
        this.storage = storage;
        this.limit = base + config.maxWriteAge();
        this.size = (int)file.length();
        // Append mode keeps existing bytes, which is why size starts from the current length.
        this.out = new FileOutputStream(file, true);
    }
    
    public synchronized WriteResult write(CacheWriteAction action) throws IOException {
        if (this.closed.get()) {
            return WriteResult.FAILED;
        }
        if (this.isExpired()) {
            this.close();
            return WriteResult.FAILED;
        }
        int newSize = this.size + action.size();
        // Example: size 900 plus an action of 200 gives 1100; with maxFileSize 1000 the stream
        // closes and nothing is written, while exactly 1000 is accepted.
        if (newSize > this.config.maxFileSize()) {
            this.close();
            return WriteResult.FAILED;
        }
        action.writeTo(this.out);
        // Size is updated only after writeTo returns; if it throws, size stays unchanged and the
        // exception propagates.
        this.size = newSize;
        return WriteResult.SUCCEEDED;
    }
    
    public File getFile() {
        return this.file;
    }
    
    public synchronized boolean isExpired() {
        return FileSizes.get(this.storage) >= this.limit;
    }
    
    @Override
    public synchronized void close() throws IOException {
        if (this.closed.compareAndSet(false, true)) {
            this.out.close();
        }
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("WritableFile{");
        builder.append("file=").append(this.file);
        builder.append('}');
        return builder.toString();
    }
}
