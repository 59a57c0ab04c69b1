/*
 * Hosts one policy web page. start packs a URL and an optional title into the intent. onCreate
 * then sets the shared base layout and places a PolicyWebFragment in the content frame. A fragment
 * already held by the fragment manager is reused; otherwise a new one is built from the intent
 * extras.
 */
package com.ximalaya.qiqi.android.container.policy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talreto.common.android.lib.util.UtilActivity
import com.ximalaya.huibenguan.android.R
import com.ximalaya.qiqi.android.base.BaseActivity

class PolicyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_base, true)
        initPointcuts()
    }

    private fun initPointcuts() {
        // Looks for an existing fragment, such as one restored after recreation, under the class
        // simple name as tag. A new one is built only when that lookup returns null.
        val f = supportFragmentManager
            .findFragmentByTag(PolicyWebFragment::class.java.simpleName) as PolicyWebFragment? ?: createWebFragment()
        UtilActivity.addFragment(supportFragmentManager, f, R.id.contentFrame, false)
    }

    private fun createWebFragment(): PolicyWebFragment {
        // A missing URL extra becomes an empty string, because create needs a non-null url. The
        // title stays nullable.
        val url = intent.getStringExtra("URL").orEmpty()
        val title = intent.getStringExtra("TITLE")
        return PolicyWebFragment.create(url, title)
    }

    companion object Launcher {
        /**
         * With a null context the intent is built but nothing is started.
         */
        fun start(context: Context?, url: String, title: String?) {
            val intent = Intent(context, PolicyActivity::class.java)
            intent.putExtra("TITLE", title)
            intent.putExtra("URL", url)
            context?.startActivity(intent)
        }
    }

}
