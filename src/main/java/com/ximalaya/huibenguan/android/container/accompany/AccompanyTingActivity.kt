/*
 * Hosts AccompanyTingFragment in the contentFrame of activity_base, set up with the status bar
 * option enabled. start launches the activity from any non-null Context.
 */
package com.ximalaya.huibenguan.android.container.accompany

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.talreto.common.android.lib.util.UtilActivity
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseActivity

class AccompanyTingActivity : BaseActivity() {
    companion object {
        fun start(context: Context?) {
            // A null context does nothing.
            context?.startActivity(Intent(context, AccompanyTingActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithStatusBar(R.layout.activity_base, true)
        initFragment()
    }

    private fun initFragment() {
        // Looks up a fragment tagged with the class's simple name and creates a new one only when
        // none is found.
        val fragment = supportFragmentManager.findFragmentByTag(AccompanyTingFragment::class.java.simpleName)
                as AccompanyTingFragment? ?: AccompanyTingFragment.newInstance()
        UtilActivity.addFragment(supportFragmentManager, fragment, R.id.contentFrame, false)
    }

}
