/*
 * Holds only the AudioType enum, which names the five source formats a player distinguishes.
 */
package com.ximalaya.ting.android.player;

/**
 * Kinds of media source a player tells apart.
 */
public class XMediaplayerJNI {
    public enum AudioType {
        NORMAL_FILE,
        M3U8_FILE,
        M3U8_STATIC_FILE,
        HLS_FILE,
        FLV_FILE
    }
}
