/*
 * Streams a component's URL into a uniquely named temp file under the app's "tmp" files directory
 * and reports progress as it goes. The thread's interrupt flag is checked between reads, so the
 * executor's cancel(true) stops the transfer. Any failure or interruption deletes the partial file
 * and rethrows the exception. On success the caller receives the temp file and is responsible for
 * it.
 */
package com.ximalaya.ting.android.hybridview.compmanager.sync;

import android.os.SystemClock;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.utils.FileUtils;
import com.ximalaya.ting.android.hybridview.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class Downloader {
    
    public interface DownloadProgressListener {
        public void onProgressChanged(int progressPersent, long downloadSpeed, long totalSize);
    }
    
    private static final String TAG = "comp_downloader";
    
    private File downloadDir;
    
    /**
     * Resolved once when the class loads, so HybridEnv's app context must be available before
     * Downloader is first touched.
     */
    private static final String PATH_DIR = HybridEnv.getAppContext().getFileStreamPath("tmp").getAbsolutePath();

    public Downloader() {
        NetworkUtils.disableConnectionReuseIfNecessary();
        downloadDir = new File(PATH_DIR);
    }

    public File download(Component comp, DownloadProgressListener listener) throws Exception {
        
        Random random = new Random(System.currentTimeMillis());
        // nextInt(0xF000) + 0x1000 yields 0x1000 to 0xFFFF, so the suffix is always four hex
        // digits, for example version 3 gives "3.a1f2".
        String uid = Integer.toHexString(random.nextInt(0x1000 * 15) + 0x1000);
        File tmpFile = new File(downloadDir, comp.getVersion() + "." + uid);
        
        if (!tmpFile.getParentFile().exists()) {
            tmpFile.getParentFile().mkdirs();
        }
        
        FileOutputStream fos = null;
        InputStream is = null;
        HttpURLConnection connection = null;
        boolean downloadSuc = false;

        try {
            String host = new URL(comp.getUrl()).getHost();
            connection = (HttpURLConnection) new URL(comp.getUrl()).openConnection();
            // Identity encoding keeps the body uncompressed, so getContentLength() counts the same
            // bytes that get written.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setRequestProperty("Host",host) ;
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                connection.getRequestProperties();
            }catch (Throwable e){
                e.printStackTrace();
            }

            connection.connect();
            is = connection.getInputStream();

            int total = connection.getContentLength();
            // Without a Content-Length the percentage is computed against 1 MiB; for example
            // 524288 bytes read reports 50.
            if (total == -1){
                total = 1024*1024;
            }
            fos = new FileOutputStream(tmpFile);


            byte[] data = new byte[4096];
            int count;
            int current =0;
            long start = SystemClock.elapsedRealtime();
            long total_time = 0;
            // The interrupt flag is checked before each read, so an interrupt stops the loop once
            // the current read returns or times out after 15 s.
            while ((!Thread.currentThread().isInterrupted()) &&
                    (count = is.read(data, 0, data.length)) != -1) {
                fos.write(data, 0, count);
                current += count;
                if (listener != null) {
                    total_time = (long)((SystemClock.elapsedRealtime() - start));
                    long average_speed = (long)((float) current/total_time) * 1000;
                    int percentage = (int) (((float) current / total * 100.0f));
                    listener.onProgressChanged(percentage, average_speed, total);
                }
            }
            if ((!Thread.currentThread().isInterrupted())) {
                if (listener != null) {
                    listener.onProgressChanged(100, 0, total);
                }
                downloadSuc = true;
                Log.d(TAG, "[down] download success: " + comp.getID() + " from " + comp.getUrl());
            } else {
                // Thrown into the catch below, so an interrupted transfer is logged, rethrown and
                // its partial file deleted like any other failure.
                throw new InterruptedIOException();
            }
        } catch (Exception e) {
            Log.w(TAG, "[down] fail to download: " + comp.getID() + " from " + comp.getUrl(), e);
            throw e;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            // downloadSuc becomes true only after the whole body was read uninterrupted, so every
            // exception path removes the temp file.
            if (!downloadSuc) {
                FileUtils.deleteFile(tmpFile);
            }
        }
        
        return tmpFile;
    }

}
