/*
 * Models the whole home-page response, combining routing data, the paged course list, banners and
 * cash-back info, with Gson mapping each field from the JSON key in its annotation. writeToParcel
 * emits the four fields in declaration order, each guarded by a presence flag. Each nested bean
 * writes itself into the same Parcel right after its flag. The Parcel constructor mirrors this by
 * handing the Parcel to each nested CREATOR, so every nested reader must consume exactly what its
 * writer produced, or all later fields misalign.
 */
package com.ximalaya.qiqi.android.model.info

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class HomePageInfo(
    @SerializedName("ximaRouterDistributionDto") val routerDistributionDto: HomePageRouterDistributionDtoBean?,
    @SerializedName("pagableInfoDto") val pageableInfoDto: HomePagableInfoDtoBean?,
    @SerializedName("bannerList") val bannerList: List<HomePageBannerInfoBean?>?,
    @SerializedName("userCashBackInfoResult") val userCashBackInfoResult: HomePageUserCashBackInfoResultBean?
) : Parcelable {

    // Nullable values are preceded by a presence flag (1 = present, 0 = null)
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) HomePageRouterDistributionDtoBean.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) HomePagableInfoDtoBean.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) {
            // Banner layout is a flag, a count, then one flag per entry, followed by that banner's
            // three strings when it is present. An empty list writes 1 then 0 and reads back as an
            // empty list, not null.
            val size = parcel.readInt()
            ArrayList<HomePageBannerInfoBean?>(size).apply {
                repeat(size) {
                    add(if (parcel.readInt() != 0) HomePageBannerInfoBean.CREATOR.createFromParcel(parcel) else null)
                }
            }
        } else null,
        if (parcel.readInt() != 0) HomePageUserCashBackInfoResultBean.CREATOR.createFromParcel(parcel) else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (routerDistributionDto != null) {
            parcel.writeInt(1)
            routerDistributionDto.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (pageableInfoDto != null) {
            parcel.writeInt(1)
            pageableInfoDto.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (bannerList != null) {
            parcel.writeInt(1)
            parcel.writeInt(bannerList.size)
            for (item in bannerList) {
                if (item != null) {
                    parcel.writeInt(1)
                    item.writeToParcel(parcel, 0)
                } else {
                    parcel.writeInt(0)
                }
            }
        } else {
            parcel.writeInt(0)
        }
        // The cash-back info is written last, so it is also the last value the constructor reads.
        if (userCashBackInfoResult != null) {
            parcel.writeInt(1)
            userCashBackInfoResult.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HomePageInfo> {
        override fun createFromParcel(parcel: Parcel): HomePageInfo {
            return HomePageInfo(parcel)
        }

        override fun newArray(size: Int): Array<HomePageInfo?> {
            return arrayOfNulls(size)
        }
    }
}
