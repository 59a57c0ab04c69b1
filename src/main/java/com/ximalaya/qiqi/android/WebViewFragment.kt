/*
 * Shows a web page whose address and title arrive as "arg.uri" and "arg.title" arguments written
 * by newInstance. getUrl and createNetworkErrorView read them back for the base fragment, and the
 * back button forwards to the host activity. A small map caches view lookups by id until the view
 * is destroyed.
 */
package com.ximalaya.qiqi.android

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.talreto.common.android.lib.FineLib
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.bindBundle
import com.ximalaya.qiqi.android.base.AbstractWebViewFragment

class WebViewFragment : AbstractWebViewFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        UtilLog.d(TAG,"------onCreateView ")
        UtilLog.printBundle(TAG,arguments)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilLog.d(TAG,"------onCreate")
        setWideViewPort(false)
        UtilLog.printBundle(TAG,arguments)
        // getUrl already prefers the argument, so this copy only matters if url is read somewhere
        // else; when "arg.uri" is missing, url keeps its default.
        arguments?.getString("arg.uri")?.run {
            url = this
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(ResIds.ViewIds.hbBack).setOnClickListener {
            requireActivity().onBackPressed()
        }

        UtilLog.d(TAG,"------onViewCreated")
    }

    override fun onResume() {
        super.onResume()
        UtilLog.d(TAG,"----onResume font "+FineLib.customFontTf)
    }

    override fun onDestroy() {
        super.onDestroy()
        UtilLog.d(TAG,"------onDestroy")
    }

    override fun createNetworkErrorView(): String {
        return arguments?.getString("arg.title")?:""
    }

    private var url = "https://h5.test.example/gatekeeper/ort-h5/"

    override fun getUrl(): String {
        // Falls back to the built-in default address when the "arg.uri" argument is absent or
        // null.
        return arguments?.getString("arg.uri")?:url
    }

    companion object {
        fun newInstance(url:String?, title:String?): WebViewFragment{
            return bindBundle(WebViewFragment()){
                it.putString("arg.title",title)
                it.putString("arg.uri",url)
            } as WebViewFragment
        }
    }

    private var viewCache2: HashMap<Int, View>? = null

    override fun getCachedView(resId: Int): View? {
        viewCache2?:let {  viewCache2 = HashMap() }
        // A cached view is returned first. Otherwise the id is looked up in the current view, and
        // only a non-null result is stored. A miss, such as a call before onCreateView or an
        // unknown id, is therefore looked up again on the next call.
        return viewCache2!![resId]?:view?.findViewById<View>(resId)?.apply { viewCache2!![resId] = this }
    }

    override fun clearViewCache() {
        viewCache2?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here stops views from the old hierarchy being returned after the fragment's
        // view is recreated.
        clearViewCache()
    }
}
