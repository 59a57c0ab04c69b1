/*
 * Describes one leak path as a class name, path text and retained size, and can be written to and
 * rebuilt from an Android Parcel. writeToParcel and the Parcel constructor handle the same three
 * values in the same order. CREATOR depends on that order when it rebuilds instances from a
 * Parcel.
 */
package com.ximalaya.ting.android.mm.leak;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class LeakPath implements Parcelable {

    public String className;
    public String path;
    public long leakRetainedSize;

    public LeakPath() {}

    public LeakPath(String className, String path, long leakRetainedSize) {
        this.className = className;
        this.path = path;
        this.leakRetainedSize = leakRetainedSize;
    }

    /**
     * Reads className, path and leakRetainedSize in exactly the order writeToParcel writes them;
     * changing one side alone would misread every later value.
     */
    protected LeakPath(Parcel in) {
        AppMethodBeat.i(23878);
        className = in.readString();
        path = in.readString();
        leakRetainedSize = in.readLong();
        AppMethodBeat.o(23878);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        AppMethodBeat.i(23879);
        dest.writeString(className);
        dest.writeString(path);
        dest.writeLong(leakRetainedSize);
        AppMethodBeat.o(23879);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    /**
     * Assigned in the static block, so it is set once the class is loaded and before any Parcel
     * can be read into a LeakPath.
     */
    public static final Creator<LeakPath> CREATOR;

    static {
        AppMethodBeat.i(23881);
        CREATOR = new Creator<LeakPath>() {
            @Override
            public LeakPath createFromParcel(Parcel in) {
                AppMethodBeat.i(23826);
                LeakPath leakPath = new LeakPath(in);
                AppMethodBeat.o(23826);
                return leakPath;
            }

            @Override
            public LeakPath[] newArray(int size) {
                return new LeakPath[size];
            }
        };
        AppMethodBeat.o(23881);
    }

    @Override
    public String toString() {
        AppMethodBeat.i(23880);
        String str = "LeakPath{" +
                "className='" + className + '\'' +
                ", path='" + path + '\'' +
                ", leakRetainedSize=" + leakRetainedSize +
                '}';
        AppMethodBeat.o(23880);
        return str;
    }
}
