/*
 * A track made of several audio URLs plus a double array, a cover URL, an integer kind and a
 * title, sent between Android components as a Parcelable. The Parcel constructor reads the fields
 * in the same order that writeToParcel writes them, so any added or reordered field must change in
 * both places together.
 */
package com.ximalaya.ting.android.opensdk.player.simplePlayer.mixplay;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MixTrack implements Parcelable {
    /** 微睡眠类型 */
    public static final int KIND_WHALE_SLEEP = 1;
    private List<String> urls;
    private double[] keys;
    private String coverUrl;
    private int kind;
    private String title;

    public MixTrack() {}

    /**
     * Each read here mirrors one write in writeToParcel. If a null list or array was written,
     * createStringArrayList and createDoubleArray return null, so those fields can come back null.
     */
    protected MixTrack(Parcel in) {
        this.urls = in.createStringArrayList();
        this.keys = in.createDoubleArray();
        this.coverUrl = in.readString();
        this.kind = in.readInt();
        this.title = in.readString();
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public double[] getKeys() {
        return keys;
    }

    public void setKeys(double[] keys) {
        this.keys = keys;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.urls);
        dest.writeDoubleArray(this.keys);
        dest.writeString(this.coverUrl);
        dest.writeInt(this.kind);
        dest.writeString(this.title);
    }

    /**
     * Android rebuilds instances through this public static field named CREATOR; newArray only
     * allocates a typed array of the requested size.
     */
    public static final Creator<MixTrack> CREATOR = new Creator<MixTrack>() {
        @Override
        public MixTrack createFromParcel(Parcel in) {
            return new MixTrack(in);
        }

        @Override
        public MixTrack[] newArray(int size) {
            return new MixTrack[size];
        }
    };
}
