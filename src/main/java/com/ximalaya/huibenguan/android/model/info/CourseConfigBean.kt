/*
 * Holds course configuration values and carries them between Android components as a Parcel. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, so any field
 * added, removed or reordered must change both together. Each nullable Long and Boolean is
 * preceded by an int presence marker, 0 for null and 1 for present. Strings go through writeString
 * and readString directly, with no marker. The CREATOR companion rebuilds instances from that
 * stream.
 */
package com.ximalaya.huibenguan.android.model.info

import android.os.Parcel
import android.os.Parcelable

/**
 * 获取课程配置项数据
 */
data class CourseConfigBean(
    /**
     * 训练营 ID
     */
    val campID: Long?,
    /**
     * 专辑 ID
     */
    val albumID: Long?,

    /**
     * 营销活动标识
     */
    val promoID: Long?,
    /**
     * ref 标识
     */
    val presalePageRef: Long?,

    /**
     * 一级渠道号
     */
    val channelLv1: String?,
    /**
     * 二级渠道号
     */
    val channelLv2: String?,
    /**
     * 是否免费课
     */
    val free: Boolean?,
    /**
     * 新人引导页
     */
    val newUserGuideUrl: String?,
    /**
     * 免费课 banner 图
     */
    val freeCourseBannerUrl: String?,
    /**
     * 付费课 banner 图
     */
    val payCourseBannerUrl: String?,
    /**
     * 首课 banner 图
     */
    val firstCourseBannerUrl: String?,
    /**
     * 标题
     */
    val title: String?,
    /**
     * 副标题
     */
    val subTitle: String?,
    /**
     *  售价
     */
    val price: String?,
    /**
     * 原价
     */
    val originalPrice: String?,
    /**
     * 阅读数
     */
    val readNum: String? ) : Parcelable {
    /**
     * Reads four marked Longs, two strings, the marked free flag, then nine strings, matching
     * writeToParcel. Example: free = false is written as 1 then 0 and reads back as false, while
     * free = null is written as a single 0, so no value int is consumed for it.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Field order here defines the wire layout the Parcel constructor expects, and flags is not
     * used by this class.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (campID == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(campID)
        }
        if (albumID == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(albumID)
        }
        if (promoID == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(promoID)
        }
        if (presalePageRef == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(presalePageRef)
        }
        parcel.writeString(channelLv1)
        parcel.writeString(channelLv2)
        // A Boolean takes two ints here, the presence marker and then 1 or 0 for the value.
        if (free == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (free) 1 else 0)
        }
        parcel.writeString(newUserGuideUrl)
        parcel.writeString(freeCourseBannerUrl)
        parcel.writeString(payCourseBannerUrl)
        parcel.writeString(firstCourseBannerUrl)
        parcel.writeString(title)
        parcel.writeString(subTitle)
        parcel.writeString(price)
        parcel.writeString(originalPrice)
        parcel.writeString(readNum)
    }

    /**
     * Returning 0 declares that no special objects such as file descriptors are in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR because Parcelable lookup expects a static field of that name
     * to rebuild the object.
     */
    companion object CREATOR : Parcelable.Creator<CourseConfigBean> {
        override fun createFromParcel(parcel: Parcel): CourseConfigBean {
            return CourseConfigBean(parcel)
        }

        /**
         * The array starts filled with nulls, with one slot for each of the size items requested.
         */
        override fun newArray(size: Int): Array<CourseConfigBean?> {
            return arrayOfNulls(size)
        }
    }


}
