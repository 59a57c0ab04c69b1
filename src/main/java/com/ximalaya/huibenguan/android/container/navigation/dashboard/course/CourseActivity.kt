/*
 * Hosts a CourseWebFragment that loads the URL passed through launch. launch puts TITLE and URL
 * extras on the intent, adds NEW_TASK when the context is not an Activity, and does nothing for a
 * null context. onCreate sets the layout and then places the fragment in contentFrame. If the
 * fragment manager already holds one under the class-name tag, that one is reused. Back presses go
 * first to the fragment when it implements BackPressHandler.
 */
package com.ximalaya.huibenguan.android.container.navigation.dashboard.course

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talreto.common.android.lib.util.UtilActivity
import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BackPressHandler
import com.ximalaya.huibenguan.android.base.BaseActivity

class CourseActivity : BaseActivity() {

    companion object {

        fun launch(context: Context?, url: String, title: String?) {
            val intent = Intent(context, CourseActivity::class.java)
            intent.putExtra("TITLE", title)
            intent.putExtra("URL", url)
            if (context is Activity) {
                context.startActivity(intent)
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context?.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithStatusBar(R.layout.activity_base, true)
        addContentFragment()
    }

    private fun addContentFragment() {
        // Looked up by tag so that a fragment restored after recreation is reused instead of a
        // second one being created.
        var courseWebFragment =
            supportFragmentManager.findFragmentByTag(CourseWebFragment::class.java.simpleName)
        val url = intent?.getStringExtra("URL")
        // A missing or empty URL finishes the activity.
        if (url.isNullOrEmpty()) {
            finish()
        }
        val h5Bean = H5Bean(url, true, true)
        if (courseWebFragment == null) {
            courseWebFragment = CourseWebFragment.newInstance(h5Bean, null)
        }
        UtilActivity.addFragment(
            supportFragmentManager,
            courseWebFragment as CourseWebFragment,
            R.id.contentFrame,
            false
        )
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        UtilLog.d("CourseActivity", "-----onBackPressed ${fragment is BackPressHandler}")
        // The activity handles the back press itself only when the fragment returns false or does
        // not implement BackPressHandler.
        if (fragment is BackPressHandler && fragment.onBackPressed2()) {
            return
        }
        super.onBackPressed()
    }
}
