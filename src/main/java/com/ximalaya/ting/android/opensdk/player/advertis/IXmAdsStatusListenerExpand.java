/*
 * Callback contract for ad playback. An implementer must supply all eight methods, since none has
 * a default body. The interface fixes no call order of its own.
 */
package com.ximalaya.ting.android.opensdk.player.advertis;

import com.ximalaya.ting.android.opensdk.model.advertis.Advertis;
import com.ximalaya.ting.android.opensdk.model.advertis.AdvertisList;

import java.util.List;

/** Hears the state of the player's ads: fetching them, buffering, playing and failing. */
public interface IXmAdsStatusListenerExpand {
    void onGetForwardVideo(List<Advertis> forwardVideos);

    /**
     * The interface gives no meaning to position or to the two flags; it only passes them through.
     */
    void onStartGetAdsInfo(int position, boolean isPreAd, boolean isRequestCompanionAds);

    void onGetAdsInfo(AdvertisList model);

    void onAdsStartBuffering();

    void onAdsStopBuffering();

    void onStartPlayAds(Advertis advertis, int position);

    void onCompletePlayAds();

    /**
     * what and extra are raw ints whose meaning this interface does not fix.
     */
    void onError(int what, int extra);
}
