/*
 * Reports the two outcomes of fetching a track's base info to a client process: the Track on
 * success, or a BaseInfoOnErrorModel on failure.
 */
package com.ximalaya.ting.android.opensdk.player.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.ximalaya.ting.android.opensdk.model.BaseInfoOnErrorModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;

/** Tells a client process how fetching a track's base info went. */
public interface IXmPlayerBaseInfoRequestDispatcher extends IInterface {
    void onTrackBaseInfoBackSuccess(Track track) throws RemoteException;

    void onTrackBaseInfoBackError(BaseInfoOnErrorModel model) throws RemoteException;
}
