/*
 * Represents one home-page course entry and flattens it into an Android Parcel. Only the nullable
 * Long id is preceded by a presence flag. The four strings are written directly and the
 * constructor reads everything back in write order.
 */
package com.ximalaya.qiqi.android.model.info

import android.os.Parcel
import android.os.Parcelable

data class HomePageCourseInfoBean(
    val id: Long?,
    val nameChn: String?,
    val coverUrl: String?,
    val businessType: String?,
    val extendInfo: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readLong() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null id writes only the 0 flag, so the reader must skip readLong in that case or every
        // later string shifts.
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeLong(id)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(nameChn)
        parcel.writeString(coverUrl)
        parcel.writeString(businessType)
        parcel.writeString(extendInfo)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HomePageCourseInfoBean> {
        override fun createFromParcel(parcel: Parcel): HomePageCourseInfoBean {
            return HomePageCourseInfoBean(parcel)
        }

        override fun newArray(size: Int): Array<HomePageCourseInfoBean?> {
            return arrayOfNulls(size)
        }
    }
}
