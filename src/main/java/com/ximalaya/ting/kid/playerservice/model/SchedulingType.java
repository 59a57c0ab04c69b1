/*
 * Four scheduling kinds that cross processes as their ordinal int.
 */
package com.ximalaya.ting.kid.playerservice.model;

import android.os.Parcel;
import android.os.Parcelable;

public enum SchedulingType implements Parcelable {
    NEXT,

    BACKWARD,

    FORWARD,

    HEAD;

    public static final Parcelable.Creator<SchedulingType> CREATOR = new Parcelable.Creator<SchedulingType>() {
        @Override
        public SchedulingType createFromParcel(Parcel in) {
            // Indexes values() by the ordinal written, so 2 gives FORWARD. Both sides must list
            // the constants in the same order, and an int outside 0 to 3 throws
            // ArrayIndexOutOfBoundsException.
            return SchedulingType.values()[in.readInt()];
        }

        @Override
        public SchedulingType[] newArray(int size) {
            return new SchedulingType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
