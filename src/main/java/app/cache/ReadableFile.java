/*
 * Reads a file back as a series of byte records from a ByteSource built from the file's identity,
 * and deletes the file once the source has no more records. Reading also stops when the value
 * FileSizes reports for the storage reaches a limit fixed at construction; that path closes the
 * source but keeps the file. close, delete and readNext are synchronized and share the closed
 * flag, so after a close every readNext returns null.
 */
package app.cache;

import config.CacheConfig;
import files.FileIdentity;
import source.ByteSource;
import source.RecordSource;
import storage.FileStorage;
import util.FileSizes;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ReadableFile implements Closeable {
    private final ByteSource source;
    private final FileStorage storage;
    /**
     * Threshold for isExpired, set once to base plus maxReadAge; for example base 1000 and
     * maxReadAge 500 give 1500.
     */
    private final long limit;
    private final File file;
    private final FileIdentity identity;
    /**
     * Ensures the source is closed at most once, whether through close, delete or an expired read.
     */
    private final AtomicBoolean closed = new AtomicBoolean(false);
    
    public ReadableFile(File file, long base, FileStorage storage, CacheConfig config) throws IOException {
        this(file, base, storage, config, RecordSource.DefaultFactories.get());
    }
    
    public ReadableFile(File file, long base, FileStorage storage, CacheConfig config, ByteSource.ByteSourceFactory factory) throws IOException {
        this.file = file;
        this.storage = storage;
        this.limit = base + config.maxReadAge();
        // The identity is taken before the source is created because the factory builds the source
        // from it, and deleteIfEmpty later refreshes this same object.
        this.identity = FileIdentity.of(file);
        this.source = factory.create(this.identity);
    }
    
    public synchronized void delete() throws IOException {
        this.close();
        if (!this.file.delete()) {
            throw new IOException("Could not delete file: " + this.file);
        }
    }
    
    /**
     * Null covers three cases: already closed, expired (file kept) or exhausted (file deleted);
     * the closed check runs first so a finished reader never queries storage.
     */
    public synchronized byte[] readNext() throws IOException {
        if (this.closed.get()) {
            return null;
        }
        if (this.isExpired()) {
            this.close();
            return null;
        }
        byte[] bytes = this.source.readNext();
        if (bytes == null) {
            // Nothing left to read: the file is used up.
            this.delete();
            return null;
        }
        return bytes;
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
            this.source.close();
        }
    }
    
    /**
     * Refreshes the identity first so the length reflects the file on disk now, not at
     * construction; a length of zero closes the source and deletes the file.
     */
    public synchronized void deleteIfEmpty() throws IOException {
        this.identity.refresh();
        if (this.identity.length() == 0L) {
            this.delete();
        }
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ReadableFile{");
        builder.append("file=").append(this.file);
        builder.append('}');
        return builder.toString();
    }
}
