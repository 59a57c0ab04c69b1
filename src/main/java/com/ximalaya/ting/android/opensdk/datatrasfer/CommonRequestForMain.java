/*
 * Routes player data requests through a single static IPlayerRequestProvider that
 * setRequestProvider installs, so setRequestProvider must be called before the other methods do
 * any work. Until then, or after null is passed, the callback methods return without invoking the
 * callback, lookups return null, and getUserAgent returns a fixed fallback.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.player.cdn.CdnCollectDataForPlay;

import java.util.Map;

/**
 * 将数据请求分发给注册的IPlayerRequestProvider
 */
public class CommonRequestForMain {

    /**
     * Every caller in the process shares this provider, and a later setRequestProvider call
     * replaces it for all of them.
     */
    private static IPlayerRequestProvider mRequestProvider;

    public static void setRequestProvider(IPlayerRequestProvider requestProvider) {
        mRequestProvider = requestProvider;
    }

    /**
     * Without a provider the callback is never called, so a caller waiting on it gets neither
     * success nor error.
     */
    public static void updateTrackForPlay(Map<String, String> params, IDataCallBack<Track> callBack, Track track) {
        if (mRequestProvider != null) {
            mRequestProvider.updateTrackForPlay(params, callBack, track);
        }
    }

    public static void getTrackList(Map<String, String> params, IDataCallBack<CommonTrackList> callBack) {
        if (mRequestProvider != null) {
            mRequestProvider.getTrackList(params, callBack);
        }
    }

    public static String getChargeDownloadUrl(Track track) {
        if (mRequestProvider != null) {
            return mRequestProvider.getChargeDownloadUrl(track);
        }
        return null;
    }

    public static String getUserAgent() {
        if (mRequestProvider != null) {
            return mRequestProvider.getUseAgent();
        }
        // This literal is returned only while no provider is set; otherwise the result comes from
        // the provider's getUseAgent.
        return "android_qq_native";
    }

    public static Track getTrackInfo(long trackId) {
        if (mRequestProvider != null) {
            return mRequestProvider.getTrackInfo(trackId);
        }
        return null;
    }

    public static void getTrackInfo(long trackId, IDataCallBack<Track> callBack) {
        if (mRequestProvider != null) {
            mRequestProvider.getTrackInfo(trackId, callBack);
        }
    }

    public static void statDownLoadCDN(CdnCollectDataForPlay cdnCollectDataForPlay) {
        if (mRequestProvider != null) {
            mRequestProvider.statDownLoadCDN(cdnCollectDataForPlay);
        }
    }

}
