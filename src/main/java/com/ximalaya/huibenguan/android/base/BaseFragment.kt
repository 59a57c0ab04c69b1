/*
 * Abstract base for the app's fragments. It logs lifecycle steps under a per-instance tag and
 * forwards hidden, resume, pause, visible-hint and destroy events to PluginAgent. It also builds
 * the shared head bar: height from the status bar, title, back button and optional action button.
 * It inflates loading, empty and network-error views and fades the head bar in as the page
 * scrolls. The head-bar helpers need an inflated root view that holds the expected ids, and
 * missing views are skipped. The height changes apply only when Store.Config.deviceBuildInfo is
 * set.
 */
package com.ximalaya.huibenguan.android.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilResource
import com.talreto.common.android.lib.util.setHeight
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.ting.android.xmtrace.PluginAgent
import io.reactivex.disposables.CompositeDisposable

abstract class BaseFragment : Fragment() {
    /**
     * Read when the retry button is tapped, so a null value makes the tap do nothing.
     */
    open val retryAction: (() -> Unit)? = null

    /**
     * Copied into the empty view only once, when createEmptyView first builds it, because that
     * view is cached.
     */
    open val noDataText = "no data"
    private val noDataLayoutRes = R.layout.recycler_item_empty
    private val loadingLayoutRes = R.layout.recycler_item_loading
    open val networkErrorText = "network error"
    open val networkErrorLayoutRes = R.layout.view_network_error
    /**
     * Handed to PluginAgent in onActivityCreated along with the page's view.
     */
    protected abstract val layoutId: Int

    /**
     * One empty view per fragment instance; createEmptyView detaches it from any previous parent
     * before returning it.
     */
    private val noDataViewLazy = lazy { createNoDataView() }
    private val networkErrorViewLazy = lazy { inflateNetworkErrorView() }

    open fun onPostCreateHook() { }

