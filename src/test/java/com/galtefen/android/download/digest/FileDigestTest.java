/*
 * Checks FileDigest's MD5 and progress helpers against files written into a temporary folder that
 * is new for each test. The write helper creates and fills each file before any digest is taken,
 * so every check sees the complete content.
 */
package com.galtefen.android.download.digest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class FileDigestTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * TemporaryFolder.newFile fails if the name already exists, so each call within one test needs
     * a distinct name. The stream is closed before the file is returned, so its bytes are on disk.
     */
    private File write(String name, String text) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    @Test
    public void downloadedFileMatchesItsPublishedHashOnlyWhenUnchanged() throws Exception {
        assertEquals("5d41402abc4b2a76b9719d911017c592", FileDigest.computeMd5(write("ok.zip", "hello")));
        // Changing a single letter's case must change the digest.
        assertNotEquals("5d41402abc4b2a76b9719d911017c592", FileDigest.computeMd5(write("bad.zip", "hellO")));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", FileDigest.computeMd5(write("empty.zip", "")));
    }

    @Test
    public void progressPercentIsFlooredToTwoDecimalsAndUnknownTotalIsZero() {
        assertEquals(33.33, FileDigest.calculatePercent(1, 3), 0.0);
        // 2/3 is 66.666…, so flooring gives 66.66 where rounding would give 66.67. The zero delta
        // demands that exact double.
        assertEquals(66.66, FileDigest.calculatePercent(2, 3), 0.0);
        assertEquals(100.0, FileDigest.calculatePercent(5, 5), 0.0);
        // A negative total counts as unknown and yields 0.0 rather than a negative percent.
        assertEquals(0.0, FileDigest.calculatePercent(10, -1), 0.0);
    }
}
