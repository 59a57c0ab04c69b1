/*
 * Hosts NoNetworkFragment in the shared base layout. It reuses a fragment found under that class's
 * simple name tag, or creates a fresh one. start passes any caller bundle through as intent
 * extras, though nothing here reads them. Back presses run the default handling and then log.
 */
package com.ximalaya.qiqi.android.container.usercenter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.talreto.common.android.lib.util.UtilActivity
import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.huibenguan.android.R
import com.ximalaya.qiqi.android.base.BaseActivity

class NoNetworkActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_base, true)
        UtilLog.d("NoNetworkActivity", "------onCreate")
        initPointcuts()
    }

    override fun onBackPressed() {
        @Suppress("DEPRECATION")
        super.onBackPressed()

        UtilLog.d("NoNetworkActivity", "----onBackPressed")
    }

    private fun initPointcuts() {
        val f = supportFragmentManager
            .findFragmentByTag(NoNetworkFragment::class.java.simpleName) as NoNetworkFragment? ?: createWebFragment()
        UtilActivity.addFragment(supportFragmentManager, f, R.id.contentFrame, false)
    }

    /**
     * Returns the plain Fragment type, which is all addFragment needs.
     */
    private fun createWebFragment(): Fragment {
        return NoNetworkFragment.create()
    }

    companion object Launcher {
        /**
         * A null bundle adds no extras. A null context builds the intent but starts nothing.
         */
        fun start(context: Context?, bundle: Bundle?) {
            UtilLog.d("NoNetworkActivity", "------explicitStart")
            val intent = Intent(context, NoNetworkActivity::class.java)
            bundle?.let {
                intent.putExtras(it)
            }
            context?.startActivity(intent)
        }
    }

}
