/*
 * Endless coroutine loop that advances the banner list every two seconds and wraps from the last
 * banner back to the first. It stops only when its coroutine is cancelled.
 */
package com.ximalaya.huibenguan.android.container.navigation.dashboard

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.huibenguan.android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun DashboardFragment.shuffleBanners(linearLayoutManager: LinearLayoutManager) {
    delay(2000)
    while (true) {
        withContext(Dispatchers.Main) {
            val currentPosition = linearLayoutManager.findFirstVisibleItemPosition()
            val listSize = bannerAdapter?.itemCount ?: 0
            //当前没有Banner时不驱动轮播
            if (currentPosition < 0 || listSize == 0) {
                return@withContext
            }
            //到最后一个后回到第一个
            val nextPosition = if (currentPosition == listSize - 1) {
                0
            } else {
                currentPosition + 1
            }
            binding.findViewById<RecyclerView>(R.id.recycleBanner).smoothScrollToPosition(nextPosition
            )
        }
        delay(2000)
    }
}
