/*
 * Hosts one web page full screen: onCreate sets the shared base layout with a transparent status
 * bar, then places a WebViewFragment built from the "arg.uri" and "arg.title" extras into the
 * content frame.
 */
package com.ximalaya.qiqi.android

import android.os.Bundle
import com.talreto.common.android.lib.util.UtilActivity
import com.ximalaya.huibenguan.android.R
import com.ximalaya.qiqi.android.base.BaseActivity

class WebActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first so that contentFrame exists before the fragment is added
        // into it.
        setupLayout(R.layout.activity_base, true)
        initPointcuts()
    }

    private fun initPointcuts(){
        // Reuse an already attached fragment, otherwise create one from the intent extras
        val frag = (supportFragmentManager.findFragmentByTag(WebViewFragment::class.java.simpleName) as WebViewFragment?)
                ?: WebViewFragment.newInstance(intent.getStringExtra("arg.uri"), intent.getStringExtra("arg.title"))
        UtilActivity.addFragment(supportFragmentManager, frag, R.id.contentFrame, false)
    }

    companion object

}
