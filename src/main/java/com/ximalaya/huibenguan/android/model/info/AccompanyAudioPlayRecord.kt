/*
 * Represents a play record with created and updated timestamps, a dictation id, an id, a manual
 * origin string and a uid, and flattens it into a Parcel by hand. Dates go through Java
 * serialization, nullable longs through a 0/1 presence flag, and the string directly; CREATOR
 * reads them back in the same order and passes them to the constructor positionally.
 */
package com.ximalaya.huibenguan.android.model.info

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class AccompanyAudioPlayRecord(val createdTime: Date?,
                                    val dictationId: Long?,
                                    val id: Long?,
                                    val lastUpdatedTime: Date?,
                                    val manualOrigin: String?,
                                    val uid: Long?) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            // writeSerializable accepts null, and readSerializable then returns null, which the
            // Date? cast below allows.
            writeSerializable(createdTime)
            if (dictationId == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(dictationId)
            }
            if (id == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(id)
            }
            writeSerializable(lastUpdatedTime)
            writeString(manualOrigin)
            if (uid == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(uid)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<AccompanyAudioPlayRecord> {
        override fun createFromParcel(parcel: Parcel): AccompanyAudioPlayRecord {
            with(parcel) {
                // Reads must mirror writeToParcel exactly: Date, flagged dictationId, flagged id,
                // Date, string, flagged uid; swapping any two shifts every later value.
                val c = readSerializable() as Date?
                val d = if (readInt() == 0) {
                    null
                } else {
                    readLong()
                }
                val i = if (readInt() == 0) {
                    null
                } else {
                    readLong()
                }
                val l = readSerializable() as Date?
                val m = readString()
                val u = if (readInt() == 0) {
                    null
                } else {
                    readLong()
                }
                return AccompanyAudioPlayRecord(c, d, i, l, m, u)
            }
        }

        override fun newArray(size: Int): Array<AccompanyAudioPlayRecord?> {
            return arrayOfNulls(size)
        }
    }
}
