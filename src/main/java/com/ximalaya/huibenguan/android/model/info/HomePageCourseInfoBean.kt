/*
 * Holds one course entry for the home page and copies it to and from a Parcel. It is used inside
 * HomePagableInfoDtoBean's course list. The strings pass through writeString and readString in a
 * fixed order that both methods must share.
 */
package com.ximalaya.huibenguan.android.model.info

import android.os.Parcel
import android.os.Parcelable

data class HomePageCourseInfoBean(
    val id: Long?,
    val nameChn: String?,
    val coverUrl: String?,
    val businessType: String?,
    val extendInfo: String?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A Long has no null form in a Parcel, so an int flag comes first: 0 means null and no
        // long follows, while 1 means a long follows.
        if (id == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeLong(id)
        }
        out.writeString(nameChn)
        out.writeString(coverUrl)
        out.writeString(businessType)
        out.writeString(extendInfo)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HomePageCourseInfoBean> =
            object : Parcelable.Creator<HomePageCourseInfoBean> {
                override fun createFromParcel(parcel: Parcel) = HomePageCourseInfoBean(
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )

                override fun newArray(size: Int) = arrayOfNulls<HomePageCourseInfoBean>(size)
            }
    }
}
