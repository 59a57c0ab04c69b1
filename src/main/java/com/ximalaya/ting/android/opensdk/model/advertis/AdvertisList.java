package com.ximalaya.ting.android.opensdk.model.advertis;

/** The ads of a sound. */
public class AdvertisList {
}
