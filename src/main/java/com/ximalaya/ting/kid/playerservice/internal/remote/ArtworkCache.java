/*
 * Caches artwork bitmaps for remote controllers, keyed by the artwork URL that the player handler
 * reports for a media item. A hit returns the stored bitmap. A miss loads the bitmap through the
 * handler and stores the result. A failed or null load is stored as a shared placeholder, so it is
 * not retried while that entry stays cached.
 */
package com.ximalaya.ting.kid.playerservice.internal.remote;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.internal.PlayerComponents;
import com.ximalaya.ting.kid.playerservice.model.Media;

/**
 * Artwork cache for remote controllers.
 */
public class ArtworkCache {

    private static final String TAG = "";
    /**
     * Marks a failed load. It is compared by identity and is never handed back to callers.
     */
    private static final Bitmap placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
    private static ArtworkCache instance;
    /**
     * LruCache counts each entry as one by default, so at most three URLs are kept and adding a
     * fourth evicts the least recently used.
     */
    private LruCache<String, Bitmap> artworkCache = new LruCache<>(3);

    public static synchronized ArtworkCache getInstance() {
        if (instance == null) {
            instance = new ArtworkCache();
        }
        return instance;
    }

    /**
     * Synchronized, so the lookup, the load and the store happen as one step per call. A null or
     * empty URL returns null and caches nothing.
     */
    public synchronized Bitmap loadArtwork(Media media) {
        String artworkUrl = PlayerComponents.getHandler().getArtworkUrl(media);
        if (TextUtils.isEmpty(artworkUrl)) {
            return null;
        }
        if (artworkCache.snapshot().containsKey(artworkUrl)) {
            Bitmap bitmap = artworkCache.get(artworkUrl);
            if (bitmap == placeholderBitmap) {
                return null;
            }
            Logger2.info(TAG, "hit media artwork...");
            return bitmap;
        }
        Bitmap artwork = null;
        try {
            Logger2.info(TAG, "get media artwork..." + media);
            artwork = PlayerComponents.getHandler().loadArtwork(media);
        } catch (Exception e) {
            Logger2.error(TAG, e);
        }
        Bitmap toCache = artwork == null ? placeholderBitmap : artwork;
        artworkCache.put(artworkUrl, toCache);
        return artwork;
    }

}
