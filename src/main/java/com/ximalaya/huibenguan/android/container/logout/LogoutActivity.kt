/*
 * Shows LogoutWebFragment in its own activity. start() puts the caller's title into the launching
 * intent under "TITLE". onCreate sets the shared base layout and then places a fragment built from
 * that title into the content frame.
 */
package com.ximalaya.huibenguan.android.container.logout

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talreto.common.android.lib.util.UtilActivity
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseActivity

class LogoutActivity: BaseActivity() {

    /**
     * Reuses a fragment already registered under the class's simple name, as can happen after the
     * activity is recreated. A new one is built from the "TITLE" extra only when none is found.
     */
    private fun showLogoutFragment() {
        var fragment = supportFragmentManager.findFragmentByTag(LogoutWebFragment::class.java.simpleName)
        fragment = fragment?.let {
            it as LogoutWebFragment
        }?:LogoutWebFragment.newInstance(intent.getStringExtra("TITLE"))
        UtilActivity.addFragment(supportFragmentManager, fragment,R.id.contentFrame, false)
    }

    companion object {
        /**
         * A null context starts nothing. A null title is stored as is and is passed on to the
         * fragment's arguments.
         */
        fun start(context: Context?, title: String?) {
            context?.let {
                val intent = Intent(it, LogoutActivity::class.java)
                intent.putExtra("TITLE", title)
                it.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithStatusBar(R.layout.activity_base, true)
        // Runs after the content view is set, so the container id the fragment is added to is
        // already in the view hierarchy.
        showLogoutFragment()
    }
}
