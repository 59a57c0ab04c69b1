/*
 * Has one callback with no arguments, so a listener must read back whatever history it needs after
 * each change.
 */
package com.ximalaya.ting.android.opensdk.player.service;

import android.os.IInterface;
import android.os.RemoteException;

/** Tells a client process that the play history changed. */
public interface IXmPlayHistoryListener extends IInterface {
    void onPlayHistoryChanged() throws RemoteException;
}
