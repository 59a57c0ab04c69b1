/*
 * Error callback that only logs the Throwable at debug level under the DashboardFragment tag.
 */
package com.ximalaya.huibenguan.android.container.navigation.dashboard

import com.talreto.common.android.lib.util.UtilLog

internal object OnCreateErrorHandler : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        UtilLog.d("DashboardFragment", "-----onError 111 $it")
    }
}
