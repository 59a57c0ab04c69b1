package com.ximalaya.qiqi.android.container.navigation.dashboard.course

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelable page settings passed through fragment arguments; url defaults to null and every flag
 * to true.
 */
@Parcelize
class H5Bean(
        val url: String? = null,
        val showTitle: Boolean = true,
        val showBack: Boolean = true,
        val showLoading: Boolean = true
) : Parcelable {
}
