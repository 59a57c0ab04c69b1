/*
 * Hosts the about-app screen: onCreate sets the shared base layout with status-bar handling and
 * places an AboutAppFragment in its contentFrame container. onResume sends the about-us page-view
 * tracking event and onStop sends the impression event. Other screens open it through
 * Launcher.start.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talreto.common.android.lib.util.UtilActivity
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseActivity
import com.ximalaya.huibenguan.android.trace.trackAboutUsImpression
import com.ximalaya.huibenguan.android.trace.trackAboutUsPageView

class AboutAppActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentViewWithStatusBar(R.layout.activity_base, true)

        addContentFragment()
    }

    override fun onResume() {
        super.onResume()

        trackAboutUsPageView()
    }

    override fun onStop() {
        super.onStop()

        trackAboutUsImpression()
    }

    /**
     * Reuses an AboutAppFragment the fragment manager already holds under the class's simple name,
     * such as one restored after recreation, and builds a new one only when none is found.
     */
    private fun addContentFragment() {
        val tag = AboutAppFragment::class.java.simpleName
        var fragment = supportFragmentManager.findFragmentByTag(tag) as AboutAppFragment?
        if (fragment == null) {
            fragment = AboutAppFragment.create()
        }

        UtilActivity.addFragment(supportFragmentManager, fragment, R.id.contentFrame, false)
    }

    companion object Launcher {

        /**
         * Does nothing when context is null.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, AboutAppActivity::class.java))
        }
    }
}
