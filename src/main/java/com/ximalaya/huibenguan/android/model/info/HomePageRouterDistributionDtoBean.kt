/*
 * Carries a uid, an optional classmate flag and a url between Android components through a Parcel.
 * writeToParcel writes the fields in declaration order and CREATOR.createFromParcel reads them
 * back in that same order, so the two must be changed together.
 */
package com.ximalaya.huibenguan.android.model.info

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

data class HomePageRouterDistributionDtoBean(
    val uid: Long?,
    val hasClassmate: Boolean?,
    val url: String?,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A nullable primitive is written as a presence int (0 for null, 1 for present), followed
        // by the value only when present.
        if (uid == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(uid)
        }
        if (hasClassmate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The flag takes a second int, 1 for true and 0 for false; on reading, any nonzero int
            // becomes true.
            parcel.writeInt(if(hasClassmate)1 else 0)
        }
        parcel.writeString(url)
    }

    companion object CREATOR : Creator<HomePageRouterDistributionDtoBean> {

        override fun createFromParcel(parcel: Parcel): HomePageRouterDistributionDtoBean {
            return HomePageRouterDistributionDtoBean(
                if(parcel.readInt() == 0) null else parcel.readLong(),
                if(parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<HomePageRouterDistributionDtoBean?> {
            return arrayOfNulls(size)
        }
    }
}
