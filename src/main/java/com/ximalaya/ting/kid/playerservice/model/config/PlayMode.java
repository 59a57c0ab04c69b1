/*
 * Immutable pair of an int mode and a reversed flag that compares by value and can pass through a
 * Parcel. Its fields are final, so changing a setting means building a new PlayMode.
 */
package com.ximalaya.ting.kid.playerservice.model.config;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayMode implements Parcelable {

    private final int mode;
    private final boolean reversed;

    /**
     * Defaults reversed to true, so new PlayMode(0) equals new PlayMode(0, true) but not new
     * PlayMode(0, false).
     */
    public PlayMode(int mode) {
        this(mode, true);
    }

    public PlayMode(int mode, boolean reversed) {
        this.mode = mode;
        this.reversed = reversed;
    }

    /**
     * Reads the int and then the flag byte, mirroring writeToParcel, and any nonzero byte counts
     * as true.
     */
    public PlayMode(Parcel in) {
        this.mode = in.readInt();
        this.reversed = in.readByte() != 0;
    }

    public int getMode() {
        return mode;
    }

    public boolean isReversed() {
        return reversed;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof PlayMode)) {
            return false;
        }
        PlayMode that = (PlayMode) o;
        return this.mode == that.mode
                && this.reversed == that.reversed;
    }

    @Override
    public String toString() {
        return "PlayMode{" +
                "mode=" + mode +
                ", isReversed=" + reversed +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mode);
        // The flag is stored as a single byte, 1 or 0.
        dest.writeByte(this.reversed ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlayMode> CREATOR = new Creator<PlayMode>() {
        @Override
        public PlayMode createFromParcel(Parcel source) {
            return new PlayMode(source);
        }

        @Override
        public PlayMode[] newArray(int size) {
            return new PlayMode[size];
        }
    };
}
