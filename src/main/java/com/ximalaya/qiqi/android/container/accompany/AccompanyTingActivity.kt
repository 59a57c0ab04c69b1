/*
 * Hosts AccompanyTingFragment in the base layout's contentFrame, and start launches the activity
 * with an optional title in the TITLE extra.
 */
package com.ximalaya.qiqi.android.container.accompany

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talreto.common.android.lib.util.UtilActivity
import com.ximalaya.huibenguan.android.R
import com.ximalaya.qiqi.android.base.BaseActivity

class AccompanyTingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_base, true)
        initPointcuts()
    }

    private fun initPointcuts() {
        // A fragment already registered under this class's simple name is reused; only when none
        // is found is a new instance created.
        var taskFrag = supportFragmentManager.findFragmentByTag(
            AccompanyTingFragment::class.java.simpleName
        ) as AccompanyTingFragment?
        if (taskFrag == null) {
            taskFrag = AccompanyTingFragment.newInstance()
        }
        UtilActivity.addFragment(supportFragmentManager, taskFrag, R.id.contentFrame, false)
    }

    companion object {
        /**
         * A null context means no activity is started; a null title is still put as the extra.
         */
        fun start(context: Context?, title: String? = null) {
            val intent = Intent(context, AccompanyTingActivity::class.java)
            intent.putExtra("TITLE", title)
            context?.startActivity(intent)
        }
    }
}
