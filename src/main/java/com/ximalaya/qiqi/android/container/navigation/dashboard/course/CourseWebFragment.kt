/*
 * Shows a web page whose settings arrive as an H5Bean in the fragment arguments. newInstance
 * stores the bean under "key_h5", and onCreate reads it back. The URL, the head bar loading flag
 * and the visibility calls all come from that bean. Fragment onCreate runs before onCreateView, so
 * the bean is already set when the view is built. Without arguments the field stays null and each
 * use falls back to its default.
 */
package com.ximalaya.qiqi.android.container.navigation.dashboard.course

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talreto.common.android.lib.FineLib
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.bindBundle
import com.ximalaya.qiqi.android.base.AbstractWebViewFragment

class CourseWebFragment : AbstractWebViewFragment() {

    /**
     * Stays null until onCreate finds arguments carrying the "key_h5" parcel.
     */
    private var h5Bean: H5Bean? = null

    companion object Factory {
        fun newInstance(h5Bean: H5Bean): CourseWebFragment {
            return CourseWebFragment().bindBundle {
                it.putParcelable("key_h5", h5Bean)
            }
        }
    }

    override fun createNetworkErrorView(): String {
        return ""
    }

    /**
     * Supplies the base web view with the URL from the bean.
     */
    override fun getUrl(): String {
        return h5Bean?.url ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilLog.d(TAG,"------onCreate")
        UtilLog.printBundle(TAG,arguments)
        arguments?.let {
            h5Bean = it.getParcelable("key_h5")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        UtilLog.d(TAG,"------onCreateView ")
        UtilLog.printBundle(TAG,arguments)
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.apply {
            // The loading flag defaults to true when there is no bean. The back action first
            // offers the press to onBackPressed2 and calls navBack only if that returns false.
            setupHeadBarWhite("", h5Bean?.showLoading ?: true, backAction = {
                if (!onBackPressed2()) {
                    navBack()
                }
            })
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no bean, both calls are skipped and the views keep the state set by the base class.
        h5Bean?.let {
            setBackButtonVisible(view, it.showTitle)
            setTitleVisible(view, it.showBack)
        }



    }


    override fun onResume() {
        super.onResume()
        UtilLog.d(TAG, "----onResume font ${FineLib.customFontTf}")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        UtilLog.d(TAG, "------onDestroy")
    }

}
