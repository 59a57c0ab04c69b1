/*
 * Wraps an app name and its list of OffLinePackage entries for a Parcel. It uses the same layout
 * that OffLinePackage uses for its files: a null flag, then a count, then each element written
 * inline.
 */
package com.ximalaya.huibenguan.android.model.offline

import android.os.Parcel
import android.os.Parcelable

data class OffLineResponse(
    var appName: String?,
    var packages: List<OffLinePackage>?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appName)
        if (packages == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // packages is a var property, so Kotlin cannot smart-cast it after the null check, and
            // each access needs !!.
            parcel.writeInt(packages!!.size)
            packages!!.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OffLineResponse> {
        override fun createFromParcel(parcel: Parcel): OffLineResponse {
            val appName = parcel.readString()
            // Any non-zero flag counts as present, and the count that follows sets how many
            // OffLinePackage records are read.
            val packages = if (parcel.readInt() == 0) {
                null
            } else {
                val packagesSize = parcel.readInt()
                val packages = (0 until packagesSize).map {
                    OffLinePackage.createFromParcel(parcel) as OffLinePackage
                } as ArrayList<OffLinePackage>
                packages
            }
            return OffLineResponse(appName, packages)
        }

        override fun newArray(size: Int): Array<OffLineResponse?> {
            return arrayOfNulls(size)
        }
    }
}
