/*
 * Declares the three sound patch events a client process hears: start, completion and error, each
 * carrying the SoundPatchInfo concerned and able to throw RemoteException because the call crosses
 * processes.
 */
package com.ximalaya.ting.android.opensdk.player.manager;

import android.os.IInterface;
import android.os.RemoteException;

import com.ximalaya.ting.android.opensdk.model.ad.SoundPatchInfo;

/** Tells a client process when a sound patch starts, ends or fails. */
public interface ISoundPatchStatusDispatcher extends IInterface {
    void onSoundPatchStartPlaySoundPatch(SoundPatchInfo soundPatchInfo) throws RemoteException;

    void onSoundPatchCompletePlaySoundPatch(SoundPatchInfo soundPatchInfo) throws RemoteException;

    void onSoundPatchError(SoundPatchInfo soundPatchInfo, int what, int extra) throws RemoteException;
}
