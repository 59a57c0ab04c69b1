/*
 * Holds one page of home-page course entries and carries it across Android Parcel boundaries, with
 * Gson filling the course list from the JSON key "data". The Parcel constructor must read fields
 * in the exact order writeToParcel writes them: banner, three flagged Ints, pageNum, then the
 * flagged course list. Each list element is written by HomePageCourseInfoBean.writeToParcel and
 * read back through its CREATOR. Every element has its own flag, so null entries keep their
 * positions.
 */
package com.ximalaya.qiqi.android.model.info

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
    // Nullable values are preceded by a presence flag (1 = present, 0 = null)
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // The count comes before the items, so a list of three entries whose second one is
            // null is written as 1, 3, 1, item, 0, 1, item.
            val size = parcel.readInt()
            ArrayList<HomePageCourseInfoBean?>(size).apply {
                repeat(size) {
                    add(if (parcel.readInt() != 0) HomePageCourseInfoBean.CREATOR.createFromParcel(parcel) else null)
                }
            }
        } else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(banner)
        if (totalCount != null) {
            parcel.writeInt(1)
            parcel.writeInt(totalCount)
        } else {
            parcel.writeInt(0)
        }
        if (totalPage != null) {
            parcel.writeInt(1)
            parcel.writeInt(totalPage)
        } else {
            parcel.writeInt(0)
        }
        if (pageSize != null) {
            parcel.writeInt(1)
            parcel.writeInt(pageSize)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(pageNum)
        if (courseInfo != null) {
            parcel.writeInt(1)
            parcel.writeInt(courseInfo.size)
            // Items are written in list order and read back in the same order, so indexes are
            // preserved.
            for (item in courseInfo) {
                if (item != null) {
                    parcel.writeInt(1)
                    item.writeToParcel(parcel, 0)
                } else {
                    parcel.writeInt(0)
                }
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up
     * when it unparcels this type.
     */
    companion object CREATOR : Parcelable.Creator<HomePagableInfoDtoBean> {
        override fun createFromParcel(parcel: Parcel): HomePagableInfoDtoBean {
            return HomePagableInfoDtoBean(parcel)
        }

        override fun newArray(size: Int): Array<HomePagableInfoDtoBean?> {
            return arrayOfNulls(size)
        }
    }
}
