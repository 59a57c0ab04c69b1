/*
 * Shows a web page inside the shared web view fragment, with a blank head bar title. newInstance
 * stores the title and URL in the arguments, onCreate turns off the wide viewport and takes the
 * URL from them, and getPageUrl returns that URL to the base class.
 */
package com.ximalaya.huibenguan.android.container.policy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talreto.common.android.lib.FineLib
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.bindBundle
import com.ximalaya.huibenguan.android.base.AbstractWebViewFragment

class PolicyWebFragment: AbstractWebViewFragment() {

    companion object {
        fun newInstance(url: String, title: String) =
            PolicyWebFragment().bindBundle {
                putString("TITLE", title)
                putString("URL", url)
            }
    }

    /**
     * Default page, used when no "URL" argument is present or when it is null.
     */
    private var url: String = "https://m.test.example/gatekeeper/policy-h5/"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        UtilLog.d(tag2, "------onCreateView ")
        UtilLog.printBundle(tag2, arguments)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilLog.d(tag2, "------onCreate")
        // Set in onCreate, before the view is built in onCreateView.
        setWideViewportEnabled(false)
        UtilLog.printBundle(tag2, arguments)
        // A URL passed in the arguments replaces the default page
        arguments?.getString("URL")?.let { url = it }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title2 = ""
        setupHeadBar(view, title2)
        UtilLog.d(tag2, "------onViewCreated title " + title2)
    }

    override fun onResume() {
        super.onResume()
        UtilLog.d(tag2, "----onResume font " + FineLib.customFontTf)
    }

    override fun onDestroy() {
        super.onDestroy()
        UtilLog.d(tag2, "------onDestroy")
    }

    override fun getPageUrl(): String {
        return url
    }

    override fun setTitle2(title: String) {
        // Whatever title arrives, the head bar stays blank, matching the empty title set in
        // onViewCreated.
        super.setTitle2("")
    }

    override fun inflateNetworkErrorView(): String {
        return "dashboard test"
    }
}
