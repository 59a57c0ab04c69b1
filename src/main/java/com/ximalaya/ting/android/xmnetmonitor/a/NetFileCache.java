/*
 * Buffers monitor data in one file under the app's files directory. The callback decides what
 * counts as valid stored data, how two batches combine and where a finished batch goes. save and
 * upload are synchronized on the instance, and save may call upload while it holds the lock.
 * firstSaveTime lives only in memory, so after a restart the minute is counted from the first
 * save.
 */
package com.ximalaya.ting.android.xmnetmonitor.a;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps monitor data in a file until it is sent: each saved batch is merged into what the file
 * holds (also what an earlier run left unsent). upload hands the whole to send and empties the
 * file; a save also uploads once the file has held data for longer than UPLOAD_INTERVAL_MS.
 */
public class NetFileCache {

    public interface CacheCallback {
        /** Both batches as one; null when they cannot be merged. */
        String merge(String originData, String newData);

        void send(String data);

        boolean isValid(String data);
    }

    static final long UPLOAD_INTERVAL_MS = 60 * 1000;

    private final File file;
    private final CacheCallback callback;
    private long firstSaveTime;

    public NetFileCache(Context context, String name, CacheCallback callback) {
        this.file = new File(context.getFilesDir(), name);
        this.callback = callback;
    }

    public synchronized void save(String data) {
        String stored = read();
        String merged = data;
        // Stored text that is missing, unreadable or rejected by isValid is replaced by the new
        // batch alone, and so is a merge that returns null or empty.
        if (stored != null && callback.isValid(stored)) {
            String result = callback.merge(stored, data);
            if (result != null && !result.isEmpty()) {
                merged = result;
            }
        }
        // After a failed write the timer is left as it was.
        if (!write(merged)) {
            return;
        }
        long now = System.currentTimeMillis();
        if (firstSaveTime == 0) {
            firstSaveTime = now;
        } else if (now - firstSaveTime > UPLOAD_INTERVAL_MS) {
            upload();
        }
    }

    public synchronized void upload() {
        String stored = read();
        // The file is removed and the timer cleared before send runs, so the next save starts a
        // new batch.
        file.delete();
        firstSaveTime = 0;
        if (stored != null && !stored.isEmpty() && callback.isValid(stored)) {
            callback.send(stored);
        }
    }

    /** Bytes waiting in the file. */
    public synchronized long getCacheSize() {
        return file.exists() ? file.length() : 0;
    }

    private String read() {
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private boolean write(String data) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
