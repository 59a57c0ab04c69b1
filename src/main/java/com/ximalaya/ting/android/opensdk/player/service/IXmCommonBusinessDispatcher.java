package com.ximalaya.ting.android.opensdk.player.service;

import android.os.IInterface;
import android.os.RemoteException;

/** Asks the main process about the user's business state. */
public interface IXmCommonBusinessDispatcher extends IInterface {
    boolean userIsVip() throws RemoteException;

    void onHightPlusNoAuthorized() throws RemoteException;
}
