/*
 * Hosts the settings screen. onCreate applies the base layout with status bar handling and places
 * a SettingFragment into the contentFrame container. onResume and onStop send the page view and
 * page impression tracking events, and the companion start method opens the screen from any
 * Context.
 */
package com.ximalaya.huibenguan.android.container.navigation.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talreto.common.android.lib.util.UtilActivity
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseActivity
import com.ximalaya.huibenguan.android.trace.trackSetPageImpression
import com.ximalaya.huibenguan.android.trace.trackSetPageView

class SettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithStatusBar(R.layout.activity_base, true)
        addContentFragment()

    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so one visit can send this event more than once.
        trackSetPageView()
    }

    override fun onStop() {
        super.onStop()
        trackSetPageImpression()
    }

    private fun addContentFragment() {
        // Reuses a SettingFragment already registered under its class simple name and only builds
        // one through create() when none is found.
        val fragment = supportFragmentManager.findFragmentByTag(SettingFragment::class.java.simpleName) as SettingFragment?
            ?: SettingFragment.create()
        UtilActivity.addFragment(supportFragmentManager, fragment, R.id.contentFrame, false)
    }

    companion object {
        /**
         * A null context makes this a no-op, and nothing is launched.
         */
        fun start(context: Context?) {
            context?.also {
                val intent = Intent(context, SettingActivity::class.java)
                it.startActivity(intent)
            }
        }
    }
}
