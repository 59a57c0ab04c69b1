/*
 * Holds a channel's type, data source and description, plus an availability flag, and passes them
 * across processes as a Parcelable. The three strings are final. extra shows up in toString but is
 * neither set here nor written to the parcel, so a copy read back from a parcel has extra null.
 */
package com.ximalaya.ting.kid.playerservice.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Channel implements Parcelable {

    public final String type;
    public final String dataSource;
    public final String description;
    private boolean isAvailable;

    private Object extra;

    @Override
    public String toString() {
        return "Channel{"
                + "type='" + type + '\''
                + ", dataSource='" + dataSource + '\''
                + ", description='" + description + '\''
                + ", isAvailable=" + isAvailable
                + ", extra=" + extra
                + '}';
    }

    public Channel(String type, String dataSource, String description) {
        this.type = type;
        this.dataSource = dataSource;
        this.description = description;
        // A channel built here always starts available. Nothing shown changes the flag, so only a
        // parcel copy can carry false.
        this.isAvailable = true;
    }

    // ===============================
    //      Parcelable
    // ===============================

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: the three strings, then one byte for the
        // flag.
        dest.writeString(type);
        dest.writeString(dataSource);
        dest.writeString(description);
        dest.writeByte((byte) (isAvailable ? 1 : 0));
    }

    /**
     * Reads the fields back in the same order they were written. Any nonzero byte counts as
     * available.
     */
    protected Channel(Parcel in) {
        type = in.readString();
        dataSource = in.readString();
        description = in.readString();
        isAvailable = in.readByte() != 0;
    }

}
