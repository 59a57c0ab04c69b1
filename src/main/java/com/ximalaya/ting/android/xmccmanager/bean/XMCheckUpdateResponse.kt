/*
 * Models a check update reply: a return code, a message and a list of bundle details. These are
 * exposed only through getters, because the fields are private and the class has no setters.
 * Parceling writes only a marker, and the reader returns a new instance whose fields are all null.
 */
package com.ximalaya.ting.android.xmccmanager.bean

import android.os.Parcel
import android.os.Parcelable

class XMCheckUpdateResponse:Parcelable {

    private var ret:Int? = null

    private var msg:String? = null

    private var data:List<BundleDetailInfo>? = null


    fun getRet():Int?{
        return ret
    }

    fun getMsg():String?{
        return msg
    }

    fun getData():List<BundleDetailInfo>?{
        return data
    }

    fun findBundleDetailInfo(bundleName: String):BundleDetailInfo?{
        // Scans in list order and returns the first bundle whose name equals the argument, so with
        // duplicate names the earliest one wins; a null list or no match gives null.
        return data?.firstOrNull() {
            it.bundleName == bundleName
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    companion object{
        @JvmField
        val CREATOR : Parcelable.Creator<XMCheckUpdateResponse> = object :Parcelable.Creator<XMCheckUpdateResponse>{
            override fun createFromParcel(source: Parcel): XMCheckUpdateResponse? {
                return if(source.readInt() == 0) null else XMCheckUpdateResponse()
            }

            override fun newArray(size: Int): Array<XMCheckUpdateResponse?> {
                return arrayOfNulls(size)
            }

        }
    }

}
