/*
 * Plain bean whose only state is soundType, an int it neither checks nor interprets; it starts at
 * 0.
 */
package com.ximalaya.ting.android.opensdk.model.advertis;

/** An ad of the player; its sound type tells how it plays. */
public class Advertis {
    private int soundType;

    public int getSoundType() {
        return soundType;
    }

    public void setSoundType(int soundType) {
        this.soundType = soundType;
    }
}
