/*
 * Exercises WritableFile and ReadableFile in a temporary folder. Records written up to the size
 * limit are read back in order, and a reopened file keeps its records. Expiry for both writing and
 * reading follows the storage folder's total size rather than time, with FileStorage pointing at
 * the folder whose size counts.
 */
package app.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static result.WriteResult.FAILED;
import static result.WriteResult.SUCCEEDED;

import action.CacheWriteAction;
import config.CacheConfig;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import storage.FileStorage;

@RunWith(RobolectricTestRunner.class)
public class CacheFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static CacheWriteAction record(String s) {
        return new CacheWriteAction(s.getBytes());
    }

    @Test
    public void writesUntilFullThenReadsBackAndDeletes() throws Exception {
        File file = tmp.newFile();
        FileStorage storage = new FileStorage(tmp.getRoot());
        CacheConfig config = new CacheConfig(1000, 1000, 100);
        WritableFile writable = new WritableFile(file, 0, config, storage);
        // Framed at 4 plus their length, these take 14, 24 and 58 bytes, which is 96 of the 100
        // allowed.
        String[] records = {"a".repeat(10), "b".repeat(20), "c".repeat(54)};
        for (String r : records) {
            assertEquals(SUCCEEDED, writable.write(record(r)));
        }
        assertEquals(FAILED, writable.write(record("d"))); // 96 + 5 > 100
        assertEquals(FAILED, writable.write(record(""))); // 100 would fit, but the file is closed
        ReadableFile reader = new ReadableFile(file, 0, storage, config);
        for (String r : records) {
            assertArrayEquals(r.getBytes(), reader.readNext());
        }
        assertNull(reader.readNext());
        // The test expects that reading to the end has deleted the file.
        assertFalse(file.exists());
    }

    @Test
    public void reopenedFileKeepsItsRecords() throws Exception {
        File file = tmp.newFile();
        FileStorage storage = new FileStorage(tmp.getRoot());
        CacheConfig config = new CacheConfig(1000, 1000, 100);
        WritableFile first = new WritableFile(file, 0, config, storage);
        first.write(record("one"));
        first.write(record("two"));
        first.close();
        // A second WritableFile on the same file appends after one and two rather than starting
        // over, as the read-back shows.
        assertEquals(SUCCEEDED, new WritableFile(file, 0, config, storage).write(record("three")));
        ReadableFile reader = new ReadableFile(file, 0, storage, config);
        for (String r : new String[] {"one", "two", "three"}) {
            assertArrayEquals(r.getBytes(), reader.readNext());
        }
        assertNull(reader.readNext());
    }

    @Test
    public void expiryFollowsStorageSizeAndEmptyFilesAreDeleted() throws Exception {
        // The cache files are made in the temporary root, outside data, so only filler counts
        // toward the storage size: 10 bytes here.
        File data = tmp.newFolder();
        FileStorage storage = new FileStorage(data);
        File filler = new File(data, "filler");
        Files.write(filler.toPath(), new byte[10]);
        CacheConfig config = new CacheConfig(10, 10, 100);
        File empty = tmp.newFile();
        // With storage at 10 bytes and maxWriteAge at 10, a file opened at 0 is already too old to
        // write; the one opened at 5 below is not.
        assertEquals(FAILED, new WritableFile(empty, 0, config, storage).write(record("a")));
        File file = tmp.newFile();
        WritableFile writable = new WritableFile(file, 5, config, storage);
        ReadableFile reader = new ReadableFile(file, 5, storage, config);
        assertEquals(SUCCEEDED, writable.write(record("a")));
        assertEquals(SUCCEEDED, writable.write(record("b")));
        // The file still holds unread records, so it must stay.
        reader.deleteIfEmpty();
        assertTrue(file.exists());
        assertArrayEquals("a".getBytes(), reader.readNext());
        // Growing filler to 15 bytes pushes the file opened at 5 to its read limit of 10, so
        // reading stops.
        Files.write(filler.toPath(), new byte[15]);
        assertNull(reader.readNext());
        assertTrue(filler.delete());
        assertNull(reader.readNext()); // closed, though no longer expired
        assertTrue(file.exists());
        // Its only write failed, so empty still has zero length and is removed.
        new ReadableFile(empty, 0, storage, config).deleteIfEmpty();
        assertFalse(empty.exists());
    }
}
