/*
 * Holds three string settings for orders and parcels them as three strings in declaration order,
 * and the Creator reads them back in the same order with nulls kept as null.
 */
package com.ximalaya.qiqi.android.model.info

import android.os.Parcel
import android.os.Parcelable

data class OrderConfigBean(
    val addressStatus: String?,
    val enable: String?,
    val addressURL: String?
) : Parcelable {

    companion object{
        @JvmField
        val CREATOR: Parcelable.Creator<OrderConfigBean> = Creator()
    }

    class Creator : Parcelable.Creator<OrderConfigBean> {
        override fun createFromParcel(parcel: Parcel) =
            OrderConfigBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

        override fun newArray(size: Int) = arrayOfNulls<OrderConfigBean>(size)
    }

    override fun describeContents() = 0

    /**
     * Reordering these writes without also changing createFromParcel would swap the values on the
     * receiving side.
     */
    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(addressStatus)
        parcel.writeString(enable)
        parcel.writeString(addressURL)
    }
}
