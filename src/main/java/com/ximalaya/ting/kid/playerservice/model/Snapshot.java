/*
 * An immutable picture of the player at one moment. It holds the media, its state, cache percent,
 * duration, position, timer, play mode and the Barrier that paused it, if any. Instances are made
 * with obtainBuilder, the chained setters and build, or read back from a parcel, and every field
 * is public and final. Fields never given to the builder stay null or 0.
 */
package com.ximalaya.ting.kid.playerservice.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.kid.playerservice.model.config.PlayMode;

import java.io.Serializable;

public class Snapshot implements Parcelable, Serializable {

    public final Media    media;
    public final PlayerState state;
    public final int     mediaCachePercent;

    public final int   duration;
    public final int   position;
    public final Timer    timer;
    public final PlayMode playMode;
    public final Barrier  pauseCause;

    /**
     * Reads the eight fields in exactly the order writeToParcel wrote them. readParcelable finds
     * each object's creator from the class name written with it, and a field written as null comes
     * back null.
     */
    protected Snapshot(Parcel in) {
        media = in.readParcelable(Media.class.getClassLoader());
        state = in.readParcelable(PlayerState.class.getClassLoader());
        mediaCachePercent = in.readInt();
        duration = in.readInt();
        position = in.readInt();
        timer = in.readParcelable(Timer.class.getClassLoader());
        playMode = in.readParcelable(PlayMode.class.getClassLoader());
        pauseCause = in.readParcelable(Barrier.class.getClassLoader());
    }

    /**
     * Copies the builder's references, so a builder reused afterwards shares the same media,
     * timer, play mode and barrier objects with this snapshot.
     */
    private Snapshot(SnapshotBuilder builder) {
        media = builder.media;
        state = builder.state;
        mediaCachePercent = builder.mediaCachePercent;
        duration = builder.duration;
        position = builder.position;
        timer = builder.timer;
        playMode = builder.playMode;
        pauseCause = builder.pauseCause;
    }

    public static SnapshotBuilder obtainBuilder() {
        return new SnapshotBuilder();
    }

    /**
     * Each setter returns the builder for chaining. Any setter can be skipped, leaving that field
     * null for objects or 0 for ints.
     */
    public static final class SnapshotBuilder {
        private Media media;
        private PlayerState       state;
        private int           mediaCachePercent;
        private int           duration;
        private int           position;
        private Timer         timer;
        private PlayMode playMode;
        private Barrier       pauseCause;

        private SnapshotBuilder() {
        }

        public SnapshotBuilder setPlayMode(PlayMode playMode) {
            this.playMode = playMode;
            return this;
        }

        public SnapshotBuilder setTimer(Timer timer) {
            this.timer = timer;
            return this;
        }

        public SnapshotBuilder setState(PlayerState state) {
            this.state = state;
            return this;
        }

        public SnapshotBuilder setMedia(Media media) {
            this.media = media;
            return this;
        }

        public SnapshotBuilder setMediaCachePercent(int mediaCachePercent) {
            this.mediaCachePercent = mediaCachePercent;
            return this;
        }

        public SnapshotBuilder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public SnapshotBuilder setPosition(int position) {
            this.position = position;
            return this;
        }

        public SnapshotBuilder setPauseCause(Barrier pauseCause) {
            this.pauseCause = pauseCause;
            return this;
        }

        public Snapshot build() {
            return new Snapshot(this);
        }
    }

    public static final Creator<Snapshot> CREATOR = new Creator<Snapshot>() {
        @Override
        public Snapshot createFromParcel(Parcel in) {
            return new Snapshot(in);
        }

        @Override
        public Snapshot[] newArray(int size) {
            return new Snapshot[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel carries no field names, so this order must match the Parcel constructor. The
        // three ints sit between state and timer.
        dest.writeParcelable(media, flags);
        dest.writeParcelable(state, flags);
        dest.writeInt(mediaCachePercent);
        dest.writeInt(duration);
        dest.writeInt(position);
        dest.writeParcelable(timer, flags);
        dest.writeParcelable(playMode, flags);
        dest.writeParcelable(pauseCause, flags);
    }
}
