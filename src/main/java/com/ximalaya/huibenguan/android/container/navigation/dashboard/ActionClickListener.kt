/*
 * Click handler that reloads the dashboard, routing the view model's four callbacks to the
 * network-error, splash, no-op and content displays.
 */
package com.ximalaya.huibenguan.android.container.navigation.dashboard

import android.view.View

internal class ActionClickListener(private val fragment: DashboardFragment) : View.OnClickListener {


    override fun onClick(v: View?) {
        fragment.viewModel.loadDashboard(
            {
                fragment.showNetworkError()
            },
            {
                fragment.showSplash()
            },
            {
                //do nothing
            },
            {
                fragment.showContent()
            }
        )
        // Runs as soon as loadDashboard returns, not from inside any of its callbacks.
        fragment.viewModel.release()
        fragment.loadCourseConfig()
    }

}
