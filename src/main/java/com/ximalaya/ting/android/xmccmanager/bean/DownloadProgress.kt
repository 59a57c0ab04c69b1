/*
 * Reports how far one named bundle has got, with a fractional progress, a numeric stage and an
 * optional message. The four fields cross a Parcel by being written and read back in the same
 * order.
 */
package com.ximalaya.ting.android.xmccmanager.bean

import android.os.Parcel
import android.os.Parcelable

class DownloadProgress(
    val name:String,
    val progress:Float,
    val state:Int,//0：初始化，1：下载压缩包，2：解压压缩包，3：出错
    var message:String? = null
    ):Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeFloat(progress)
        dest.writeInt(state)
        dest.writeString(message)
    }
    companion object{
        @JvmField
        val CREATOR:Parcelable.Creator<DownloadProgress> = object : Parcelable.Creator<DownloadProgress>{
            override fun createFromParcel(source: Parcel): DownloadProgress {
                // The !! throws if the parcel holds a null string at this position; writeToParcel
                // always writes the non-null name, so parcels it produces pass.
                return DownloadProgress(
                    name = source.readString()!!,
                    progress = source.readFloat(),
                    state = source.readInt(),
                    message = source.readString()
                )
            }

            override fun newArray(size: Int): Array<DownloadProgress?> {
                return arrayOfNulls(size)
            }

        }
    }
}
