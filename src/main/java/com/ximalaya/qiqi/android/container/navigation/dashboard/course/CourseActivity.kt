/*
 * Opens a web course screen. start packs a URL into an intent, and onCreate builds an H5Bean from
 * it and places a CourseWebFragment in the content frame. Back presses are offered to that
 * fragment before the activity's default handling.
 */
package com.ximalaya.qiqi.android.container.navigation.dashboard.course

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talreto.common.android.lib.util.UtilActivity
import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.huibenguan.android.R
import com.ximalaya.qiqi.android.base.BackPressHandler
import com.ximalaya.qiqi.android.base.BaseActivity
import com.ximalaya.qiqi.android.container.navigation.NavigationActivity

class CourseActivity : BaseActivity() {

    companion object {
        /**
         * With a null context the intent is still built, but nothing is started.
         */
        fun start(context: Context?, url: String, title:String ? ) {
            val intent = Intent(context, CourseActivity::class.java).apply {
                putExtra("TITLE", title)
                putExtra("URL", url)
            }
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_base, true)
        initPointcuts()
    }

    private fun initPointcuts() {
        var courseFragment :CourseWebFragment? =
                supportFragmentManager.findFragmentByTag(CourseWebFragment::class.java.simpleName) as CourseWebFragment?
        val h5Bean = H5Bean(intent.getStringExtra("URL") ?: NavigationActivity.defaultUrl(), true, true)
        if (null ==courseFragment){
            courseFragment = CourseWebFragment.newInstance(h5Bean)
        }
        UtilActivity.addFragment(supportFragmentManager, courseFragment!!, R.id.contentFrame, false)
    }


    override fun onBackPressed() {
        val curFragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        val handler = if (curFragment is BackPressHandler) curFragment else null
        UtilLog.d("CourseActivity", "-----onBackPressed ${handler is BackPressHandler}")
        // The default back action runs in two cases: when the fragment in contentFrame is not a
        // BackPressHandler, or when its onBackPressed2 returns false.
        if (null == handler || !handler.onBackPressed2()) {
            super.onBackPressed()
        }
    }

}
