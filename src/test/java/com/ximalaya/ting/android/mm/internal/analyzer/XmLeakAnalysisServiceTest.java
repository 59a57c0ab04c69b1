package com.ximalaya.ting.android.mm.internal.analyzer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileWriter;

/** Which heap dumps the leak analysis keeps and which it drops before analysing. */
@RunWith(RobolectricTestRunner.class)
public class XmLeakAnalysisServiceTest {

    private static File write(File file, String content) throws Exception {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
        return file;
    }

    @Test
    public void dumpWithoutUsableKeyFileIsDeletedAndYieldsNoResult() throws Exception {
        XmLeakAnalysisService service = Robolectric.buildService(XmLeakAnalysisService.class).create().get();
        File dir = service.getCacheDir();

        // no key file: the dump cannot be matched to a watched reference
        File lonely = write(new File(dir, "a.hprof"), "dump");
        File untouched = write(new File(dir, "b.hprof"), "dump");
        assertNull(service.analyzeHprof(new Intent().putExtra("hprof_file_path", lonely.getPath())));
        assertFalse(lonely.exists());
        assertTrue(untouched.exists());

        // an empty key file: both files go
        File dump = write(new File(dir, "c.hprof"), "dump");
        File key = write(new File(dir, "c.hprof-key"), "");
        assertNull(service.analyzeHprof(new Intent().putExtra("hprof_file_path", dump.getPath())));
        assertFalse(dump.exists());
        assertFalse(key.exists());

        // a path that does not exist is ignored
        assertNull(service.analyzeHprof(new Intent().putExtra("hprof_file_path", new File(dir, "gone.hprof").getPath())));
        assertTrue(untouched.exists());
    }

    @Test
    public void dumpSentThroughStartAnalysisIsAnalysedAndCleanedUp() throws Exception {
        XmLeakAnalysisService service = Robolectric.buildService(XmLeakAnalysisService.class).create().get();
        File dump = write(new File(service.getCacheDir(), "d.hprof"), "dump");
        File key = write(new File(service.getCacheDir(), "d.hprof-key"), "k1\n");

        XmLeakAnalysisService.startAnalysis(service, dump.getPath());
        Intent started = Shadows.shadowOf(service.getApplication()).getNextStartedService();
        service.analyzeHprof(started);

        // the analyser ran (the stand-in engine finds no leak), so both files are done with
        assertFalse(dump.exists());
        assertFalse(key.exists());
    }
}
