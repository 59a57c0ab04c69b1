/*
 * Hands out one instance whose useSoftDecoder always answers false.
 */
package com.ximalaya.ting.android.opensdk.player.manager;

/**
 * Chooses how tracks are decoded: by the device's own decoders; nothing here asks for software
 * (ffmpeg) decoding.
 */
public class TrackDecoderStrategy {
    /**
     * Created when the class loads, so getInstance needs no lock or null check.
     */
    private static final TrackDecoderStrategy sInstance = new TrackDecoderStrategy();

    public static TrackDecoderStrategy getInstance() {
        return sInstance;
    }

    public boolean useSoftDecoder() {
        return false;
    }
}
