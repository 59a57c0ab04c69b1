/*
 * Launches and hosts the user info screen. start forwards an optional bundle as intent extras, and
 * onCreate sets the base layout with a status bar and places a UserInfoFragment in contentFrame.
 */
package com.ximalaya.huibenguan.android.container.navigation.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talreto.common.android.lib.util.UtilActivity
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseActivity

class UserInfoActivity : BaseActivity() {

    companion object {

        fun start(context: Context?, bundle: Bundle? = null) {
            // Returns early on a null context, so the safe call further down never actually sees
            // null.
            if (context == null) return
            val intent = Intent(context, UserInfoActivity::class.java)
            bundle?.let {
                intent.putExtras(it)
            }
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithStatusBar(R.layout.activity_base, true)
        addContentFragment()
    }

    private fun addContentFragment() {
        val fragment = supportFragmentManager.findFragmentByTag(
            UserInfoFragment::class.java.simpleName,
        ) as UserInfoFragment?
            ?: UserInfoFragment.newInstance()
        // Passes isReplace = true, whereas the diagnosis and image screens leave that parameter at
        // its default.
        UtilActivity.addFragment(
            supportFragmentManager,
            fragment,
            R.id.contentFrame,
            false,
            isReplace = true,
        )
    }
}
