/*
 * Holds an order call's result code, message and order number and parcels them for passing between
 * Android components, with the nullable code written as a presence int before its value.
 */
package com.ximalaya.qiqi.android.model.info

import android.os.Parcel
import android.os.Parcelable

data class OrderResponse(
    val code: Int?,
    val message: String?,
    val orderNo: String?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderResponse> = Creator()
    }

    class Creator : Parcelable.Creator<OrderResponse> {
        override fun createFromParcel(parcel: Parcel) =
            OrderResponse(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString()
            )

        override fun newArray(size: Int) = arrayOfNulls<OrderResponse>(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (code != null) {
            parcel.writeInt(1)
            parcel.writeInt(code)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(message)
        parcel.writeString(orderNo)
    }
}
