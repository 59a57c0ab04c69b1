/*
 * Passes a course trade order result between Android components as a Parcel. It holds album and
 * product ids, user id, times, the free and order-status flags, a guide URL and a nested
 * OrderResponse. Every nullable non-string field is preceded by an int flag, 0 for null and 1 for
 * present. The nested response is written through its own writeToParcel and read back through
 * OrderResponse.CREATOR, so that class must also read exactly what it writes.
 */
package com.ximalaya.qiqi.android.model.info

import android.os.Parcel
import android.os.Parcelable

data class CourseTradeOrderBean(
    val albumID: Long?,
    val free: Boolean?,
    val newUserGuideUrl: String?,
    val orderResponseDto: OrderResponse?,
    val orderStatus: Boolean?,
    val productID: Long?,
    val times: Long?,
    val uid: Long?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (albumID == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(albumID)
        }
        if (free == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (free) 1 else 0)
        }
        dest.writeString(newUserGuideUrl)
        // Writes the nested object inline right after its flag. If OrderResponse reads fewer or
        // more bytes than it wrote, every field after it here is misread.
        if (orderResponseDto == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            orderResponseDto.writeToParcel(dest, 0)
        }
        // orderStatus uses the same two-int encoding as free, so false is stored as 1 then 0,
        // unlike null, which is stored as 0.
        if (orderStatus == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (orderStatus) 1 else 0)
        }
        if (productID == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(productID)
        }
        if (times == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(times)
        }
        if (uid == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(uid)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CourseTradeOrderBean> = object :
            Parcelable.Creator<CourseTradeOrderBean> {
            // Reads in write order: albumID, free, newUserGuideUrl, orderResponseDto, orderStatus,
            // productID, times, uid.
            override fun createFromParcel(source: Parcel) = CourseTradeOrderBean(
                if (source.readInt() == 0) null else source.readLong(),
                (if (source.readInt() == 0) null else source.readInt() != 0),
                source.readString(),
                if (source.readInt() == 0) null else OrderResponse.CREATOR.createFromParcel(source),
                (if (source.readInt() == 0) null else source.readInt() != 0),
                if (source.readInt() == 0) null else source.readLong(),
                if (source.readInt() == 0) null else source.readLong(),
                if (source.readInt() == 0) null else source.readLong()
            )

            override fun newArray(size: Int) = arrayOfNulls<CourseTradeOrderBean?>(size)
        }
    }
}
