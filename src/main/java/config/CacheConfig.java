/*
 * Holds the read-age, write-age and file-size limits as plain longs. Nothing checks them here, so
 * zero or negative limits pass through unchanged to whatever reads them.
 */
package config;

/**
 * Limits of the cache files. The ages are measured against the size of the storage, not a clock.
 */
public final class CacheConfig {
    private final long maxReadAge;
    private final long maxWriteAge;
    private final long maxFileSize;

    public CacheConfig(long maxReadAge, long maxWriteAge, long maxFileSize) {
        this.maxReadAge = maxReadAge;
        this.maxWriteAge = maxWriteAge;
        this.maxFileSize = maxFileSize;
    }

    public long maxReadAge() {
        return maxReadAge;
    }

    public long maxWriteAge() {
        return maxWriteAge;
    }

    public long maxFileSize() {
        return maxFileSize;
    }
}
