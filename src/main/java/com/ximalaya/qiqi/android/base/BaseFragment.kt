/*
 * Supplies a common Fragment base: most lifecycle callbacks log under logTag, and the resume,
 * pause, hidden, visibility-hint, destroy and activity-created events are reported to PluginAgent.
 * Subclasses must declare layoutRes and may override the open placeholder texts, layouts and retry
 * listener. These feed the lazily built empty and network-error views and the createNoDataView and
 * createLoadingView helpers. setupHeadBarWhite configures a head bar found by id inside a given
 * root view: it sizes the bar from the status bar height in Store.Config, sets and remembers the
 * title, and wires back and action clicks through HeadBarClickListener and
 * ActionTitleClickListener.
 */
package com.ximalaya.qiqi.android.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilResource
import com.talreto.common.android.lib.util.setHeight
import com.ximalaya.huibenguan.android.R
import com.ximalaya.qiqi.android.model.Store
import com.ximalaya.ting.android.xmtrace.PluginAgent
import io.reactivex.disposables.a_2
import kotlinx.android.synthetic.main.recycler_item_empty.view.tvEmpty
import kotlinx.android.synthetic.main.view_network_error.view.tvNetworkError
import kotlinx.android.synthetic.main.view_network_error.view.tvNetworkRetry

abstract class BaseFragment : Fragment() {
    /**
     * These open placeholders are read only inside lazy blocks or helper calls, which run after
     * subclass construction, so subclass overrides take effect.
     */
    open val noDataText = "no data"
    open val noDataLayoutRes: Int = R.layout.recycler_item_empty
    open val loadingLayoutRes: Int = R.layout.recycler_item_loading
    /**
     * Inflated on the first access to value and reused afterwards; it calls inflateNoDataView with
     * no argument, so it uses that method's default layout rather than noDataLayoutRes.
     */
    private val noDataViewLazy = lazy {
        inflateNoDataView()
    }

    open val networkErrorText = "network error"
    open val networkErrorLayoutRes: Int = R.layout.view_network_error
    /**
     * The retry button reads this property at click time, so it runs the value current when
     * tapped; null makes retry do nothing.
     */
    open val actionListener: (() -> Unit)? = null

    /**
     * Inflates with no parent, so the caller must attach the view; the layout must contain
     * tvNetworkError and tvNetworkRetry.
     */
    private fun lazyNetworkErrorView(): View {
        val view = View.inflate(activity, networkErrorLayoutRes, null)
        view.tvNetworkError.text = networkErrorText
        view.tvNetworkRetry.setOnClickListener {
            actionListener?.invoke()
        }
        return view
    }

    private val networkErrorViewLazy = lazy {lazyNetworkErrorView()}

    private val disposables = a_2()
    private var headTitle: CharSequence = ""

    /**
     * The lazy is read at once, so this is simply toString() captured once during construction;
     * subclasses may reassign it.
     */
    protected var logTag: String = lazy { this.toString() }.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilLog.d(logTag, "==== onCreate", this.getParentFragment(), this.activity, savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        UtilLog.d(logTag, "==== onCreateView")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        UtilLog.d(logTag, "==== onViewCreated")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        PluginAgent.onFragmentHiddenChanged(this, hidden)

    }

    override fun onResume() {
        super.onResume()
        PluginAgent.onFragmentResume(this)
        UtilLog.d(logTag, "==== onResume")
    }

    override fun onPause() {
        super.onPause()
        PluginAgent.onFragmentPause(this)
        UtilLog.d(logTag, "==== onPause")
    }

    override fun onStop() {
        super.onStop()
        UtilLog.d(logTag, "==== onStop")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        UtilLog.d(logTag, "==== onSaveInstanceState", outState)
    }

    /**
     * This hint can arrive before the view exists, which is why the log records whether view is
     * null.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        UtilLog.d(logTag,"setUserVisibleHint $isVisibleToUser ; view != null ${this.view != null}")
        PluginAgent.setFragmentUserVisibleHint(this, isVisibleToUser)

    }

    fun onViewInitialized() {

    }

    open fun onDataRefresh() {

    }

    /**
     * Each call inflates a new, unattached view from the possibly overridden layout; nothing is
     * cached, unlike the lazy views.
     */
    fun createNoDataView() : View {
        return View.inflate(context, noDataLayoutRes, null)
    }

    fun createLoadingView() : View {
        return View.inflate(context, loadingLayoutRes, null)
    }

    /**
     * The layout passed in must contain tvEmpty, which gets noDataText as read at inflation time.
     */
    private fun inflateNoDataView(layoutRes: Int = R.layout.recycler_item_empty) : View {
        val noDataView = View.inflate(activity, layoutRes, null)
        noDataView.tvEmpty.text = noDataText
        return noDataView
    }

