/*
 * Carries one accompaniment audio item and moves it between Android components as a Parcel. The
 * secondary constructor reads fields in exactly the order writeToParcel writes them, so adding or
 * reordering a field means changing both together. Each nullable number travels as an int flag (1
 * present, 0 null) followed by the value.
 */
package com.ximalaya.qiqi.android.model.info

import android.os.Parcel
import android.os.Parcelable

/**
 * isCheck is the only var, so it can be flipped after construction; data-class equals and copy
 * still include it.
 */
data class AccompanyAudioBean(
    val audioUrl: String?,
    val coverUrl: String?,
    val duration: Int?,
    val id: Long?,
    val title: String?,
    val sortId: Int? = null,
    val isClose: Boolean = false,
    var isCheck: Boolean = false
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            parcel.readInt()
        } else {
            null
        },
        if (parcel.readInt() != 0) {
            parcel.readLong()
        } else {
            null
        },
        parcel.readString(),
        if (parcel.readInt() != 0) {
            parcel.readInt()
        } else {
            null
        },
        parcel.readInt() != 0,
        parcel.readInt() != 0
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(audioUrl)
        parcel.writeString(coverUrl)
        if (duration != null) {
            parcel.writeInt(1)
            parcel.writeInt(duration)
        } else {
            parcel.writeInt(0)
        }
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeLong(id)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(title)
        if (sortId != null) {
            parcel.writeInt(1)
            parcel.writeInt(sortId)
        } else {
            parcel.writeInt(0)
        }
        // Booleans are non-null, so they are written as 1 or 0 with no presence flag.
        parcel.writeInt(if (isClose) 1 else 0)
        parcel.writeInt(if (isCheck) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AccompanyAudioBean> {
        override fun createFromParcel(parcel: Parcel): AccompanyAudioBean {
            return AccompanyAudioBean(parcel)
        }

        override fun newArray(size: Int): Array<AccompanyAudioBean?> {
            return arrayOfNulls(size)
        }
    }
}
