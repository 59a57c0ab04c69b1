/*
 * A string-keyed store of Serializable values that can travel as a Parcelable or through Java
 * serialization. Every accessor and writeToParcel lock the instance. Puts, reads and removes from
 * different threads therefore don't interleave with each other or with writing to a parcel.
 */
package com.ximalaya.ting.kid.playerservice.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

public class Env implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    private HashMap<String, Serializable> props;

    public Env() {
        props = new HashMap<>();
    }

    public synchronized void put(String key, Serializable obj) {
        props.put(key, obj);
    }

    /**
     * Returns null for a missing key. A stored value of another type makes the cast throw
     * ClassCastException.
     */
    public synchronized String getString(String key) {
        return (String) props.get(key);
    }

    /**
     * Same rule as getString: null when absent, ClassCastException when the value is not a Long.
     */
    public synchronized Long getLong(String key) {
        return (Long) props.get(key);
    }

    public synchronized Serializable get(String key) {
        return props.get(key);
    }

    public synchronized void remove(String key) {
        props.remove(key);
    }

    public static final Creator<Env> CREATOR = new Creator<Env>() {
        @Override
        public Env createFromParcel(Parcel in) {
            return new Env(in);
        }

        @Override
        public Env[] newArray(int size) {
            return new Env[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    protected Env(Parcel in) {
        // Uses this class's loader so that values of application classes can be resolved when the
        // map is read back.
        props = in.readHashMap(this.getClass().getClassLoader());
    }

    @Override
    public synchronized String toString() {
        return "Env{" +
                "props=" + props +
                '}';
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(props);
    }
}
