package com.ximalaya.ting.android.exoplayer;

/**
 * Lets a component ask whether buffered data should be drained faster than normal.
 */
public interface SpeedUpConsumer {
    /**
     * @return whether buffered data should be consumed faster.
     */
    boolean shallSpeedUpConsumeData();
}