    fun noOp() { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilLog.d(TAG, "==== onCreate", parentFragment, activity, savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        UtilLog.d(TAG, "==== onCreateView")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        UtilLog.d(TAG, "==== onViewCreated")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        PluginAgent.onFragmentHiddenChanged(this, hidden)
    }

    override fun onResume() {
        super.onResume()
        PluginAgent.onFragmentResume(this)
        UtilLog.d(TAG, "==== onResume")
    }

    override fun onPause() {
        super.onPause()
        PluginAgent.onFragmentPause(this)
        UtilLog.d(TAG, "==== onPause")
    }

    override fun onStop() {
        super.onStop()
        UtilLog.d(TAG, "==== onStop")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        UtilLog.d(TAG, "==== onSaveInstanceState", outState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        UtilLog.d(TAG, "setUserVisibleHint $isVisibleToUser ; view != null ${view != null}")
        PluginAgent.setFragmentUserVisibleHint(this, isVisibleToUser)
    }

    /**
     * Inflates with no parent, so the caller must add the view. The layout must contain tvEmpty,
     * or setting the text fails on a null view.
     */
    private fun createNoDataView(@LayoutRes emptyViewRes: Int = R.layout.recycler_item_empty): View {
        val noDataView = View.inflate(activity, emptyViewRes, null)
        noDataView.findViewById<TextView>(R.id.tvEmpty).text = noDataText
        return noDataView
    }

    /**
     * The retry click looks up retryAction at click time, not when the view is inflated.
     */
    private fun inflateNetworkErrorView(): View {
        val networkErrorView = View.inflate(activity, networkErrorLayoutRes, null)
        networkErrorView.findViewById<TextView>(R.id.tvNetworkError).text = networkErrorText
        networkErrorView.findViewById<TextView>(R.id.tvNetworkRetry).setOnClickListener {
            retryAction?.invoke()
        }
        return networkErrorView
    }

    override fun onDestroy() {
        super.onDestroy()
        UtilLog.d(TAG, "==== onDestroy")
        PluginAgent.onFragmentDestroy(this)
        // Drops every subscription held here; RxJava disposes anything added to a disposed
        // CompositeDisposable at once.
        disposables.dispose()
    }

    fun setupHeadBar(
        rootView: View,
        title: CharSequence? = null,
        backIconVisible: Boolean = true,
        onClickNavOverride: ((View) -> Unit)? = null, onClickBack: ((View) -> Unit)? = null,
        actionTitle: CharSequence? = null, notFullScreen:Boolean? = false, onClickAction: ((View, View) -> Unit)? = null
    ) {

        val headBar = rootView.findViewById<View?>(R.id.headBar)
        val guideline = rootView.findViewById<View?>(R.id.guideline)
        // With no build info, both heights keep their layout values.
        Store.Config.deviceBuildInfo?.apply {
            // For example, a 144 px action bar plus a 72 px status bar gives a 216 px head bar.
            val modifiedHeadBarHeight = UtilResource.getDimensionPixelSize(R.dimen.size_action_bar) +  statusBarHeight
            UtilLog.d("setupHeadBarHeight", "------origin $headBar  ${UtilResource.getDimensionPixelSize(R.dimen.size_72)} modify $modifiedHeadBarHeight statusBarHeight ${statusBarHeight}")
            if (backIconVisible) {
                headBar?.setHeight(modifiedHeadBarHeight)

                // without a status bar height the guideline is hidden
                if (statusBarHeight == 0) {
                    guideline?.visibility = View.GONE
                } else {

                    guideline?.setHeight(statusBarHeight)
                    guideline?.visibility = View.VISIBLE
                }
            } else {
                // Without the back icon, the head bar shrinks to just the status bar height.
                headBar?.setHeight(statusBarHeight)
            }
        }
        // Only true hides the bar; null and false both leave it visible.
        if (notFullScreen == true){
            headBar?.visibility = View.GONE
        }
        val hbTitle: TextView? = rootView.findViewById(R.id.hbTitle)
        val fontTV: TextView? = rootView.findViewById(R.id.fontTV)
        // A null title clears any text set in the layout.
        hbTitle?.text = title ?: ""
        // Gives the title the same typeface as the fontTV view when both exist.
        if (fontTV != null && hbTitle != null) {
            hbTitle.typeface = fontTV.typeface
        }


        val hbBack: ImageView? = rootView.findViewById(R.id.hbBack)
        // navigates back unless a custom handler is given
        val onClickNav: (View) -> Unit = onClickNavOverride ?: { navBack() }
        // The navigation action runs before onClickBack, so with the default the activity has
        // already handled back when onClickBack runs.
        hbBack?.setOnClickListener { view ->
            onClickNav(view)
            onClickBack?.invoke(view)
        }

        // The action button is shown only when actionTitle is non-null. Its listener receives the
        // clicked view and the TextView, which are the same view.
        actionTitle?.let {
            val hbActionTitle: TextView? = rootView.findViewById(R.id.hbActionTitle)
            hbActionTitle?.visibility = View.VISIBLE
            hbActionTitle?.text = it
            hbActionTitle?.setOnClickListener { view ->
                onClickAction?.invoke(view, hbActionTitle)
            }
        }
    }

    /**
     * Works through the fragment's own view, so it does nothing before onCreateView or after the
     * view is destroyed.
     */
    open fun setTitle2(title: String){
        view?.findViewById<TextView?>(R.id.hbTitle)?.apply {
            text = title
        }
    }

    fun setHeadBackVisible(rootView: View, visible: Boolean) {
        val hbBack: ImageView? = rootView.findViewById(R.id.hbBack)
        hbBack?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setTitleVisible(rootView: View, visible: Boolean) {
        val hbTitle: TextView? = rootView.findViewById(R.id.hbTitle)
        hbTitle?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        PluginAgent.setBuryPageAndLayoutTag(this, context, view, layoutId)
    }

    /**
     * The host must be a BaseActivity for the cast to succeed; with no activity attached, nothing
     * happens.
     */
    open fun navBack() {
        UtilLog.d(TAG, "navBack")
        (activity as BaseActivity?)?.superOnBackPressed()
    }

    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * The lazy value is read at once, so the tag is fixed from toString() during construction.
     */
    protected val TAG: String = lazy { this.toString() }.value

    /** Names the page in the log, next to the instance tag. */
    fun setPageName(name: String) {
        UtilLog.d(TAG, "==== page $name")
    }

    /**
     * Inflates a fresh view on every call, with no parent attached.
     */
    fun createLoadingView(): View = View.inflate(activity, loadingLayoutRes, null)

    /**
     * Returns the cached view; removing it from its old parent lets the same instance be added
     * elsewhere.
     */
    fun createEmptyView(): View = noDataViewLazy.value.also { (it.parent as? ViewGroup)?.removeView(it) }

    /** Puts the loading view over the page, with the tips under it when given. */
    fun showLoadingStatusView(rootView: View, tips: String?) {
        val loadingView = createLoadingView()
        // The tips line is added only for non-empty tips and only when the loading layout's root
        // is a ViewGroup.
        if (!tips.isNullOrEmpty()) (loadingView as? ViewGroup)?.addView(TextView(activity).apply { text = tips })
        (rootView as? ViewGroup)?.addView(loadingView)
    }

    /** Moves the page's content below the status bar. */
    fun addStatusBarHeight(rootView: View, statusBarHeight: Int) {
        // Adds to the existing top padding, so each call shifts the content further. A padding of
        // 16 plus a status bar of 60 gives 76.
        rootView.setPadding(rootView.paddingLeft, rootView.paddingTop + statusBarHeight, rootView.paddingRight, rootView.paddingBottom)
    }

    /** The head bar fades in as the page's scroll view scrolls, fully shown after its own height. */
    fun initRevealParallax(rootView: View) {
        val headBar = rootView.findViewById<View?>(R.id.headBar) ?: return
        // Checks the view itself first, then searches children depth-first in index order, taking
        // the first NestedScrollView found.
        fun scrollViewIn(view: View): NestedScrollView? = view as? NestedScrollView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { scrollViewIn(group.getChildAt(it)) } }
        val scrollView = scrollViewIn(rootView) ?: return
        // Starts hidden so that scrollY 0 matches alpha 0.
        headBar.alpha = 0f
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            headBar.alpha = (scrollY.toFloat() / maxOf(1, headBar.height)).coerceIn(0f, 1f)
        })
    }
}
