/*
 * Hosts the personal profile screen by placing a UserInfoFragment into the contentFrame of the
 * shared activity_base layout. A fragment already tagged with UserInfoFragment's simple class name
 * is reused before a new one is created. The companion start method launches the screen only when
 * given a non-null context.
 */
package com.ximalaya.qiqi.android.container.navigation.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talreto.common.android.lib.util.UtilActivity
import com.ximalaya.huibenguan.android.R
import com.ximalaya.qiqi.android.base.BaseActivity

/**
 * @Description 个人资料
 */
class UserInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_base, true)
        initPointcuts()
    }

    /**
     * The nullable cast lets a missing tag fall through to UserInfoFragment.create.
     */
    private fun initPointcuts() {
        val targetFragment =
            supportFragmentManager.findFragmentByTag(UserInfoFragment::class.java.simpleName)
                    as UserInfoFragment?
                ?: UserInfoFragment.create()
        UtilActivity.addFragment(
            supportFragmentManager,
            targetFragment,
            R.id.contentFrame,
            false
        )
    }

    companion object {
        fun start(context: Context?) {
            context?.let { it.startActivity(Intent(it, UserInfoActivity::class.java)) }
        }
    }
}
