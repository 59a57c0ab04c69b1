/*
 * Immutable picture-book record that can move through a Parcel or through Java serialization.
 * writeToParcel writes the fields in constructor order, handing resId and pictureBookDetail to
 * their own writers at their place in the stream. CREATOR reads them back in exactly that order,
 * so adding, removing or reordering a field means changing both sides together.
 */
package com.ximalaya.ting.kid.domain.model.book

import android.os.Parcel
import android.os.Parcelable
import com.ximalaya.ting.kid.domain.model.ResId
import java.io.Serializable

data class PictureBook(
        val resId: ResId,
        val name: String,
        val data: String,
        val coverImage: String,
        val playPath: String,
        val pictureBookDetail: PictureBookDetail,
        val freePageCounts: Int,
        val mediaId: Long,
        val duration: Long,
        val tryoutLength: Long,
        val isMultiLanguageSupport: Boolean,
        val isZh: Boolean
) : Parcelable, Serializable {
    override fun describeContents() = 0

    /**
     * The order of these writes is the contract with createFromParcel; any mismatch shifts every
     * later field.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The nested values are written inline, so their own byte layout sits between the
        // surrounding fields.
        resId.writeToParcel(out, flags)
        out.writeString(name)
        out.writeString(data)
        out.writeString(coverImage)
        out.writeString(playPath)
        pictureBookDetail.writeToParcel(out, flags)
        out.writeInt(freePageCounts)
        out.writeLong(mediaId)
        out.writeLong(duration)
        out.writeLong(tryoutLength)
        // Parcel booleans travel as ints: 1 for true and 0 for false.
        out.writeInt(if (isMultiLanguageSupport) 1 else 0)
        out.writeInt(if (isZh) 1 else 0)
    }
    companion object {

        /**
         * Fixed version number for Java serialization of this class.
         */
        private const val serialVersionUID: Long = 1

        @JvmField
        val CREATOR: Parcelable.Creator<PictureBook> = object : Parcelable.Creator<PictureBook> {
            override fun createFromParcel(parcel: Parcel): PictureBook {
                // Kotlin evaluates these arguments left to right, so each read pulls the next
                // field in the order that writeToParcel wrote it.
                return PictureBook(ResId.CREATOR.createFromParcel(parcel),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        PictureBookDetail.CREATOR.createFromParcel(parcel),
                        parcel.readInt(),
                        parcel.readLong(),
                        parcel.readLong(),
                        parcel.readLong(),
                        parcel.readInt() != 0,
                        parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<PictureBook?> {
                return arrayOfNulls(size)
            }
        }
    }
}
