/*
 * Wraps a Media so it can cross a Parcel boundary as a Parcelable. writeToParcel stores the media
 * as a nested Parcelable, and CREATOR rebuilds the wrapper through the protected Parcel
 * constructor, which reads it back.
 */
package com.ximalaya.ting.kid.playerservice.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.kid.playerservice.model.Media;

public class MediaWrapper implements Parcelable {

    public static final Creator<MediaWrapper> CREATOR = new Creator<MediaWrapper>() {
        @Override
        public MediaWrapper createFromParcel(Parcel in) {
            return new MediaWrapper(in);
        }

        @Override
        public MediaWrapper[] newArray(int size) {
            return new MediaWrapper[size];
        }
    };

    /**
     * Final and set only by a constructor, so one wrapper always carries the same Media.
     */
    private final Media media;

    public MediaWrapper(Media media) {
        this.media = media;
    }

    public Media getMedia() {
        return media;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(media, flags);
    }

    protected MediaWrapper(Parcel in) {
        // Uses Media's class loader so the nested Parcelable class can be resolved when reading,
        // and reads exactly the one value writeToParcel wrote.
        media = in.readParcelable(Media.class.getClassLoader());
    }

}
