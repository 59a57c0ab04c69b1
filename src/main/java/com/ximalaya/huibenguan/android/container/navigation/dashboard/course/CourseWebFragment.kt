/*
 * Shows a course web page in a web-view fragment, configured by an H5Bean that travels in the
 * fragment arguments, and reports page-load outcomes to an optional CourseCallback. newInstance
 * stores the bean under "key_h5" and sets the callback on the instance, onCreate reads the bean
 * back, and onCreateView and onViewCreated use it to set up the header bar. The suppressShow flag
 * links onCreateView and onResume so that "onShow" reaches the page only when an existing view
 * comes back to the foreground.
 */
package com.ximalaya.huibenguan.android.container.navigation.dashboard.course

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talreto.common.android.lib.FineLib
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.bindBundle
import com.ximalaya.huibenguan.android.base.AbstractWebViewFragment
import com.ximalaya.huibenguan.android.base.BaseFragment

class CourseWebFragment : AbstractWebViewFragment() {

    companion object {

        private fun setCallback(
            tFragment: CourseWebFragment,
            callback: CourseCallback?
        ) {
            tFragment.callback = callback
        }

        /**
         * The callback is kept in a field, not in the arguments bundle, so a fragment the system
         * recreates from saved state has a null callback and its page-load reports are dropped.
         */
        fun newInstance(h5Bean: H5Bean, callback: CourseCallback?): CourseWebFragment {
            return CourseWebFragment().also {
                it.bindBundle {
                    putParcelable("key_h5", h5Bean)
                }
                setCallback(it, callback)
            }
        }
    }

    override fun getPageUrl(): String = h5Bean?.title ?: ""


    private var h5Bean: H5Bean? = null

    private var callback: CourseCallback? = null

    // Set while the view is being created so the first onResume does not dispatch "onShow"
    private var suppressShow: Boolean = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        suppressShow = true
        UtilLog.d(TAG, "------onCreateView ")
                UtilLog.printBundle(TAG, arguments)
        return super.onCreateView(inflater, container, savedInstanceState)?.also {
            // With no bean, the title bar is shown by default.
            val showTitleBarLocal = h5Bean?.showTitleBar ?: true
            setupHeadBar(it
                , "" //title
                , showTitleBarLocal//showTitleBar
                , onClickNavOverride = {
                    if (!onBackPressed2()) {
                        navBack()
                    }
                }
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilLog.d(TAG, "------onCreate")
                UtilLog.printBundle(TAG, arguments)
        arguments?.apply {
            // onCreate runs before onCreateView and onViewCreated, so the bean is ready when they
            // read it; if the key is missing, h5Bean stays null and the defaults apply.
            h5Bean = getParcelable("key_h5")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        h5Bean?.apply {
            setHeadBackVisible(view, allowZoom)
            setTitleVisible(view, allowScroll)
        }
    }

    override fun onResume() {
        super.onResume()
        UtilLog.d(TAG, "----onResume font ${FineLib.getCustomFontTf()}")
        // Example: on first display, onCreateView sets the flag, this resume skips "onShow" and
        // clears the flag. Returning from another screen without rebuilding the view resumes with
        // the flag false, so "onShow" is sent. A rebuilt view sets the flag again, so that resume
        // is skipped too.
        if (!suppressShow) {
            dispatchNativeEvent("onShow")
        }
        suppressShow = false
    }

    override fun onDestroy() {
        super.onDestroy()
        UtilLog.d(TAG, "------onDestroy")
    }

    override fun inflateNetworkErrorView(): String {
        return ""
    }

    override fun onPageError() {
        super.onPageError()
        callback?.onCourseShown()
    }

    override fun onPageSuccess() {
        super.onPageSuccess()
        callback?.onCourseHidden()
    }
}
