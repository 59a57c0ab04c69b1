/*
 * Holds one cash-back activity entry: start and end time strings, a name, a status string and two
 * optional numeric references. It is flattened to a Parcel field by field and rebuilt by CREATOR
 * in the identical order; HomePageUserCashBackInfoResultBean also nests it inside its own parcel.
 */
package com.ximalaya.huibenguan.android.model.info

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

data class HomePageUserCashBackInfoBean(
    val startTime:String?,
    val endTime:String?,
    val activityName:String?,
    val activityStatus :String?,
    val activityStatusRef:Long?,
    val semesterRef:Long?,
): Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The four strings need no presence marker, because writeString can carry null and
        // readString gives it back.
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        parcel.writeString(activityName)
        parcel.writeString(activityStatus)
        // Each optional Long is a presence int followed by the long only when present, so a null
        // reference takes up a single int.
        if (activityStatusRef == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(activityStatusRef)
        }
        if (semesterRef == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(semesterRef)
        }
    }

    companion object CREATOR : Creator<HomePageUserCashBackInfoBean> {

        /**
         * Reads must follow the write order exactly; a shifted read would take a marker int as a
         * string or a long.
         */
        override fun createFromParcel(parcel: Parcel): HomePageUserCashBackInfoBean {
            return HomePageUserCashBackInfoBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if(parcel.readInt() == 0) null else parcel.readLong(),
                if(parcel.readInt() == 0) null else parcel.readLong(),
            )
        }

        override fun newArray(size: Int): Array<HomePageUserCashBackInfoBean?> {
            return arrayOfNulls(size)
        }
    }
}