    override fun onDestroy() {
        super.onDestroy()
        UtilLog.d(logTag, "==== onDestroy")
        PluginAgent.onFragmentDestroy(this)
        // BaseMVPFragment calls super first, so this runs before its dialog and presenter
        // teardown.
        disposables.a()
    }

    /**
     * The cast throws if the host activity is not a BaseActivity; with no activity attached,
     * nothing happens.
     */
    open fun navBack() {
        UtilLog.d(logTag, "navBack")
        val activity = activity as BaseActivity?
        activity?.handleBackPress()
    }

    /**
     * Each view is looked up by id in rootView and skipped when absent, so layouts that carry only
     * part of the head bar still work.
     */
    fun setupHeadBarWhite(
            rootView: View, title: CharSequence? = null, full: Boolean = true,
            hbTitle2: CharSequence? = null,
            navClick: ((View)->Unit)? = null, afterClick: ((View)->Unit)? = null,
            hbActionTitle: CharSequence? = null, actionClick: ((View, View)->Unit)? = null
    ) {
        val headBar: View? = rootView.findViewById(R.id.headBar)
        val guideline: View? = rootView.findViewById(com.talreto.common.android.lib.R.id.guideline)
        // When deviceBuildInfo is null, statusHeight stays 0 and no height is changed.
        var statusHeight = 0
        val deviceBuildInfo = Store.Config.deviceBuildInfo
        if(deviceBuildInfo != null) {
            statusHeight = deviceBuildInfo.statusBarHeight
            val targetHeadBarHeightPixel = statusHeight + UtilResource.getDimensionPixelSize(R.dimen.size_action_bar)
            UtilLog.d("setupHeadBarHeight","------origin $headBar " +
                    " ${UtilResource.getDimensionPixelSize(com.talreto.common.android.lib.R.dimen.size_72)} modify $targetHeadBarHeightPixel statusBarHeight $statusHeight")
            // Example: a status bar of 60px and an action bar size of 132px make headBar 192px and
            // guideline 60px; with full false, headBar becomes just 60px.
            if(full) {
                headBar?.setHeight(targetHeadBarHeightPixel)
                guideline?.setHeight(statusHeight)
            } else {
                headBar?.setHeight(statusHeight)
            }
        }

        // A null title reuses the title from an earlier call, or the empty string on the first
        // call; the result is kept for the next call.
        val hbTitle = title ?: headTitle
        headTitle = hbTitle

        val tvTitle = rootView.findViewById<TextView>(R.id.hbTitle)
        val tvTitle2 = rootView.findViewById<TextView>(R.id.fontTV)
        tvTitle?.text = hbTitle
        // The title takes its typeface from the layout's fontTV view, so that view decides the
        // title font.
        if(tvTitle != null && tvTitle2 != null) {
            val tfTitle2 = tvTitle2.typeface
            tvTitle.typeface = tfTitle2
        }
        val hbBack = rootView.findViewById<ImageView>(R.id.hbBack)
        // Without navClick, the back button calls navBack; afterClick, if given, runs after
        // whichever navigation action is used.
        val heavyNavClick = navClick ?: { _: View -> navBack() }
        hbBack?.setOnClickListener(HeadBarClickListener(heavyNavClick, afterClick))
        // The action title keeps its layout-defined visibility unless text is given; actionClick
        // then receives tvRight as both the clicked view and the title view.
        if(hbActionTitle != null) {
            val tvRight = rootView.findViewById<TextView>(R.id.hbActionTitle)
            tvRight?.visibility = View.VISIBLE
            tvRight?.text = hbActionTitle
            tvRight?.setOnClickListener(ActionTitleClickListener(actionClick, tvRight))
        }
    }

    /**
     * Sets the height as given, without adding the status bar height that setupHeadBarWhite adds.
     */
    fun setHeadBarHeight(rootView: View, targetHeadBarHeightPixel: Int) {
        val headBar: View? = rootView.findViewById(R.id.headBar)
        headBar?.setHeight(targetHeadBarHeightPixel)
    }

    /**
     * Uses the fragment's own view, so it does nothing while no view exists, and unlike
     * setupHeadBarWhite it does not update the remembered title.
     */
    fun setTitle2(title: String) {
        val tvTitle = view?.findViewById<TextView>(R.id.hbTitle)
        tvTitle?.text = title
    }

    fun setBackButtonVisible(rootView: View, visible: Boolean) {
        val hbBack = rootView.findViewById<ImageView>(R.id.hbBack)
        hbBack?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setTitleVisible(rootView: View, visible: Boolean) {
        val tvTitle = rootView.findViewById<TextView>(R.id.hbTitle)
        tvTitle?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Handed to PluginAgent together with the view in onActivityCreated.
     */
    @get:LayoutRes
    protected abstract val layoutRes: Int

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // view can be null here if onCreateView produced no view.
        PluginAgent.setBuryPageAndLayoutTag(this, getContext(), view, layoutRes)
    }
}
