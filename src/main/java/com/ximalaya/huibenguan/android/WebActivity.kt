/*
 * Hosts a single web-page fragment. Callers go through start, which packs the title and address
 * into intent extras. onCreate then sets the base layout and places a WebViewFragment built from
 * those extras into the content frame.
 */
package com.ximalaya.huibenguan.android

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talreto.common.android.lib.util.UtilActivity
import com.ximalaya.huibenguan.android.base.BaseActivity

class WebActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithStatusBar(R.layout.activity_base, true)
        addContentFragment()
    }

    private fun addContentFragment() {
        // A fragment already found under the class's simple name is reused, and only otherwise are
        // the extras read into a new one.
        val webViewFragment =
            supportFragmentManager.findFragmentByTag(WebViewFragment::class.java.simpleName)
                    as WebViewFragment?
                ?: WebViewFragment.newInstance(
                    intent.getStringExtra(ARG_URI),
                    intent.getStringExtra(ARG_TITLE)
                )
        UtilActivity.addFragment(
            supportFragmentManager,
            webViewFragment,
            R.id.contentFrame,
            false
        )
    }

    companion object {
        private const val ARG_URI = "arg.uri"
        private const val ARG_TITLE = "arg.title"
        fun start(context: Context?, title: String?, uri: String?) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra(ARG_TITLE, title)
            intent.putExtra(ARG_URI, uri)
            // With a null context, nothing is started.
            context?.startActivity(intent)
        }
    }
}
