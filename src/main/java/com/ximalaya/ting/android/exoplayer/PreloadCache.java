/*
 * Keeps one process-wide ExoPlayer disk cache and warms it by downloading the first 512 KiB of
 * media URIs in the background. init must run first: it creates the directory, the SimpleCache and
 * the single worker thread that runs every later download. preload queues a CacheWriter per uri,
 * and the nested listener cancels it at 512 KiB, with a concurrent map tracking uris in progress.
 * getLocalFallbackPath returns a file path beside the cache and downloads the whole url into it on
 * the same thread.
 */
package com.ximalaya.ting.android.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory;
import com.google.android.exoplayer2.upstream.cache.CacheWriter;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * @see SimpleCache
 */
public class PreloadCache {
    public static String userAgent;
    /**
     * Static and overwritten by each getCacheDir call; init builds the SimpleCache from this field
     * and clearCache deletes it.
     */
    public static File cacheDir;
    /**
     * Created at most once per process; a later init keeps the existing instance even with another
     * subdirectory.
     */
    private static SimpleCache simpleCache;
    private static PreloadCache instance;
    /**
     * Uris whose preload task has started; entries leave on cancel or failure, otherwise only
     * through the bulk clear in preload.
     */
    private Map<Uri, Boolean> preloadingUris = new ConcurrentHashMap<>();
    private ExecutorService executor;
    private CacheKeyFactory cacheKeyFactory;
    private volatile boolean initialized = false;

    private PreloadCache() {
    }

    public static PreloadCache getInstance() {
        if (instance == null) {
            synchronized (PreloadCache.class) {
                if (instance == null) {
                    instance = new PreloadCache();
                }
            }
        }
        return instance;
    }

    public void init(Context context, String subdirectory, CacheKeyFactory cacheKeyFactory) {
        // Set before the directory checks, so a failed init still counts as initialized; callers
        // therefore also test simpleCache, which stays null if the first init returns early.
        initialized = true;
        this.cacheKeyFactory = cacheKeyFactory;

        try {
            File cacheDir = getCacheDir(context, subdirectory);
            if (!cacheDir.exists()) {
                boolean created = cacheDir.mkdirs();
                if (!created) {
                    String errorMessage = "Failed to create cache directory: " + cacheDir;
                    Logger.log("XmExoMediaPlayer :1 " + errorMessage);
                    return;
                }
            }
            if (cacheDir.listFiles() == null) {
                String errorMessage = "Failed to list cache directory files: " + cacheDir;
                Logger.log("XmExoMediaPlayer :2 " + errorMessage);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (simpleCache == null) {
            try {
                // 104857600 is 100 × 1024 × 1024 bytes, 100 MiB; least recently used spans are
                // evicted beyond it. A construction error is only printed and leaves simpleCache
                // null.
                simpleCache = new SimpleCache(cacheDir, new LeastRecentlyUsedCacheEvictor(104857600L), new ExoDatabaseProvider(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "PreLoadMeidaDataForExoplayer");
            }
        });
    }

    public Cache getCache() {
        return simpleCache;
    }

    public void preload(final Uri uri, final CacheDataSource cacheDataSource) {
        if (!initialized || simpleCache == null) {
            return;
        }
        if (preloadingUris.containsKey(uri)) {
            return;
        }
        // Past 100 entries the whole map is emptied, so uris still downloading can be queued
        // again.
        if (preloadingUris.size() > 100) {
            preloadingUris.clear();
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                DataSpec dataSpec = new DataSpec(uri);
                String key = cacheKeyFactory.buildCacheKey(dataSpec);
                // Skips uris whose bytes 0 to 524287 are already cached, so repeat calls need no
                // network.
                if (simpleCache.isCached(key, 0L, 512 * 1024L)) {
                    return;
                }
                // Recorded when the task runs rather than when queued, so calls made before then
                // can queue the same uri again; each queued task repeats the isCached check.
                preloadingUris.put(uri, true);
                PreloadProgressListener progressListener = new PreloadProgressListener(uri);
                // The writer needs the listener in its constructor, so the listener gets the
                // writer afterwards and onProgress null-checks it.
                progressListener.downloadTask = new CacheWriter(cacheDataSource, dataSpec, null, progressListener);
                try {
                    progressListener.downloadTask.cache();
                } catch (Exception e) {
                    e.printStackTrace();
                    preloadingUris.remove(uri);
                }
            }
        });
    }

    public static void clearCache() {
        try {
            deleteRecursively(cacheDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Children are deleted before their directory because File.delete fails on a non-empty
     * directory; null or missing files are ignored.
     */
    public static void deleteRecursively(File fileToDelete) {
        if (fileToDelete != null && fileToDelete.exists()) {
            if (fileToDelete.isDirectory()) {
                for (File file : fileToDelete.listFiles()) {
                    deleteRecursively(file);
                }
            }
            fileToDelete.delete();
        }
    }

    public static File getCacheDir(Context context, String subdirectory) {
        // Also sets the static cacheDir that init and clearCache use.
        cacheDir = new File(context.getExternalFilesDir(""), subdirectory);
        return cacheDir;
    }

    public static void setUserAgent(String userAgent) {
        PreloadCache.userAgent = userAgent;
    }

    class PreloadProgressListener implements CacheWriter.ProgressListener {
        Uri uri;
        CacheWriter downloadTask;

        public PreloadProgressListener(Uri uri) {
            this.uri = uri;
        }

        @Override
        public void onProgress(long contentLength, long bytesCached, long newBytesCached) {
            // Cancels at 524288 cached bytes; a shorter resource finishes normally and its uri
            // stays in preloadingUris until the map is cleared.
            if (downloadTask != null && bytesCached >= 512 * 1024L) {
                downloadTask.cancel();
                preloadingUris.remove(uri);
            }
        }
    }

    public String getLocalFallbackPath(String url) {
        if (!initialized || simpleCache == null || cacheDir == null) {
            return null;
        }

        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return null;
        }

        Uri uri = Uri.parse(url);
        // Named by the last path segment up to its first dot, e.g. .../track.m4a becomes
        // play_error_file/track beside the cache directory.
        File localFile = new File(cacheDir.getParent(), "play_error_file/" + uri.getLastPathSegment().split("\\.")[0]);
        // The path returns at once while the download waits behind queued preloads, so the file
        // may not exist yet.
        executor.execute(() -> downloadToFile(localFile, url));
        return localFile.getAbsolutePath();
    }

    private static void downloadToFile(File localFile, String url) {
        FileOutputStream output = null;
        InputStream responseStream = null;
        try {
            File parentFile = localFile.getParentFile();
            if (parentFile.exists()) {
                final File[] files = parentFile.listFiles();
                // More than 20 files in the folder empties it, possibly including an earlier copy
                // of this file.
                if (files != null && files.length > 20) {
                    for (File cacheFile : files) {
                        cacheFile.delete();
                    }
                }
            }

            if (!localFile.exists() || localFile.length() <= 0) {
                localFile.getParentFile().mkdirs();
                URL urlObj = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.connect();
                output = new FileOutputStream(localFile);
                responseStream = connection.getInputStream();
                byte[] buffer = new byte[1024];
                for (int len = -1; (len = responseStream.read(buffer)) > 0; ) {
                    output.write(buffer, 0, len);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A non-null output means the file was opened, so a failure mid-copy deletes the
            // partial file and a later call downloads again.
            if (output != null) {
                localFile.delete();
            }
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
