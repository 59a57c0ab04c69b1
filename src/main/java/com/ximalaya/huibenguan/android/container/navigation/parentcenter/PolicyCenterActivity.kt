/*
 * Hosts the policy center screen: onCreate sets the shared base layout and places a
 * PolicyCenterFragment in contentFrame. The agreement page-view event is sent from onResume and
 * the impression event from onStop.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter

import android.os.Bundle
import com.talreto.common.android.lib.util.UtilActivity
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseActivity
import com.ximalaya.huibenguan.android.trace.trackAgreementImpression
import com.ximalaya.huibenguan.android.trace.trackAgreementPageView

class PolicyCenterActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentViewWithStatusBar(R.layout.activity_base, true)

        addContentFragment()
    }

    /**
     * Reuses a PolicyCenterFragment already held under its class's simple name; otherwise takes
     * the value from PolicyCenterFragment.create.
     */
    private fun addContentFragment() {
        val tag = PolicyCenterFragment::class.java.simpleName
        var fragment: PolicyCenterFragment? = supportFragmentManager.findFragmentByTag(tag) as PolicyCenterFragment?
        if (fragment == null) {
            fragment = PolicyCenterFragment.create
        }

        UtilActivity.addFragment(supportFragmentManager, fragment, R.id.contentFrame, false)
    }

    override fun onResume() {
        super.onResume()

        trackAgreementPageView()
    }

    /**
     * Sent when the screen stops being visible, after the page-view event sent on resume.
     */
    override fun onStop() {
        super.onStop()

        trackAgreementImpression()
    }

    companion object {
    }
}
