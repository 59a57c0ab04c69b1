package com.ximalaya.ting.android.opensdk.player.service;

import android.os.IInterface;

/** Carries the mix player's status to a client process. */
public interface IMixPlayerEventDispatcher extends IInterface {
}
