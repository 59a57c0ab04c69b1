/*
 * Hosts a single fragment screen for user setup. onCreate sets the shared base layout, then
 * attaches a SetupUserFragment to the content frame, reusing one already registered under its
 * class-name tag. Leaving through backToNavigation opens NavigationActivity, while back simply
 * closes this screen.
 */
package com.ximalaya.qiqi.android.container.usercenter.setupuser

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talreto.common.android.lib.util.UtilActivity
import com.ximalaya.huibenguan.android.R
import com.ximalaya.qiqi.android.base.BaseActivity
import com.ximalaya.qiqi.android.container.navigation.NavigationActivity

class SetupUserActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 设置布局视图
        setupLayout(R.layout.activity_base, true)
        initPointcuts()
    }

    private fun initPointcuts() {
        val tb =
            supportFragmentManager.findFragmentByTag(SetupUserFragment::class.java.simpleName)
        // A new fragment is created only when none with the class-name tag exists, for example on
        // first creation.
        val contentFragment = tb as SetupUserFragment? ?: SetupUserFragment.newInstance()
        UtilActivity.addFragment(supportFragmentManager, contentFragment, R.id.contentFrame, false)
    }

    fun backToNavigation(flag: Boolean) {
        // NavigationActivity is started before this activity finishes, so this screen is removed
        // from the back stack.
        NavigationActivity.start(this)
        finish()
    }

    companion object {
        /**
         * Both arguments may be null: a null bundle adds no extras, and a null context starts
         * nothing.
         */
        fun start(ctx: Context?, bundle: Bundle?) {
            val intent = Intent(ctx, SetupUserActivity::class.java)
            bundle?.let { intent.putExtras(it) }
            ctx?.startActivity(intent)
        }
    }

    /**
     * Back only finishes this activity and skips the superclass handling.
     */
    override fun onBackPressed() {
        finish()
    }
}
