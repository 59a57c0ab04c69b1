/*
 * Declares the ad events sent to a client process: forward video ads, the ad request starting and
 * its AdvertisList arriving, buffering starting and stopping, an ad starting and completing, and
 * errors, each able to throw RemoteException.
 */
package com.ximalaya.ting.android.opensdk.player.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.ximalaya.ting.android.opensdk.model.advertis.Advertis;
import com.ximalaya.ting.android.opensdk.model.advertis.AdvertisList;

import java.util.List;

/** Carries the state of the player's ads to a client process. */
public interface IXmAdsEventDispatcher extends IInterface {
    void onGetForwardVideo(List<Advertis> advertis) throws RemoteException;

    void onStartGetAdsInfo(int position, boolean isPreAd, boolean isRequestCompanionAds) throws RemoteException;

    void onGetAdsInfo(AdvertisList ads) throws RemoteException;

    void onAdsStartBuffering() throws RemoteException;

    void onAdsStopBuffering() throws RemoteException;

    void onStartPlayAds(Advertis ad, int position) throws RemoteException;

    void onCompletePlayAds() throws RemoteException;

    void onError(int what, int extra) throws RemoteException;
}
