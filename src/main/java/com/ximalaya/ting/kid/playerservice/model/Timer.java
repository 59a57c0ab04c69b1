/*
 * Holds a timer's int type and value plus a current reading, for passing across processes. A new
 * Timer is made from an existing one with a fresh current, so type and value carry over while
 * current changes. Equality ignores current, so such copies compare equal to the timer they came
 * from.
 */
package com.ximalaya.ting.kid.playerservice.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Timer implements Parcelable {

    private int type;
    private int value;
    private int current;

    /**
     * val must not be null. Only its type and value are taken; current comes from the argument.
     */
    public Timer(Timer val, int current) {
        this.type = val.type;
        this.value = val.value;
        this.current = current;
    }

    protected Timer(Parcel in) {
        type = in.readInt();
        value = in.readInt();
        current = in.readInt();
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public int getCurrent() {
        return current;
    }


    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Timer)) return false;

        Timer other = (Timer) o;
        // For example, type 1 value 30 current 10 equals type 1 value 30 current 25.
        return type == other.type && value == other.value;
    }

    @Override
    public String toString() {
        return "Timer{" +
                "type=" + type +
                ", value=" + value +
                ", current=" + current +
                '}';
    }

    // =============================
    //       Parcelable
    // =============================

    public static final Creator<Timer> CREATOR = new Creator<Timer>() {
        @Override
        public Timer createFromParcel(Parcel in) {
            return new Timer(in);
        }

        @Override
        public Timer[] newArray(int size) {
            return new Timer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is type, value, current, matching the Parcel constructor.
        dest.writeInt(type);
        dest.writeInt(value);
        dest.writeInt(current);
    }

}
