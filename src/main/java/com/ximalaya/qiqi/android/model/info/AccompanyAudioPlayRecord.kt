/*
 * Holds one play record with two timestamps and several ids, and converts it to and from a Parcel.
 * Dates go through writeSerializable and readSerializable, which handle null themselves. Each
 * nullable Long is preceded by an int presence flag. The constructor reads in the same sequence
 * that writeToParcel writes.
 */
package com.ximalaya.qiqi.android.model.info

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class AccompanyAudioPlayRecord(
    val createdTime: Date?,
    val dictationId: Long?,
    val id: Long?,
    val lastUpdatedTime: Date?,
    val manualOrigin: String?,
    val uid: Long?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readSerializable() as Date?,
        if (parcel.readInt() != 0){parcel.readLong()} else {null},
        if (parcel.readInt() != 0){parcel.readLong()} else {null},
        parcel.readSerializable() as Date?,
        parcel.readString(),
        if (parcel.readInt() != 0){parcel.readLong()} else {null}
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(createdTime)
        // Example: a dictationId of 42 goes out as 1 then 42L. A null one goes out as a lone 0,
        // and the reader then returns null without consuming a long.
        if (dictationId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(dictationId)
        }
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(id)
        }
        parcel.writeSerializable(lastUpdatedTime)
        parcel.writeString(manualOrigin)
        if (uid == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(uid)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AccompanyAudioPlayRecord> {
        override fun createFromParcel(parcel: Parcel): AccompanyAudioPlayRecord {
            return AccompanyAudioPlayRecord(parcel)
        }

        override fun newArray(size: Int): Array<AccompanyAudioPlayRecord?> {
            return arrayOfNulls(size)
        }
    }

}
