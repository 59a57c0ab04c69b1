/*
 * Carries a course's configuration (ids, channel levels, free flag, guide and banner URLs, and
 * display strings) between Android components by flattening itself into a Parcel and rebuilding
 * from one. writeToParcel and CREATOR.createFromParcel must visit the sixteen fields in the same
 * order with the same encoding. Nullable Long and Boolean fields get an int presence flag first,
 * while strings rely on writeString, which records null itself. Adding, removing or reordering a
 * field means changing both sides together.
 */
package com.ximalaya.qiqi.android.model.info

import android.os.Parcel
import android.os.Parcelable

data class CourseConfigBean(

    val campID: Long?,
    val albumID: Long?,
    val promoID: Long?,
    val presalePageRef: Long?,
    val channelLv1: String?,
    val channelLv2: String?,
    val free: Boolean?,
    val newUserGuideUrl: String?,
    val freeCourseBannerUrl: String?,
    val payCourseBannerUrl: String?,
    val firstCourseBannerUrl: String?,
    val title: String?,
    val subTitle: String?,
    val price: String?,
    val originalPrice: String?,
    val readNum: String?
) : Parcelable {


    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Each nullable id writes a presence flag first, so null becomes a single 0 and 42L
        // becomes 1 followed by 42. The reader checks the flag before reading a long.
        if (campID == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(campID)
        }
        if (albumID == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(albumID)
        }
        if (promoID == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(promoID)
        }
        if (presalePageRef == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(presalePageRef)
        }
        dest.writeString(channelLv1)
        dest.writeString(channelLv2)
        // The nullable Boolean takes two ints: null gives 0, true gives 1 then 1, and false gives
        // 1 then 0. The reader maps any non-zero second int to true.
        if (free == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (free) 1 else 0)
        }
        dest.writeString(newUserGuideUrl)
        dest.writeString(freeCourseBannerUrl)
        dest.writeString(payCourseBannerUrl)
        dest.writeString(firstCourseBannerUrl)
        dest.writeString(title)
        dest.writeString(subTitle)
        dest.writeString(price)
        dest.writeString(originalPrice)
        dest.writeString(readNum)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CourseConfigBean> = object :
            Parcelable.Creator<CourseConfigBean> {
            // Kotlin evaluates constructor arguments left to right, so these reads consume the
            // parcel in exactly the write order. One mismatched read shifts every later field.
            override fun createFromParcel(source: Parcel) = CourseConfigBean(
                if (source.readInt() == 0) null else source.readLong(),
                if (source.readInt() == 0) null else source.readLong(),
                if (source.readInt() == 0) null else source.readLong(),
                if (source.readInt() == 0) null else source.readLong(),
                source.readString(),
                source.readString(),
                (if (source.readInt() == 0) null else source.readInt() != 0),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString()
            )

            // Returns an array of the requested size with every slot null, for the framework to
            // fill.
            override fun newArray(size: Int) = arrayOfNulls<CourseConfigBean?>(size)
        }
    }
}
