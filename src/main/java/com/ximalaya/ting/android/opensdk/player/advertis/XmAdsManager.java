/*
 * Keeps one process-wide ad manager that keys ad files by url and records which ad files are
 * cached. getPathKey turns an ad url into the key DigestUtils.md5Hex makes from it, and
 * addFilePathToCacheList puts each path in the list only once. isAdsPlaying always answers false
 * and pauseAd does nothing.
 */
package com.ximalaya.ting.android.opensdk.player.advertis;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.util.DigestUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the sound-ad manager of the player: no ad service is rebuilt, so it never plays
 * an ad; it keys ad files by url and remembers the ad files cached.
 */
public class XmAdsManager {
    private static volatile XmAdsManager sInstance;
    /**
     * Reads take no lock, and each add copies the backing array, so the list can be read from any
     * thread while another adds.
     */
    private final List<String> mCachedFiles = new CopyOnWriteArrayList<>();

    /** Told when the main sound is about to start; true means an ad took over the start. */
    public interface IPlayStartCallBack {
        boolean onPlayStart();
    }

    /** Told of the main sound's progress; true means an ad took over. */
    public interface IPlayProgressCallBack {
        boolean onPlayProgress(int index, int duration);
    }

    /** Told when the main sound ends; true lets the normal completion go on. */
    public interface IPlayCompleteCallBack {
        boolean onComplete();
    }

    private XmAdsManager() {
    }

    /**
     * Double-checked locking on the volatile field means the first call creates the instance and
     * every later call, from any thread, gets that same one.
     */
    public static XmAdsManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (XmAdsManager.class) {
                if (sInstance == null) {
                    sInstance = new XmAdsManager();
                }
            }
        }
        return sInstance;
    }

    /** The cache file name of an ad url. */
    public static String getPathKey(String url) {
        // A null url maps to the empty string and never reaches the digest, so all null urls share
        // one key.
        return url == null ? "" : DigestUtils.md5Hex(url);
    }

    public void addFilePathToCacheList(String path) {
        // Null paths are skipped, and a path already held is not added twice.
        if (path != null && !mCachedFiles.contains(path)) {
            mCachedFiles.add(path);
        }
    }

    public boolean isAdsPlaying() {
        return false;
    }

    /**
     * Has nothing to pause, since isAdsPlaying always reports that no ad is playing.
     */
    public void pauseAd() {
    }
}
