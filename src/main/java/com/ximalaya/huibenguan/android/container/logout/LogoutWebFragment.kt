/*
 * Gives the shared web-view base class the page address for the logout flow. onCreate builds that
 * address once per fragment instance, and getPageUrl returns it, so onCreate must run before any
 * call to getPageUrl. onViewCreated hides the title and sends taps on the back icon to the host
 * activity's back handling. The remaining lifecycle overrides only log.
 */
package com.ximalaya.huibenguan.android.container.logout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.talreto.common.android.lib.FineLib
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.bindBundle
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.AbstractWebViewFragment
import com.ximalaya.huibenguan.android.tool.StateUtils

class LogoutWebFragment:AbstractWebViewFragment() {

    /**
     * Set in onCreate. Reading it before then throws UninitializedPropertyAccessException, because
     * the property is lateinit.
     */
    private lateinit var userLogOutUrl:String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        UtilLog.d(TAG,"------onCreateView ")
        UtilLog.printBundle(TAG, arguments)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilLog.d(TAG,"------onCreate")
        setWideViewportEnabled(false)
        UtilLog.printBundle(TAG, arguments)
        // flavor 0 selects the test environment
        val flavor = StateUtils.getState()
        // Any flavor other than 0 takes the second address.
        // The timestamp makes each load unique, e.g.
        // "...index.html?from=qimiaoenglish&v=1700000000000".
        userLogOutUrl = if (flavor == 0) {
            "http://static2.test.webapp.example/yx/account-cancellation/last/dist/index.html"
        } else {
            "http://m.webapp.example/account-cancellation/index.html"
        } + "?from=qimiaoenglish" + "&v=" + System.currentTimeMillis()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With the title hidden, the hbBack image is the visible way out. Its click goes through
        // the activity's onBackPressed, so it behaves like the system back key.
        setTitleVisible(view, false)
        view.findViewById<ImageView>(R.id.hbBack).setOnClickListener {
            requireActivity().onBackPressed()
        }
        UtilLog.d(TAG,"------onViewCreated")
    }

    override fun onResume() {
        super.onResume()
        UtilLog.d(TAG,"----onResume font ${FineLib.customFontTf}")
    }

    override fun onDestroy() {
        super.onDestroy()
        UtilLog.d(TAG,"------onDestroy")
    }

    override fun inflateNetworkErrorView(): String  = "Logout"

    override fun getPageUrl(): String = userLogOutUrl

    companion object {
        /**
         * Stores the title in the arguments bundle under "TITLE", the same key the activity uses
         * for its extra. A null title is stored as null.
         */
        fun newInstance(title: String?): LogoutWebFragment {
            return LogoutWebFragment().bindBundle {
                putString("TITLE", title)
            }
        }
    }
}
