/*
 * Error callback that only logs an order-status query failure and ignores the Throwable.
 */
package com.ximalaya.huibenguan.android.container.navigation.dashboard

import com.talreto.common.android.lib.util.UtilLog

internal object LoopQueryStatusErrorHandler : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        UtilLog.d("DashboardFragment", "订单状态查询失败")
    }
}
