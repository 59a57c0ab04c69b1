/*
 * Carries a page string and a list of AccompanyAudioBean items across a Parcel, writing each item
 * through AccompanyAudioBean's own writeToParcel and reading it back through its CREATOR.
 */
package com.ximalaya.huibenguan.android.model.info

import android.os.Parcel
import android.os.Parcelable

data class AccompanyAudioBeanList(
    val page:String?,
    val audios:List<AccompanyAudioBean?>?
    ) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(page)
            // The outer flag tells a null list from an empty one: null writes 0, while an empty
            // list writes 1 then size 0.
            if (audios == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(audios.size)
                for (i in audios) {
                    if (i == null) {
                        writeInt(0)
                    } else {
                        writeInt(1)
                        // The item is written inline with no length of its own, so the reader must
                        // call AccompanyAudioBean.createFromParcel at this exact position.
                        i.writeToParcel(this, flags)
                    }
                }
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<AccompanyAudioBeanList> {
        override fun createFromParcel(parcel: Parcel): AccompanyAudioBeanList {
            with(parcel) {
                val p = readString()
                val o = if (readInt() == 0) {
                    null
                } else {
                    val r = readInt()
                    (0 until r).map {
                        if (readInt() == 0) {
                            null
                        } else {
                            AccompanyAudioBean.createFromParcel(this)
                        }
                    }
                }
                return AccompanyAudioBeanList(p,o)
            }
        }

        override fun newArray(size: Int): Array<AccompanyAudioBeanList?> {
            return arrayOfNulls(size)
        }
    }
}
