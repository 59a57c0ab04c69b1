/*
 * Holds three string settings for ordering. Each one goes through the Parcel with writeString and
 * readString, which also carry null, in a fixed order.
 */
package com.ximalaya.huibenguan.android.model.info

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

data class OrderConfigBean(
    val addressStatus:String?,
    val enable:String?,
    val addressURL:String?
) : Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order addressStatus, enable, addressURL must match the order of the reads in
     * createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(addressStatus)
            writeString(enable)
            writeString(addressURL)
        }
    }

    companion object CREATOR : Creator<OrderConfigBean> {

        override fun createFromParcel(parcel: Parcel): OrderConfigBean {
            return OrderConfigBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<OrderConfigBean?> {
            return arrayOfNulls(size)
        }
    }
}
