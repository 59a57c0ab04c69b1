/*
 * Carries one hot update bundle's identity, name, download url and version, as listed in a check
 * update response; every property can be read anywhere but assigned only inside the class.
 * Parceling sends just a presence marker, and the reading side builds a new instance with every
 * property null.
 */
package com.ximalaya.ting.android.xmccmanager.bean

import android.os.Parcel
import android.os.Parcelable

class BundleDetailInfo() :Parcelable{
    //'bundleId': 包id
    //'bundleName': 包名
    //'version': 包版本
    //'url': 包下载地址
    var bundleId:String? = null
        private set

    var bundleName:String? =null
        private set

    var id:String ?= null
        private set

    var url:String?=null
        private set

    var version:String ?= null
        private  set

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }
    companion object{
        @JvmField
        val CREATOR:Parcelable.Creator<BundleDetailInfo> = object :Parcelable.Creator<BundleDetailInfo>{
            override fun createFromParcel(source: Parcel): BundleDetailInfo? {
                // A marker of 0 yields null; the 1 that writeToParcel writes yields a fresh
                // instance.
                return if(source.readInt() == 0) null else BundleDetailInfo()
            }

            override fun newArray(size: Int): Array<BundleDetailInfo?> {
                return arrayOfNulls(size)
            }

        }
    }
}
