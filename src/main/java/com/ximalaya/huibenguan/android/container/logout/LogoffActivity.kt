/*
 * Hosts the account-cancellation web page. start launches the activity, and onCreate sets the base
 * layout and places a LogoffWebFragment into its content frame. Resume and stop send page-view and
 * impression tracking events.
 */
package com.ximalaya.huibenguan.android.container.logout

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.talreto.common.android.lib.util.UtilActivity
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseActivity
import com.ximalaya.huibenguan.android.trace.trackCancelAccountImpression
import com.ximalaya.huibenguan.android.trace.trackCancelAccountPageView

class LogoffActivity : BaseActivity() {
    companion object {
        fun start(context: Context?) {
            // A null context launches nothing.
            context ?: return
            val intent = Intent(context, LogoffActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithStatusBar(R.layout.activity_base, true)
        addContentFragment()
    }

    private fun addContentFragment() {
        // A fragment already registered under this tag is reused instead of a second one being
        // created.
        var existedFragment =
            supportFragmentManager.findFragmentByTag(LogoffWebFragment::class.java.simpleName)
        if (existedFragment == null) {
            existedFragment = LogoffWebFragment.create()
        }
        // The fragment gets a fresh arguments bundle on every call, replacing any earlier one,
        // with only the JS SDK flag set.
        val args = Bundle()
        args.putBoolean("use_jssdk", true)
        (existedFragment as LogoffWebFragment).arguments = args
        UtilActivity.addFragment(supportFragmentManager, existedFragment, R.id.contentFrame, false)
    }

    override fun onResume() {
        super.onResume()
        trackCancelAccountPageView()
    }

    override fun onStop() {
        super.onStop()
        trackCancelAccountImpression()
    }
}
