/*
 * Runs one offline-package refresh each time the ten-minute timer flow emits a value.
 */
package com.ximalaya.huibenguan.android.offline

import com.talreto.common.android.lib.util.UtilLog
import kotlinx.coroutines.flow.FlowCollector

class TimeTaskCollector : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        UtilLog.d("H5Offline", "定时任务..")
        H5OfflineManager.refresh()
    }
}
