/*
 * Keeps one process-wide microphone recorder whose state only changes inside methods synchronized
 * on the instance, so the flag, the MediaRecorder and the file change together. startRecord builds
 * and starts a new recorder writing to a time-stamped file, stopRecord stops it but keeps the
 * object, and the object then stays until reset releases it. The path and size of the latest file
 * stay readable after stopping.
 */
package com.c.a.recorder;

import android.content.Context;
import android.media.MediaRecorder;

import com.ximalaya.ting.kid.baseutils.Logger2;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone to an AAC file in the app's cache folder, one recording at a time; a
 * stopped recorder is reset before the next recording starts.
 */
public final class RecordManager {

    private static final String TAG = "RecordManager";

    /**
     * Created on the first getInstance call; the cache folder is fixed then.
     */
    private static RecordManager instance;

    private final File folder;
    private MediaRecorder recorder;
    private boolean recording;
    private File recordFile;

    private RecordManager(Context context) {
        folder = new File(context.getCacheDir(), "record");
    }

    /**
     * The application context is kept so the singleton never holds on to an activity.
     */
    public static synchronized RecordManager getInstance(Context context) {
        if (instance == null) {
            instance = new RecordManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    /**
     * A recorder that has stopped (or failed to start) must be released before a new recording.
     */
    public synchronized boolean needsReset() {
        // Also true when prepare or start threw, because the recorder was assigned before the try.
        return recorder != null && !recording;
    }

    public synchronized void reset() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        recording = false;
    }

    public synchronized void startRecord() {
        if (recording) {
            return;
        }
        // The result of mkdirs is not checked; a missing folder surfaces as an exception from
        // prepare.
        folder.mkdirs();
        recordFile = new File(folder, "record_" + System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            // Set only after start succeeds, so a failed start leaves recording false.
            recording = true;
        } catch (IOException | RuntimeException e) {
            Logger2.error(TAG, e);
        }
    }

    public synchronized void stopRecord() {
        if (!recording) {
            return;
        }
        // Cleared before stop, so the state reads stopped even when stop throws; the recorder
        // stays until reset.
        recording = false;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was captured; the file is then empty
            Logger2.error(TAG, e);
        }
    }

    public synchronized String getRecordFilePath() {
        return recordFile == null ? null : recordFile.getAbsolutePath();
    }

    public synchronized long getRecordFileSize() {
        // Gives 0 both before any recording and when the file does not exist.
        return recordFile == null ? 0 : recordFile.length();
    }
}
