/*
 * Describes one accompany audio item and makes it Parcelable by hand: writeToParcel flattens the
 * fields in declaration order, and CREATOR reads them back in that same order.
 */
package com.ximalaya.huibenguan.android.model.info

import android.os.Parcel
import android.os.Parcelable

data class AccompanyAudioBean(
    val audioUrl:String?,
    val coverUrl: String?,
    val duration:Int?,
    val id:Long?,
    val title: String?,
    val sortId:Int? =null,
    val isClose:Boolean =false,
    var isCheck:Boolean =false
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each nullable number is preceded by a presence flag: duration = null writes just 0, while
     * duration = 120 writes 1 then 120, so a reader that skips a flag misreads every later field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(audioUrl)
        writeString(coverUrl)
        if (duration == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(duration)
        }
        if (id == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeLong(id)
        }
        writeString(title)
        if (sortId == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(sortId)
        }
        // Booleans travel as ints, 1 for true and 0 for false; createFromParcel treats any nonzero
        // value as true.
        writeInt(if(isClose)1 else 0)
        writeInt(if(isCheck)1 else 0)
    }


    companion object CREATOR : Parcelable.Creator<AccompanyAudioBean> {
        override fun createFromParcel(parcel: Parcel): AccompanyAudioBean {
            return with(parcel) {
                // Kotlin evaluates these arguments left to right, so each flag is read just before
                // its value, matching the write order.
                AccompanyAudioBean(
                    readString(),
                    readString(),
                    if (readInt() == 0) {
                        null
                    } else {
                        readInt()
                    },
                    if (readInt() == 0) {
                        null
                    } else {
                        readLong()
                    },
                    readString(),
                    if (readInt() == 0) {
                        null
                    } else {
                        readInt()
                    },
                    readInt() != 0,
                    readInt() != 0
                )
            }
        }

        override fun newArray(size: Int): Array<AccompanyAudioBean?> {
            return arrayOfNulls(size)
        }
    }
}
