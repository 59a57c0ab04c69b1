/*
 * Carries the result of a course order, including a nested OrderResponse, between Android
 * components as a Parcel. Each nullable Long, Boolean and the nested object is preceded by an int
 * marker, 0 for null and 1 for present. The nested OrderResponse is written inline with its own
 * writeToParcel and read back with OrderResponse.CREATOR, so its layout becomes part of this one.
 * The read order in the Parcel constructor must match writeToParcel exactly.
 */
package com.ximalaya.huibenguan.android.model.info

import android.os.Parcel
import android.os.Parcelable

/**
 * 课程下单数据
 */
data class CourseTradeOrderBean(
    /**
     * 专辑 ID
     */
    val albumID: Long?,

    /**
     * 是否免费课
     */
    val free: Boolean?,
    /**
     * 新人引导页
     */
    val newUserGuideUrl: String?,
    /**
     * 下单结果
     */
    val orderResponseDto: OrderResponse?,
    /**
     * 订单状态标识
     */
    val orderStatus: Boolean?,
    /**
     * 商品ID
     */
    val productID: Long?,
    val times: Long?,
    /**
     *  uid
     */
    val uid: Long? ) : Parcelable {
    /**
     * Example: with orderResponseDto null, the stream holds a single 0 at that point, so
     * OrderResponse.CREATOR is skipped and the next int read is the orderStatus marker.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        if (parcel.readInt() == 0) null else OrderResponse.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong()
    ) {
    }

    /**
     * flags is passed on unchanged to the nested OrderResponse.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (albumID == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(albumID)
        }
        if (free == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (free) 1 else 0)
        }
        parcel.writeString(newUserGuideUrl)
        // The nested object's fields follow its marker directly, so a change to OrderResponse's
        // parcel layout shifts every field after it.
        if (orderResponseDto == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            orderResponseDto.writeToParcel(parcel, flags)
        }
        if (orderStatus == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (orderStatus) 1 else 0)
        }
        if (productID == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(productID)
        }
        if (times == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(times)
        }
        if (uid == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(uid)
        }
    }

    /**
     * Zero means no file descriptors or similar special objects are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Parcelable mechanism finds this companion by the name CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<CourseTradeOrderBean> {
        override fun createFromParcel(parcel: Parcel): CourseTradeOrderBean {
            return CourseTradeOrderBean(parcel)
        }

        override fun newArray(size: Int): Array<CourseTradeOrderBean?> {
            return arrayOfNulls(size)
        }
    }


}
