/*
 * Carries one home-page banner's picture URL, target URL and key as a Parcelable; the Parcel
 * constructor reads the three strings in the same order writeToParcel writes them, so reordering
 * only one side would silently swap fields.
 */
package com.ximalaya.qiqi.android.model.info

import android.os.Parcel
import android.os.Parcelable

data class HomePageBannerInfoBean(
    val pictureUrl: String?,
    val url: String?,
    val key: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pictureUrl)
        parcel.writeString(url)
        parcel.writeString(key)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HomePageBannerInfoBean> {
        override fun createFromParcel(parcel: Parcel): HomePageBannerInfoBean {
            return HomePageBannerInfoBean(parcel)
        }

        override fun newArray(size: Int): Array<HomePageBannerInfoBean?> {
            return arrayOfNulls(size)
        }
    }
}
