/*
 * Checks DownloadsCleanupService's two cleanup actions on files in its private files directory.
 * The plain action deletes files by age alone; the .im action deletes the oldest files until the
 * total size is under a limit. Files are created with a chosen length and back-dated modification
 * time, and onHandleWork is called directly with each action.
 */
package com.zenrovel.mosaic.service;

import static org.junit.Assert.*;

import android.content.Intent;
import java.io.File;
import java.io.RandomAccessFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadsCleanupServiceTest {
    /**
     * One day in milliseconds, 86,400,000, in the same unit as lastModified.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static File file(File dir, String name, long size, long age) throws Exception {
        File f = new File(dir, name);
        // setLength extends the new file to size bytes without writing any data.
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) { raf.setLength(size); }
        // Back-dates the file by age milliseconds; the assert fails the test if the file system
        // refuses the timestamp.
        assertTrue(f.setLastModified(System.currentTimeMillis() - age));
        return f;
    }

    @Test
    public void j6_removesFilesOlderThanThreeDaysAndTrimsTheOldestToTheLimit() throws Exception {
        DownloadsCleanupService service = Robolectric.buildService(DownloadsCleanupService.class).create().get();
        File dir = service.getFilesDir();
        File old = file(dir, "z1.jpg", 10, 4 * DAY);
        File recent = file(dir, "z2.jpg", 10, 2 * DAY);
        // By age alone: the 4-day-old file goes and the 2-day-old file stays.
        service.onHandleWork(new Intent("zenrovel.android.service.action.downloads.cleanup"));
        assertFalse(old.exists());
        assertTrue(recent.exists());

        // Four 15,000,000-byte files aged 3 h, 2 h, 1 h and 1 min total 60,000,000 bytes, and all
        // are young enough to pass the age rule.
        File oldest = file(dir, "a.jpg", 15_000_000, 3 * 3600_000L);
        File older = file(dir, "b.jpg", 15_000_000, 2 * 3600_000L);
        File newer = file(dir, "c.jpg", 15_000_000, 3600_000L);
        File fresh = file(dir, "d.jpg", 15_000_000, 60_000L);
        // Dropping the two oldest leaves about 30,000,000 bytes, so the limit lies between that
        // and the 45,000,000 left after one deletion.
        service.onHandleWork(new Intent("zenrovel.android.service.action.downloads.cleanup.im"));
        assertFalse(oldest.exists());
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertTrue(fresh.exists());
    }
}
