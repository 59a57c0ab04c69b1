/*
 * Wraps a media id so a playable item can be parcelled or serialized. The id must be both
 * Parcelable and Serializable, which MediaId requires. The parcel form is only the id written with
 * writeParcelable. Reading it back uses MediaId's class loader to find the concrete id's creator.
 */
package com.ximalaya.ting.kid.playerservice.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Media<T extends MediaId> implements Parcelable, Serializable {
    private T mediaId;

    public T getMediaId() {
        return mediaId;
    }

    protected Media(T mediaId) {
        this.mediaId = mediaId;
    }

    /**
     * This creator always builds a plain Media around the id read back.
     */
    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mediaId, flags);
    }

    protected Media(Parcel in) {
        mediaId = in.readParcelable(MediaId.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "Media{" +
                "mediaId=" + mediaId +
                '}';
    }
}
