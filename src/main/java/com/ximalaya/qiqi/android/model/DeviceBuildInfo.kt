/*
 * Holds the status bar and navigation bar heights as a Parcelable value so they can travel in
 * bundles; Store also keeps it as JSON.
 */
package com.ximalaya.qiqi.android.model

import android.os.Parcel
import android.os.Parcelable

data class DeviceBuildInfo(val statusBarHeight:Int,val navBarHeight:Int):Parcelable{
    /**
     * The fields are read in the same order writeToParcel writes them, so changing only one order
     * would swap the two heights.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(statusBarHeight)
        parcel.writeInt(navBarHeight)
    }

    companion object CREATOR : Parcelable.Creator<DeviceBuildInfo> {
        override fun createFromParcel(parcel: Parcel): DeviceBuildInfo {
            return DeviceBuildInfo(parcel)
        }

        override fun newArray(size: Int): Array<DeviceBuildInfo?> {
            return arrayOfNulls(size)
        }
    }

}
