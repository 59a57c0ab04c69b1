/*
 * Holds the status-bar and navigation-bar heights as Ints and writes them to and reads them from a
 * Parcel, so they can be passed between Android components.
 */
package com.ximalaya.huibenguan.android.model

import android.os.Parcel
import android.os.Parcelable

data class DeviceBuildInfo(
    val statusBarHeight: Int,
    val navBarHeight: Int
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(statusBarHeight)
        dest.writeInt(navBarHeight)
    }

    companion object CREATOR : Parcelable.Creator<DeviceBuildInfo> {
        override fun createFromParcel(parcel: Parcel): DeviceBuildInfo {
            // Kotlin evaluates arguments left to right, so the first readInt fills
            // statusBarHeight, which matches the order writeToParcel used.
            return DeviceBuildInfo(parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<DeviceBuildInfo?> {
            return arrayOfNulls(size)
        }
    }
}
