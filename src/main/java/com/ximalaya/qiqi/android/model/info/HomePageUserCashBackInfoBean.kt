/*
 * Holds one cash-back activity's times, name, status and two numeric references, and flattens them
 * into a Parcel for passing between Android components. The four strings go first, then each
 * nullable Long as a presence int followed by its value, and the Creator must read them back in
 * exactly this order.
 */
package com.ximalaya.qiqi.android.model.info

import android.os.Parcel
import android.os.Parcelable

data class HomePageUserCashBackInfoBean(
    val startTime: String?,
    val endTime: String?,
    val activityName: String?,
    val activityStatus: String?,
    val activityStatusRef: Long?,
    val semesterRef: Long?
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HomePageUserCashBackInfoBean> = Creator()
    }

    class Creator : Parcelable.Creator<HomePageUserCashBackInfoBean> {
        override fun createFromParcel(parcel: Parcel): HomePageUserCashBackInfoBean {
            // The reading order mirrors writeToParcel, and a presence int of 0 means the Long was
            // null and was never written, so readLong is skipped.
            return HomePageUserCashBackInfoBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readLong() else null,
                if (parcel.readInt() != 0) parcel.readLong() else null
            )
        }

        override fun newArray(size: Int): Array<HomePageUserCashBackInfoBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        parcel.writeString(activityName)
        parcel.writeString(activityStatus)
        // For example, activityStatusRef = 3 writes 1 then 3L, while null writes only 0.
        if (activityStatusRef != null) {
            parcel.writeInt(1)
            parcel.writeLong(activityStatusRef)
        } else {
            parcel.writeInt(0)
        }

        if (semesterRef != null) {
            parcel.writeInt(1)
            parcel.writeLong(semesterRef)
        } else {
            parcel.writeInt(0)
        }
    }
}
