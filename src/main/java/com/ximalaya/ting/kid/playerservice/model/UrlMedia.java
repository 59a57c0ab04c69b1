/*
 * Wraps an address string in a Url id and hands it to Media; getUrl reads it back from that id.
 * Both types are Parcelable through their CREATORs: the media through Media's parcel constructor,
 * the id as one string.
 */
package com.ximalaya.ting.kid.playerservice.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A media played straight from its address; the address is its id.
 */
public class UrlMedia extends Media<UrlMedia.Url> {

    public UrlMedia(String url) {
        super(new Url(url));
    }

    private UrlMedia(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<UrlMedia> CREATOR = new Parcelable.Creator<UrlMedia>() {
        @Override
        public UrlMedia createFromParcel(Parcel in) {
            return new UrlMedia(in);
        }

        @Override
        public UrlMedia[] newArray(int size) {
            return new UrlMedia[size];
        }
    };

    public String getUrl() {
        return getMediaId().url;
    }

    public static class Url implements MediaId {
        private final String url;

        Url(String url) {
            this.url = url;
        }

        public static final Parcelable.Creator<Url> CREATOR = new Parcelable.Creator<Url>() {
            @Override
            public Url createFromParcel(Parcel in) {
                return new Url(in.readString());
            }

            @Override
            public Url[] newArray(int size) {
                return new Url[size];
            }
        };

        @Override
        public int describeContents() {
            // No file descriptors are written, so this returns 0.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes exactly one string, which createFromParcel reads back with readString. A new
            // field must be written and read in the same order on both sides.
            dest.writeString(url);
        }
    }
}
