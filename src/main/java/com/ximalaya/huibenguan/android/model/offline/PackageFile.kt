/*
 * Identifies one file of an offline package by url, file name and MIME type, and writes the three
 * nullable strings to a Parcel in that order.
 */
package com.ximalaya.huibenguan.android.model.offline

import android.os.Parcel
import android.os.Parcelable

data class PackageFile(
    val url: String?,
    val fileName: String?,
    val mimeType: String?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(fileName)
        parcel.writeString(mimeType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PackageFile> {
        override fun createFromParcel(parcel: Parcel): PackageFile {
            // writeString already records null, so no presence flags are needed, but the three
            // reads must stay in the order they were written.
            return PackageFile(parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<PackageFile?> {
            return arrayOfNulls(size)
        }
    }
}
