/*
 * Holds the settings for a course web page and makes them Parcelable so they can travel in a
 * Bundle. writeToParcel writes the title and then four flags, and createFromParcel reads them back
 * in the same order. Any new field has to be added at the same position on both sides.
 */
package com.ximalaya.huibenguan.android.container.navigation.dashboard.course

import android.os.Parcel
import android.os.Parcelable

class H5Bean(
    val title: String? = null,
    val allowZoom: Boolean = true,
    val allowScroll: Boolean = true,
    val showTitleBar: Boolean = true,
    val showBackButton: Boolean = false,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        // Each Boolean is stored as an Int, 1 for true and 0 for false.
        dest.writeInt(if (allowZoom) 1 else 0)
        dest.writeInt(if (allowScroll) 1 else 0)
        dest.writeInt(if (showTitleBar) 1 else 0)
        dest.writeInt(if (showBackButton) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<H5Bean> {
        /**
         * Any nonzero Int reads back as true, and arguments are given by name, so the read order
         * alone must match the write order.
         */
        override fun createFromParcel(parcel: Parcel): H5Bean  = with(parcel){
            H5Bean(
                title = readString(),
                allowZoom = readInt() != 0,
                allowScroll = readInt() != 0,
                showTitleBar = readInt() != 0,
                showBackButton = readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<H5Bean?> {
            return arrayOfNulls(size)
        }
    }
}
