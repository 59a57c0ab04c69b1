/*
 * Wraps a nullable list of cash-back activity beans plus a count and parcels them, nesting each
 * item's own parcel layout inside this one. The list is written as a presence int, then a size,
 * then a presence int per element followed by that element's fields; num comes last as a presence
 * int and value.
 */
package com.ximalaya.qiqi.android.model.info

import android.os.Parcel
import android.os.Parcelable

data class HomePageUserCashBackInfoResultBean(val entitiesList: List<HomePageUserCashBackInfoBean?>?, val num: Int?) :
    Parcelable {


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HomePageUserCashBackInfoResultBean> = Creator()
    }

    class Creator : Parcelable.Creator<HomePageUserCashBackInfoResultBean> {
        override fun createFromParcel(parcel: Parcel): HomePageUserCashBackInfoResultBean {
            return HomePageUserCashBackInfoResultBean(
                if (parcel.readInt() != 0) ArrayList<HomePageUserCashBackInfoBean?>().apply {
                    repeat(parcel.readInt()) {
                        // The list [a, null] is stored as 1, 2, 1, a's fields, 0, and a null
                        // element keeps its slot as null instead of being dropped.
                        add(if (parcel.readInt() != 0) HomePageUserCashBackInfoBean.CREATOR.createFromParcel(parcel) else null)
                    }
                } else null,
                if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<HomePageUserCashBackInfoResultBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (entitiesList != null) {
            parcel.writeInt(1)
            val size = entitiesList.size
            parcel.writeInt(size)
            entitiesList.forEach {
                if (it != null) {
                    parcel.writeInt(1)
                    // Elements are written inline with the element bean's own writer, so any
                    // change to that bean's field order also changes this stream.
                    it.writeToParcel(parcel, 0)
                } else {
                    parcel.writeInt(0)
                }
            }
        } else {
            parcel.writeInt(0)
        }
        // num is read only after the whole list, so it has to stay behind the list in the stream.
        if (num != null) {
            parcel.writeInt(1)
            parcel.writeInt(num)
        } else {
            parcel.writeInt(0)
        }
    }

}
