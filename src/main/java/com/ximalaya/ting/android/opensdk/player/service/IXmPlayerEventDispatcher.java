/*
 * Mirrors IXmPlayerStatusListener across processes and adds the play url request events and the
 * end of an audition, as IXmPlayerStatusListenerExtension does within one process. Unlike the
 * local listener, onSoundSwitch carries Track rather than PlayableModel. onError returns nothing,
 * so the player process cannot learn through this interface whether a client handled an error.
 */
package com.ximalaya.ting.android.opensdk.player.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.ximalaya.ting.android.opensdk.model.track.Track;

/** Carries the player's status to a client process. */
public interface IXmPlayerEventDispatcher extends IInterface {
    void onPlayStart() throws RemoteException;

    void onPlayPause() throws RemoteException;

    void onPlayStop() throws RemoteException;

    void onSoundPlayComplete() throws RemoteException;

    void onSoundPrepared() throws RemoteException;

    void onSoundSwitch(Track lastTrack, Track curTrack) throws RemoteException;

    void onBufferingStart() throws RemoteException;

    void onBufferingStop() throws RemoteException;

    void onBufferProgress(int percent) throws RemoteException;

    void onPlayProgress(int currPos, int duration) throws RemoteException;

    void onError(XmPlayerException exception) throws RemoteException;

    void onRequestPlayUrlBegin() throws RemoteException;

    void onRequestPlayUrlSuccess() throws RemoteException;

    void onRequestPlayUrlError(int code, String message) throws RemoteException;

    void onAudioAuditionOver(Track track) throws RemoteException;
}
