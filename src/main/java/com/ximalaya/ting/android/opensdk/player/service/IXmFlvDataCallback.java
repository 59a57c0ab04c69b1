package com.ximalaya.ting.android.opensdk.player.service;

import android.os.IInterface;

/** Hands FLV data of a live stream to a client process. */
public interface IXmFlvDataCallback extends IInterface {
}
