/*
 * Shows a web page in a single fragment: launch puts a URL and a title into the intent, onCreate
 * sets the shared base layout, and addContentFragment reads those extras and places a
 * PolicyWebFragment in the contentFrame container.
 */
package com.ximalaya.huibenguan.android.container.policy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talreto.common.android.lib.util.UtilActivity
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseActivity

class PolicyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithStatusBar(R.layout.activity_base, true)
        // Runs after the content view is set, because the fragment is placed into
        // R.id.contentFrame from that layout.
        addContentFragment()
    }


    private fun addContentFragment() {
        val url = intent.getStringExtra("URL")
        val title = intent.getStringExtra("TITLE")

        // If a PolicyWebFragment is already present under its simple class name, it is reused
        // instead of building another one; otherwise null extras become empty strings for the new
        // instance.
        val topsFrag = supportFragmentManager.findFragmentByTag(
            PolicyWebFragment::class.java.simpleName
        )

        val fragment = ((topsFrag as PolicyWebFragment?) ?: PolicyWebFragment.newInstance(url.orEmpty(), title.orEmpty()))

        UtilActivity.addFragment(
            supportFragmentManager,
            fragment, R.id.contentFrame,
            isAddToStack = false
        )
    }


    companion object Launcher {
        fun launch(context: Context?, url: String?, title: String?) {
            val intent = Intent(context, PolicyActivity::class.java)
            // These keys must match the ones read in addContentFragment, or the page opens with empty
            // values.
            intent.putExtra("TITLE", title)
            intent.putExtra("URL", url)
            context?.startActivity(intent)
        }
    }
}
