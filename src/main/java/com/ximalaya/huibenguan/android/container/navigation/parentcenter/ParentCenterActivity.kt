/*
 * Hosts the parent-center screen: onCreate applies the shared base layout and puts a
 * ParentCenterFragment in its contentFrame container. Launcher.start opens it from any context.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talreto.common.android.lib.util.UtilActivity
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseActivity
import com.ximalaya.huibenguan.android.binding.ActivityBaseBinding

/**
 *家长中心
 */
class ParentCenterActivity : BaseActivity() {

    private lateinit var binding: ActivityBaseBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentViewWithStatusBar(R.layout.activity_base, true)

        binding = ActivityBaseBinding.inflate(layoutInflater)

        addContentFragment()
    }

    /**
     * Looks up an existing ParentCenterFragment by its class's simple name before creating one, so
     * a fragment the manager already holds is reused.
     */
    private fun addContentFragment() {
        val tag = ParentCenterFragment::class.java.simpleName
        var fragment = supportFragmentManager.findFragmentByTag(tag) as ParentCenterFragment?
        if (fragment == null) {
            fragment = ParentCenterFragment.create()
        }

        UtilActivity.addFragment(supportFragmentManager, fragment, R.id.contentFrame, false)
    }

    companion object Launcher {

        /**
         * A null context makes this a no-op.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, ParentCenterActivity::class.java))
        }
    }
}
