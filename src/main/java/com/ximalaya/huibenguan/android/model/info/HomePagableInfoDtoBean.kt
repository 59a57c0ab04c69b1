/*
 * Holds one page of home-screen course data that Gson fills from JSON, and copies it to and from a
 * Parcel. A Parcel carries no field names, so writeToParcel and CREATOR.createFromParcel must
 * handle the fields in the same order. Each nullable number or list element is preceded by an int
 * flag: 0 means null, 1 means a value follows. Strings go through writeString, which records null
 * by itself. Course entries are written by HomePageCourseInfoBean's own writeToParcel and read
 * back through its CREATOR.
 */
package com.ximalaya.huibenguan.android.model.info

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class HomePagableInfoDtoBean(
    val banner: String?,
    val totalCount: Int?,
    val totalPage: Int?,
    val pageSize: Int?,
    val pageNum: String?,
    @SerializedName("data") val courseInfo: List<HomePageCourseInfoBean?>?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(banner)
        // A null count writes only the 0 flag and no value, so the reader must check the flag
        // before it reads the number.
        if (totalCount == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(totalCount)
        }
        if (totalPage == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(totalPage)
        }
        if (pageSize == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(pageSize)
        }
        out.writeString(pageNum)
        // The list is written as a flag, then its size, then a flag for each entry; for example
        // [a, null] becomes 1, 2, 1, a's fields, 0.
        if (courseInfo == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(courseInfo.size)
            courseInfo.forEach {
                if (it == null) out.writeInt(0) else {
                    out.writeInt(1)
                    it.writeToParcel(out, flags)
                }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HomePagableInfoDtoBean> =
            object : Parcelable.Creator<HomePagableInfoDtoBean> {
                // Kotlin evaluates constructor arguments left to right, so each read takes values
                // from the Parcel in the exact order writeToParcel wrote them.
                override fun createFromParcel(parcel: Parcel) = HomePagableInfoDtoBean(
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else Array(
                        parcel.readInt()
                    ) {
                        if (parcel.readInt() == 0) null else HomePageCourseInfoBean.CREATOR.createFromParcel(
                            parcel
                        )
                    }.toList()
                )

                override fun newArray(size: Int) = arrayOfNulls<HomePagableInfoDtoBean>(size)
            }
    }
}
