/*
 * Holds one home-page banner, made of a picture URL, a link URL and a key, and copies it to and
 * from a Parcel. The three strings are written and read in the same fixed order. writeString and
 * readString keep nulls without extra flags, so the Parcel holds exactly three values.
 */
package com.ximalaya.huibenguan.android.model.info

import android.os.Parcel
import android.os.Parcelable

data class HomePageBannerInfoBean(
    val pictureUrl: String?,
    val url: String?,
    val key: String?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(pictureUrl)
        out.writeString(url)
        out.writeString(key)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HomePageBannerInfoBean> =
            object : Parcelable.Creator<HomePageBannerInfoBean> {
                override fun createFromParcel(parcel: Parcel) = HomePageBannerInfoBean(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )

                override fun newArray(size: Int) = arrayOfNulls<HomePageBannerInfoBean>(size)
            }
    }
}
