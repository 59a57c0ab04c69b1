/*
 * Wraps a page value and a list of audio items for Parcel transfer. The list is written as a
 * presence flag, then its size, then for each element a flag and, when the element is non-null,
 * its fields via AccompanyAudioBean.writeToParcel. The constructor undoes this in the same order,
 * so null entries keep their positions.
 */
package com.ximalaya.qiqi.android.model.info

import android.os.Parcel
import android.os.Parcelable

data class AccompanyAudioBeanList(
    val page: String?,
    val audios: List<AccompanyAudioBean?>?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() != 0) {
            val audios: ArrayList<AccompanyAudioBean?> = arrayListOf()
            // repeat runs as many times as the stored size. For example, the items [bean, null]
            // were written as 1, 2, 1, bean fields, 0, and they rebuild the same two-entry list.
            repeat(parcel.readInt()) {
                if (parcel.readInt() != 0) {
                    audios.add(AccompanyAudioBean.CREATOR.createFromParcel(parcel))
                } else {
                    audios.add(null)
                }
            }
            audios
        } else {
            null
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(page)
        if (audios == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(audios.size)
            audios.forEach {
                if (it == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, 0)
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0;
    }

    companion object CREATOR : Parcelable.Creator<AccompanyAudioBeanList> {
        override fun createFromParcel(parcel: Parcel): AccompanyAudioBeanList {
            return AccompanyAudioBeanList(parcel)
        }

        override fun newArray(size: Int): Array<AccompanyAudioBeanList?> {
            return arrayOfNulls(size)
        }
    }

}
