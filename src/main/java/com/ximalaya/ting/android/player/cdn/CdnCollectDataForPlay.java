package com.ximalaya.ting.android.player.cdn;

/** The CDN download figures of one play, handed to the host app for its statistics. */
public class CdnCollectDataForPlay {
}
