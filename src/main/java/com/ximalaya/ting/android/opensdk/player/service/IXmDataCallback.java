package com.ximalaya.ting.android.opensdk.player.service;

import android.os.IInterface;

/** Tells a client process that the play list changed. */
public interface IXmDataCallback extends IInterface {
}
