/*
 * Bundles the launch settings for a Cocos lesson so they can travel through a Parcel: lesson id,
 * bundle name, class names, device id, environment, update and loading flags, screen orientation
 * and config. Nullable Int and Boolean values are written as a presence flag followed by the
 * value, and createFromParcel must read fields in exactly the order writeToParcel writes them.
 */
package com.ximalaya.ting.android.xmccmanager.bean

import android.content.pm.ActivityInfo
import android.os.Parcel
import android.os.Parcelable

class CocosBean(
    var lessonId: String? = null,
    var bundleName: String? = null,
    var networkClassFullName: String? = null,
    var loadingClassFullName: String? = null,
    var deviceId: String? = null,
    var evn: Int? = 0,
    var updateEnable:Boolean? = false,
    var autoHideLoading:Boolean? = false,
    var orientation: Int = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
    var config:String? = null
):Parcelable{
    companion object{
        @JvmField
        val CREATOR:Parcelable.Creator<CocosBean> = object : Parcelable.Creator<CocosBean>{
            override fun createFromParcel(source: Parcel): CocosBean {
               // Reads in write order. For evn and the two Booleans, a flag int comes first, and a
               // second int is read only when the flag is nonzero, so a null value takes one slot
               // and a set value takes two; a Boolean value int of 0 restores false.
               return CocosBean(
                   lessonId = source.readString(),
                   bundleName = source.readString(),
                   networkClassFullName = source.readString(),
                   loadingClassFullName = source.readString(),
                   deviceId = source.readString(),
                   evn = if(source.readInt() != 0) source.readInt() else null,
                   updateEnable = if(source.readInt() != 0) {source.readInt() != 0 } else null,
                   autoHideLoading = if(source.readInt() != 0) {source.readInt() != 0 } else null,
                   orientation = source.readInt(),
                   config = source.readString()
               )
            }

            override fun newArray(size: Int): Array<CocosBean?> {
                return arrayOfNulls(size)
            }

        }
    }
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(lessonId)
        dest.writeString(bundleName)
        dest.writeString(networkClassFullName)
        dest.writeString(loadingClassFullName)
        dest.writeString(deviceId)

        // Example: evn = 2 writes 1 then 2, while evn = null skips the let block and the elvis
        // branch writes a single 0.
        evn?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        }?: dest.writeInt(0)

        // The Boolean is stored as an int, so true becomes 1 then 1, false becomes 1 then 0, and
        // null becomes a lone 0.
        updateEnable?.let {
            dest.writeInt(1)
            dest.writeInt(if (it) 1 else 0)
        }?: dest.writeInt(0)

        autoHideLoading?.let {
            dest.writeInt(1)
            dest.writeInt(if (it) 1 else 0)
        }?: dest.writeInt(0)

        // orientation is non-null, so it is written directly with no presence flag.
        dest.writeInt(orientation)
        dest.writeString(config)
    }
}
