/*
 * Times one page from the moment the tracker is constructed and hands those timings to a
 * ViewLoadTimeChecker. The checker is kept only if the user has agreed to the privacy policy;
 * otherwise timings are still recorded but every monitor call is skipped. reportPageView passes
 * loadDuration and visibleStartTime as they stand at that moment, so recordLoadDuration and
 * markVisibleStart must run first or zeros are sent.
 */
package com.ximalaya.huibenguan.android.tool

import android.app.Activity
import android.view.View
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.ting.android.xmpagemonitor.ViewLoadTimeChecker

/**
 * 用于跟踪统计页面加载耗时
 */
class PageLoadTracker {

    val startTime: Long = System.currentTimeMillis()
    /**
     * 页面加载耗时，单位（毫秒）
     */
    var loadDuration: Long = 0
        private set
    var visibleStartTime: Long = 0
        private set
    /**
     * 未同意隐私协议，页面监测不收集数据
     */
    val monitor: ViewLoadTimeChecker?

    init {
        val checker = ViewLoadTimeChecker()
        monitor = if (MainApplication.instance.isAgreePolicy) checker else null
    }

    /**
     * 开始检测页面加载耗时
     */
    fun reportPageView(target: View?, pageRef: String) {
        val activity = target?.context
        // Only a view whose context is itself an Activity is checked; a null target, or a view
        // with a wrapped context, is ignored.
        if (activity != null && activity is Activity) {
            monitor?.startCheck(0, target, activity, startTime, loadDuration, visibleStartTime, pageRef)
        }
    }

    /**
     * 记录业务耗时
     */
    fun onPause() {
        // Measured from construction, so it covers both load time and time on screen until the
        // pause.
        monitor?.setBusinessTime(System.currentTimeMillis() - startTime)
    }

    /**
     * 记录加载耗时
     */
    fun recordLoadDuration() {
        loadDuration = System.currentTimeMillis() - startTime
    }

    /**
     * 记录页面对用户可见的开始时间
     */
    fun markVisibleStart() {
        visibleStartTime = System.currentTimeMillis()
    }

    /**
     * 统计完成
     */
    fun onStop() {
        monitor?.stop()
    }
}
