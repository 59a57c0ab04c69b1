package com.ximalaya.ting.kid.playerservice.model;

import android.os.Parcel;

/**
 * A media played straight from its address; the address is its id.
 */
public class UrlMedia extends Media<UrlMedia.Url> {

    public UrlMedia(String url) {
        super(new Url(url));
    }

    public String getUrl() {
        return getMediaId().url;
    }

    public static class Url implements MediaId {
        private final String url;

        Url(String url) {
            this.url = url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
        }
    }
}
