/*
 * Carries a user id, an optional classmate flag and a URL between Android components by flattening
 * them into a Parcel and rebuilding them through the CREATOR. The writer and reader must handle
 * uid, hasClassmate and url in exactly this order.
 */
package com.ximalaya.qiqi.android.model.info

import android.os.Parcel
import android.os.Parcelable

data class HomePageRouterDistributionDtoBean(val uid: Long?, val hasClassmate: Boolean?, val url: String?) :
    Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HomePageRouterDistributionDtoBean> = Creator()

    }

    class Creator : Parcelable.Creator<HomePageRouterDistributionDtoBean> {
        override fun createFromParcel(source: Parcel): HomePageRouterDistributionDtoBean {
            // Each nullable primitive is read as a presence int first, and 0 means null with no
            // value following, so the second read is skipped to stay aligned with the writer.
            return HomePageRouterDistributionDtoBean(
                if (source.readInt() == 0) null else source.readLong(),
                if (source.readInt() == 0) null else source.readInt() != 0,
                source.readString()
            )
        }

        override fun newArray(size: Int): Array<HomePageRouterDistributionDtoBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (uid != null) {
            parcel.writeInt(1)
            parcel.writeLong(uid)
        } else {
            parcel.writeInt(0)
        }

        // The Boolean takes two ints when present: true is written as 1 then 1, false as 1 then 0,
        // and null as a single 0.
        if (hasClassmate != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (hasClassmate) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(url)
    }

}
