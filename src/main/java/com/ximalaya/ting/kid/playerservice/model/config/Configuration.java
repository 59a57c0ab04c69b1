/*
 * Holds player settings (play mode, data policy, progress accuracy, playback speed, mute) and
 * packs them into a Parcel as a Parcelable. Setters return the same object so calls chain, as the
 * constructor does to fill its defaults. The Parcel constructor must read fields in exactly the
 * order writeToParcel writes them.
 */
package com.ximalaya.ting.kid.playerservice.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Configuration implements Parcelable, Serializable {

    private PlayMode playMode;
    private DataPolicy dataPolicy;
    private ProgressAccuracy progressAccuracy;
    private float playbackSpeed;
    private boolean isMuted;

    /**
     * Defaults are PlayMode(0), whose one-argument constructor sets reversed to true, then
     * WIFI_ONLY, SECOND, speed 1.0 and not muted.
     */
    public Configuration() {
        setPlayMode(new PlayMode(0))
                .setDataPolicy(DataPolicy.WIFI_ONLY)
                .setProgressAccuracy(ProgressAccuracy.SECOND)
                .setPlaybackSpeed(1.f)
                .setMuted(false);
    }

    public boolean isMuted() {
        return isMuted;
    }

    public Configuration setMuted(boolean muted) {
        isMuted = muted;
        return this;
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    /**
     * A null argument leaves the current play mode in place, and setDataPolicy does the same,
     * while setProgressAccuracy accepts null.
     */
    public Configuration setPlayMode(PlayMode playMode) {
        if (playMode != null)
            this.playMode = playMode;
        return this;
    }

    public DataPolicy getDataPolicy() {
        return dataPolicy;
    }

    public Configuration setDataPolicy(DataPolicy dataPolicy) {
        if (dataPolicy != null)
            this.dataPolicy = dataPolicy;
        return this;
    }

    public ProgressAccuracy getProgressAccuracy() {
        return progressAccuracy;
    }

    public Configuration setProgressAccuracy(ProgressAccuracy progressAccuracy) {
        this.progressAccuracy = progressAccuracy;
        return this;
    }

    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    public Configuration setPlaybackSpeed(float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
        return this;
    }

    /**
     * Equality covers data policy (by value()), mute, play mode and speed within a tolerance, and
     * progress accuracy is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Configuration)) {
            return false;
        }
        Configuration that = (Configuration) o;
        return this.dataPolicy.value() == that.dataPolicy.value()
                && this.isMuted == that.isMuted
                && this.playMode.equals(that.playMode)
                && this.isPlaybackSpeedEquals(that);
    }

    /**
     * Speeds count as equal when they differ by less than 0.001, so 1.0 and 1.0005 match but 1.0
     * and 1.002 do not, and a null argument gives false.
     */
    public boolean isPlaybackSpeedEquals(Configuration that) {
        if (that == null) {
            return false;
        }

        return Math.abs(this.playbackSpeed - that.playbackSpeed) < 0.001F;

    }

    protected Configuration(Parcel in) {
        playMode = in.readParcelable(PlayMode.class.getClassLoader());
        int dataPolicyIndex = in.readInt();
        // -1 marks a null enum, and other values are ordinals, not value(), so UNLIMITED travels
        // as 1 though its value() is 2.
        dataPolicy = dataPolicyIndex == -1 ? null : DataPolicy.values()[dataPolicyIndex];
        int progressAccuracyIndex = in.readInt();
        progressAccuracy = progressAccuracyIndex == -1 ? null : ProgressAccuracy.values()[progressAccuracyIndex];
        playbackSpeed = in.readFloat();
        isMuted = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.playMode, flags);
        dest.writeInt(this.dataPolicy == null ? -1 : this.dataPolicy.ordinal());
        dest.writeInt(this.progressAccuracy != null ? this.progressAccuracy.ordinal() : -1);
        dest.writeFloat(this.playbackSpeed);
        dest.writeInt(isMuted ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel readers use this to rebuild a Configuration through the protected Parcel constructor.
     */
    public static final Creator<Configuration> CREATOR = new Creator<Configuration>() {
        @Override
        public Configuration createFromParcel(Parcel in) {
            return new Configuration(in);
        }

        @Override
        public Configuration[] newArray(int size) {
            return new Configuration[size];
        }
    };
}
