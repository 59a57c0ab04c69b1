package com.ximalaya.ting.android.hybridview.resource;

import android.app.ActivityManager;
import android.content.Context;

import androidx.collection.LruCache;

import com.ximalaya.ting.android.hybridview.HybridEnv;

public class ResourceService {
    private LruCache<String, byte[]> memoryCache;

    public static ResourceService getInstance(){
        return SingleTonHolder.INSTANCE;
    }

    /**
     * Memory class is the per-app heap limit in MB. For example, 256 MB gives a 32 MB cache.
     */
    private ResourceService() {
        int memClass = 0;
        ActivityManager am = ((ActivityManager) HybridEnv.getAppContext().getSystemService(Context.ACTIVITY_SERVICE));
        if (am != null) {
            memClass = am.getMemoryClass();
        }
        // cache size in MB: an eighth of the memory class, 4 MB if unknown
        int cacheSize = memClass == 0 ? 4 : memClass / 8;
        // The cache is sized in bytes, and sizeOf counts each entry by its byte length.
        // So this limits the number of bytes, not the number of entries.
        memoryCache = new LruCache<String, byte[]>(cacheSize*1024*1024) {
            @Override
            protected int sizeOf(String key, byte[] value) {
                return value.length;
            }
        };
    }

    public void putToCache(String key, byte[] data) {
        if (memoryCache != null) {
            memoryCache.put(key, data);
        }
    }

    public byte[] getFromCache(String key) {
        if (memoryCache != null) {
            return memoryCache.get(key);
        }
        return null;
    }

    private static class SingleTonHolder {
        private static final ResourceService INSTANCE = new ResourceService();
    }
}
