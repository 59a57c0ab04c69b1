/*
 * Opens a screen that shows one image. start packs the url and an optional title into the intent
 * extras, and onCreate hands those extras as arguments to a ShowImageFragment placed in
 * contentFrame.
 */
package com.ximalaya.huibenguan.android.container.navigation.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talreto.common.android.lib.util.UtilActivity
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseActivity

class ShowImageActivity : BaseActivity() {

    companion object {

        /**
         * The title extra is left out when it is null, so the fragment then reads a null title. A
         * null context means nothing is started.
         */
        fun start(context: Context?, url: String, title: String?) {
            val intent = Intent(context, ShowImageActivity::class.java)
            intent.putExtra("url", url)
            if (title != null) {
                intent.putExtra("title", title)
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
            ShowImageFragment::class.java.simpleName,
        ) as ShowImageFragment?
            ?: ShowImageFragment.newInstance()
        // Copies all of the intent extras, so the fragment finds url and title under the same keys
        // that start wrote.
        fragment.arguments = intent.extras
        UtilActivity.addFragment(
            supportFragmentManager,
            fragment,
            R.id.contentFrame,
            false,
        )
    }
}
