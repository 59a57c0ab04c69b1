/*
 * Describes one offline module (status, version, url, hash and its file list) and writes it to a
 * Parcel by hand. The five strings go first in declaration order, followed by the file list as a
 * presence flag, a count and then each PackageFile written inline. createFromParcel reads back the
 * same sequence, so a change to either side must be made on the other side as well.
 */
package com.ximalaya.huibenguan.android.model.offline

import android.os.Parcel
import android.os.Parcelable

data class OffLinePackage(
    val moduleName: String?,
    val appModuleStatus: String?,
    val version: String?,
    val url: String?,
    val hash: String?,
    val files: List<PackageFile>?
) : Parcelable {
    override fun describeContents(): Int {
      return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(moduleName)
        dest.writeString(appModuleStatus)
        dest.writeString(version)
        dest.writeString(url)
        dest.writeString(hash)
        // A flag of 0 marks a null list, and a flag of 1 is followed by the size and then each
        // file. Two files write 1 and 2, then six strings. An empty list writes 1 and 0, and it
        // reads back as an empty list, not null.
        if (files == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(files.size)
            files.forEach {
                // Each file is written without a class name, so the reader calls
                // PackageFile.createFromParcel directly instead of readParcelable.
                it.writeToParcel(dest, flags)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<OffLinePackage> {
        override fun createFromParcel(parcel: Parcel): OffLinePackage {
            val moduleName = parcel.readString()
            val appModuleStatus = parcel.readString()
            val version = parcel.readString()
            val url = parcel.readString()
            val hash = parcel.readString()
            val files = if (parcel.readInt() == 0) {
                null
            } else {
                val filesSize = parcel.readInt()
                val files = (0 until filesSize).map {
                    PackageFile.createFromParcel(parcel) as PackageFile
                } as ArrayList<PackageFile>
                files
            }
            return OffLinePackage(moduleName, appModuleStatus, version, url, hash, files)
        }

        override fun newArray(size: Int): Array<OffLinePackage?> {
            return arrayOfNulls(size)
        }
    }
}
