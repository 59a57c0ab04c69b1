package com.ximalaya.ting.android.opensdk.model.xdcs;

/** How the player reports the CDN it plays from. */
public class CdnConfigModel {
}
