/*
 * Lets the player process call into the main process for the user's vip status and for a track's
 * download state and file path; each call can throw RemoteException.
 */
package com.ximalaya.ting.android.opensdk.player.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.ximalaya.ting.android.opensdk.model.track.Track;

/** Asks the main process about the user and the downloads: what the player process cannot know. */
public interface IXmCommonBusinessDispatcher extends IInterface {
    boolean userIsVip() throws RemoteException;

    /** The track needs a higher level than the user has for its best quality. */
    void onHightPlusNoAuthorized(Track track) throws RemoteException;

    /** The path of the track's downloaded file, or null. */
    String getDownloadPlayPath(Track track) throws RemoteException;

    boolean isOldTrackDownload(Track track) throws RemoteException;
}
