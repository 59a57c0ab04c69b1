/*
 * Holds the identity shared by tracks and radios. equals and hashCode use only kind and dataId, so
 * changing playedDuration never moves a model within a set or map. Subclasses set kind in their
 * constructors.
 */
package com.ximalaya.ting.android.opensdk.model;

/**
 * Base of everything the player can play: an id, a kind ("track", "radio", ...) and the time
 * already played of it.
 */
public class PlayableModel {
    public static final String KIND_TRACK = "track";

    protected long dataId;
    protected String kind;
    protected long playedDuration;

    public long getDataId() {
        return dataId;
    }

    public void setDataId(long dataId) {
        this.dataId = dataId;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public long getPlayedDuration() {
        return playedDuration;
    }

    public void setPlayedDuration(long playedDuration) {
        this.playedDuration = playedDuration;
    }

    /** Two models are the same sound when kind and id match. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PlayableModel)) {
            return false;
        }
        PlayableModel other = (PlayableModel) o;
        // A null kind equals only another null kind, so a bare PlayableModel never equals a Track
        // with the same id.
        return dataId == other.dataId && (kind == null ? other.kind == null : kind.equals(other.kind));
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the way Long.hashCode does, then mixes in kind. For
        // example, dataId 1 gives 1, times 31 is 31, plus kind's hash. It uses the same two fields
        // as equals, so equal models hash alike.
        return (int) (dataId ^ (dataId >>> 32)) * 31 + (kind == null ? 0 : kind.hashCode());
    }
}
