/*
 * Full-screen page telling the user there is no network. onCreate sets the shared base layout and
 * places a NoNetworkFragment in its content frame. start launches it with any extras from the
 * caller's bundle.
 */
package com.ximalaya.huibenguan.android.container.usercenter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talreto.common.android.lib.util.UtilActivity
import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseActivity

/**
 * 提示没有网络的页面
 */
class NoNetworkActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithStatusBar(R.layout.activity_base, true)
        UtilLog.d("NoNetworkActivity", "------onCreate")
        addContentFragment()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        UtilLog.d("NoNetworkActivity", "----onBackPressed")
    }

    private fun addContentFragment() {
        // A fragment already registered under the class's simple name is reused; otherwise a fresh
        // one is made.
        val rootFragment =
            supportFragmentManager.findFragmentByTag(NoNetworkFragment::class.java.simpleName)?.let {
                it as NoNetworkFragment
            } ?: NoNetworkFragment.newInstance()
        UtilActivity.addFragment(
            supportFragmentManager,
            rootFragment,
            R.id.contentFrame,
            false
        )
    }

    companion object {
        fun start(context: Context?, bundle: Bundle?) {
            UtilLog.d("NoNetworkActivity", "------explicitStart")
            val intent = Intent(context, NoNetworkActivity::class.java)
            bundle?.let {
                // The bundle is optional; when it is null, the intent carries no extras.
                intent.putExtras(it)
            }
            context?.startActivity(intent)
        }
    }
}
