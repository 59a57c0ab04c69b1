/*
 * Holds the whole home-page response, which Gson maps from JSON using the names in SerializedName,
 * and copies it to and from a Parcel. Each nested object gets an int flag, 0 for null and 1 for
 * present. A present object is then written by its own writeToParcel and read back by its own
 * CREATOR. The four sections must therefore stay in the same order on both sides. The banner list
 * is written as its size, followed by a flag for each entry.
 */
package com.ximalaya.huibenguan.android.model.info

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class HomePageInfo(
    @SerializedName("ximaRouterDistributionDto") val routerDistributionDto: HomePageRouterDistributionDtoBean?,
    @SerializedName("pagableInfoDto") val pageableInfoDto: HomePagableInfoDtoBean?,
    @SerializedName("bannerList") val bannerList: List<HomePageBannerInfoBean?>?,
    @SerializedName("userCashBackInfoResult") val userCashBackInfoResult: HomePageUserCashBackInfoResultBean?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Each nested writeToParcel must write exactly as many values as the matching
        // createFromParcel reads; otherwise every later section is read from the wrong place.
        if (routerDistributionDto == null) out.writeInt(0) else {
            out.writeInt(1)
            routerDistributionDto.writeToParcel(out, flags)
        }

        if (pageableInfoDto == null) out.writeInt(0) else {
            out.writeInt(1)
            pageableInfoDto.writeToParcel(out, flags)
        }

        if (bannerList == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(bannerList.size)
            bannerList.forEach {
                if (it == null) out.writeInt(0) else {
                    out.writeInt(1)
                    it.writeToParcel(out, flags)
                }
            }
        }

        if (userCashBackInfoResult == null) out.writeInt(0) else {
            out.writeInt(1)
            userCashBackInfoResult.writeToParcel(out, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HomePageInfo> = object : Parcelable.Creator<HomePageInfo> {
            // Arguments are read left to right, in the same order as the writes. An empty banner
            // list is written as 1 then 0 and reads back as an empty list, not as null.
            override fun createFromParcel(parcel: Parcel) = HomePageInfo(
                if (parcel.readInt() == 0) null else HomePageRouterDistributionDtoBean.CREATOR.createFromParcel(
                    parcel
                ),
                if (parcel.readInt() == 0) null else HomePagableInfoDtoBean.CREATOR.createFromParcel(
                    parcel
                ),
                if (parcel.readInt() == 0) null else Array(parcel.readInt()) {
                    if (parcel.readInt() == 0) null else HomePageBannerInfoBean.CREATOR.createFromParcel(
                        parcel
                    )
                }.toList(),
                if (parcel.readInt() == 0) null else HomePageUserCashBackInfoResultBean.CREATOR.createFromParcel(
                    parcel
                )
            )

            override fun newArray(size: Int) = arrayOfNulls<HomePageInfo>(size)
        }
    }
}
