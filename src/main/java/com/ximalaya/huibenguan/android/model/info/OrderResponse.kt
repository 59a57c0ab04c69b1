/*
 * Holds an order call's result: an optional int code, a message and an order number. It is written
 * to a Parcel and read back in the same field order.
 */
package com.ximalaya.huibenguan.android.model.info

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

data class OrderResponse(
    val code:Int?,
    val message:String?,
    val orderNo:String?
):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            // The nullable Int is preceded by a presence int, so a null code is written as a
            // single 0.
            if (code == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(code)
            }
            writeString(message)
            writeString(orderNo)
        }
    }

    companion object CREATOR : Creator<OrderResponse> {

        override fun createFromParcel(parcel: Parcel): OrderResponse {
            return OrderResponse(
                if(parcel.readInt() ==0 )null else parcel.readInt(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<OrderResponse?> {
            return arrayOfNulls(size)
        }
    }
}
