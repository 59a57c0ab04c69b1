/*
 * Drives the home dashboard screen. It inflates one root view, wires click handlers, and renders
 * data from an activity-scoped DashboardViewModel through LiveData observers and callback-style
 * requests. Loading starts in onCreateView. Dashboard, home page info and course config requests
 * move the screen between a shimmer splash, the content and a network-error panel, and each home
 * page info emission refills the cash-back entry, start button, banner carousel with dot
 * indicators, and course grid. Ordering a free course starts a 9 s timeout on a main-looper
 * Handler and a 1 s status poll, and the two share the applyTimedOut flag. Navigation goes through
 * SchemaController2 with in-app scheme strings that wrap URL-encoded H5 addresses.
 */
package com.ximalaya.huibenguan.android.container.navigation.dashboard

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talreto.common.android.lib.FineLib
import com.talreto.common.android.lib.util.UtilImage
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilResource
import com.talreto.common.android.lib.util.UtilScreen
import com.talreto.common.android.lib.util.UtilToast
import com.google.android.material.button.MaterialButton
import com.lihang.ShadowLayout
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseFragment
import com.ximalaya.huibenguan.android.base.DialogHost
import com.ximalaya.huibenguan.android.container.accompany.AccompanyTingActivity
import com.ximalaya.huibenguan.android.container.navigation.dashboard.course.CourseActivity
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.model.info.CourseConfigBean
import com.ximalaya.huibenguan.android.model.info.HomePageBannerInfoBean
import com.ximalaya.huibenguan.android.model.info.HomePageCourseInfoBean
import com.ximalaya.huibenguan.android.model.info.HomePageInfo
import com.ximalaya.huibenguan.android.model.info.HomePageRouterDistributionDtoBean
import com.ximalaya.huibenguan.android.model.info.HomePageUserCashBackInfoBean
import com.ximalaya.huibenguan.android.schema.SchemaController2
import com.ximalaya.huibenguan.android.tool.DeviceUtils
import com.ximalaya.huibenguan.android.tool.StateUtils
import com.ximalaya.huibenguan.android.tool.NetworkUtil
import com.talreto.common.android.lib.widget.CommonDialog
import com.ximalaya.huibenguan.android.view.DelTextView
import com.ximalaya.huibenguan.android.view.MarginDecoration
import com.ximalaya.huibenguan.android.web.env.WebEnvironment
import com.ximalaya.ting.android.xmtrace.XMTraceApi
import io.supercharge.shimmerlayout.ShimmerLayout
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Supplies layoutId to BaseFragment and overrides loadingDialog for DialogHost. The
 * showLoadingDialog calls below work with that dialog field.
 */
class DashboardFragment : BaseFragment(), DialogHost {
    /**
     * Holds the inflated root view itself, not a generated binding class. It is set in
     * onCreateView and cleared in onDestroy.
     */
    private var _binding: View? = null
    /**
     * Valid only between onCreateView and onDestroy, because the non-null assertion throws outside
     * that window. Every view lookup in this class goes through it.
     */
    internal val binding get() = _binding!!

    /**
     * Non-null banners from the latest home page info. The carousel timer, the dot builder and the
     * click handler all index into it, so it must stay the same list that was handed to
     * bannerAdapter.
     */
    private var bannerList: List<HomePageBannerInfoBean>? = null
    /**
     * Filtered and sorted course entries, given unchanged to outreachAdapter so that a clicked
     * position indexes the same item here.
     */
    private var courseList: List<HomePageCourseInfoBean>? = null
    /**
     * Current carousel coroutine. onHiddenChanged cancels it and starts a new one.
     */
    private var shufflingJob: Job? = null
    private var avatarAdapter: MultiAvatarListAdapter? = null
    /**
     * Shared by the banner RecyclerView, its scroll listener and the carousel loop, which all read
     * positions from it.
     */
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Stays null until requestCourseConfig succeeds. While it is null, courseOrderTradeOrder
     * refetches it instead of placing an order.
     */
    private var courseConfig: CourseConfigBean? = null

    /**
     * Created on the first free-course order. It runs both the timeout and the 1 s poll retries on
     * the main looper. onDestroy removes all of its pending callbacks.
     */
    private var handler : Handler?=null
    internal var bannerAdapter : DashboardListAdapter?=null
    private var outreachAdapter:OutReachProgrameListAdapter?=null
    override var loadingDialog: CommonDialog? = null

    override val layoutId: Int
        get() = R.layout.fragment_dashboard_main

    /**
     * Scoped to the hosting activity, so the same instance and its LiveData values outlive this
     * fragment's view.
     */
    internal val viewModel: DashboardViewModel by activityViewModels()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Not attached to the container here, because the fragment manager attaches the returned
        // view itself.
        _binding = inflater.inflate(
            layoutId,
            container, false
        )
        UtilLog.d("DashboardFragment", "-----onCreateView")
        // These setup calls must follow the assignment above, since each one looks up views
        // through binding.
        setupListener()
        initViewAndObserver()
        initRevealParallax(binding)
        setupHeader()
        // Runs after the observers are wired. The shimmer then stays until showContent or
        // showNetworkError fades it out.
        showSplash()
        setupMultiAvatar()
        return binding

    }


    /**
     * Sets up a horizontal avatar strip, fills it, and also starts the first course config request
     * when the view is created.
     */
    private fun setupMultiAvatar() {
        val multiAvatarRecyclerView =
            binding.findViewById<RecyclerView>(R.id.multi_avatar_view)
        multiAvatarRecyclerView.layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        avatarAdapter = MultiAvatarListAdapter()
        multiAvatarRecyclerView.adapter = avatarAdapter
        loadAvatars()
        getDashboardCourseConfig()
    }

    /**
     * Makes the shimmer visible, fades it to full opacity over 500 ms and restarts its animation.
     * The retry button and the loadDashboard start callback both call it.
     */
    internal fun showSplash() {

        binding.findViewById<ShimmerLayout>(R.id.splash_view).visibility = View.VISIBLE
        binding.findViewById<ShimmerLayout>(R.id.splash_view).animate()
            .alpha(1.0f).setDuration(500).start()
        binding.findViewById<ShimmerLayout>(R.id.splash_view).startShimmerAnimation()
    }

    /**
     * Changes only alpha and the shimmer animation; visibility stays as it was. showSplash brings
     * the alpha back to 1.
     */
    private fun hideSplash() {
        binding.findViewById<ShimmerLayout>(R.id.splash_view).animate()
            .alpha(0.0f).setDuration(500).start()
        binding.findViewById<ShimmerLayout>(R.id.splash_view).stopShimmerAnimation()
    }


    /**
     * Pads the header by the status bar height only when device build info is available, then
     * hides the back arrow.
     */
    private fun setupHeader() {
        Store.Config.deviceBuildInfo?.let {
            addStatusBarHeight(binding, it.statusBarHeight)
        }
        val hbBackView = binding.findViewById<ImageView>(R.id.hbBack)
        hbBackView.visibility = View.GONE
    }

    private fun setupListener() {
        // A pull re-requests every data source. The spinner is cleared by the homePageInfo
        // observer, not here.
        binding.findViewById<SwipeRefreshLayout>(R.id.dashboardSwipeRefresh).setOnRefreshListener {
            refreshDashboard()
        }

        binding.findViewById<TextView>(R.id.dashboardStartStudy)
            .setOnClickListener {
                openRouterPage()
            }

        binding.findViewById<ImageView>(R.id.dashboardCashbackIV)
            .setOnClickListener {
                openCashBackPage()
            }

        binding.findViewById<TextView>(R.id.dashboardCashbackTv)
            .setOnClickListener {
                openCashBackPage()
            }

        binding.findViewById<ConstraintLayout>(R.id.moerduoWrap)
            .setOnClickListener {
                AccompanyTingActivity.start(context)
            }

        // Shows the splash before refreshing, so the error panel gives way to the shimmer until a
        // callback picks content or error again.
        binding.findViewById<MaterialButton>(R.id.retryBtn)
            .setOnClickListener {
                showSplash()
                refreshDashboard()
            }

        // The tracking event is sent after the order starts, whatever the network check or order
        // result turns out to be.
        binding.findViewById<TextView>(R.id.dashboardGetCourseNow)
            .setOnClickListener {
                courseOrderTradeOrder()

                XMTraceApi.EventBuilder()
                    .click(29598)
                    .addParam("ifpurchase", "0")
                    .addParam("page_source", "2")
                    .addParam("currPage", "main_page_nopurchase")
                    .send()
            }
    }

    //将首页课程配置数据展示到界面
    internal fun loadCourseConfig() {
        // Both banners fall back to bundled drawables when the config is null or its URL is empty.
        // The text fields are written only when a config exists, so with a null config they keep
        // their earlier text.
        UtilLog.d("DashboardFragment","首页配置数据：${courseConfig}")
        if (courseConfig != null && !courseConfig?.freeCourseBannerUrl.isNullOrEmpty()) {
            UtilImage.loadImage(
                binding.findViewById<ImageView>(R.id.newUserCourseBanner),
                courseConfig?.freeCourseBannerUrl.toString(),
                R.drawable.home_course_cover
            )
        } else {
            UtilImage.loadImageRes(
                binding.findViewById<ImageView>(R.id.newUserCourseBanner),
                R.drawable.home_course_cover
            )
        }

        if (courseConfig != null && !courseConfig?.payCourseBannerUrl.isNullOrEmpty()) {

            UtilImage.loadImage(
                binding.findViewById<ImageView>(R.id.englishBanner),
                courseConfig?.payCourseBannerUrl.toString(),
                R.drawable.dashboard_english_banner
            )

        } else {
            UtilImage.loadImageRes(
                binding.findViewById<ImageView>(R.id.englishBanner),
                R.drawable.dashboard_english_banner
            )
        }

        courseConfig?.let {
            binding.findViewById<TextView>(R.id.newUserCourseTitleTv).text =
                it.title
            binding.findViewById<TextView>(R.id.newUserCourseSubTitleTv).text =
                it.subTitle
            // Price and original price are formatted through string resources that take the raw
            // value as an argument.
            binding.findViewById<TextView>(R.id.newUserCoursePriceTv).text =
                context?.getString(R.string.dashboard_now_price, it.price)
            binding.findViewById<DelTextView>(R.id.newUserCourseOriginPriceTv).text =
                context?.getString(
                    R.string.dashboard_origin_price,
                    it.originalPrice
                )
            // A null readNum is shown as an empty string.
            binding.findViewById<TextView>(R.id.user_account_tv).text =
                it.readNum
                    ?: ""
        }

    }

    /**
     * Guards the order in three steps: network check, config presence, then the trade order
     * request.
     */
    private fun courseOrderTradeOrder() {
        // Null when the fragment has no context. The check below compares with false, so a null
        // result lets the order go ahead.
        val isNetworkAvailable = context?.let {
            NetworkUtil.isNetworkConnected(
                it
            )
        }
        UtilLog.d("DashboardFragment", "isNetworkAvailable = $isNetworkAvailable")
        if (isNetworkAvailable == false) {
            UtilToast.show(UtilResource.getString(R.string.no_network_toast_tips))
            return
        }
        // With no config yet, it only starts a fetch and returns; the user has to tap again once
        // the config has arrived.
        if (courseConfig == null) {
            getDashboardCourseConfig()
            return
        }
        // The bind callback resets applyTimedOut, so a timeout or success from an earlier order
        // does not stop the new poll.
        viewModel.createCourseTradeOrder(
            bind = {
                val tips = UtilResource.getString(R.string.dashboard_course_applying)
                showLoadingDialog(activity, true, tips)
                applyTimedOut = false
            },
            failed = {
                UtilToast.show(UtilResource.getString(R.string.dashboard_course_apply_error))
                showLoadingDialog(activity, false)
            },
            success = { data ->
                if (data.free == false) {
                    // Paid path: the dialog is closed and the guide page opens with source
                    // appended after "&", which expects the URL to already carry a query string.
                    // Nothing opens when the URL is empty.
                    showLoadingDialog(activity, false)
                    if (!data.newUserGuideUrl.isNullOrEmpty()) {
                        CourseActivity.launch(
                            context,
                            "${data.newUserGuideUrl}&source=dashboard",
                            ""
                        )
                    }
                } else {
                    // 9秒超时
                    if (handler == null) {
                        // Created once and reused, because the timeout and the poll both post to
                        // this same instance.
                        handler = Handler(Looper.getMainLooper())
                    }
                    // One-shot timeout after pollIntervalMillis (9000 ms). It acts only if no
                    // status success has set the flag first, and it then sets the flag itself so
                    // the poll stops rescheduling.
                    handler?.postDelayed(
                        {
                            if (!applyTimedOut) {
                                applyTimedOut = true
                                UtilToast.show(UtilResource.getString(R.string.dashboard_course_apply_error))
                                showLoadingDialog(activity, false)
                            }
                        },
                        pollIntervalMillis
                    )
                    // The first status query goes out right away; later ones follow every second.
                    loopQueryStatus()
                }
            }
        )
    }

    /**
     * Shared by the timeout runnable and the poll. It becomes true on timeout or on the first
     * successful status, and that ends both. Example: a success at 3 s sets it, so the 9 s
     * runnable does nothing.
     */
    private var applyTimedOut = false
    /**
     * Set to true on the UI thread once requestUserInfo in onCreate succeeds.
     */
    private var bootstrapped = false
    /**
     * Used as the total time allowed for the free-course apply, not as the gap between polls.
     */
    private val pollIntervalMillis = 9000L

    /**
     * Each call sends one status query and, while the flag is false, schedules itself again after
     * 1 s. With no success this gives about ten queries before the 9 s timeout sets the flag.
     */
    private fun loopQueryStatus() {
        viewModel.queryCourseStatus(courseConfig?.albumID, {
            // A reply that arrives after a timeout or after an earlier success is ignored, so the
            // guide page opens at most once per order.
            if (applyTimedOut) {
                return@queryCourseStatus
            }
            showLoadingDialog(activity, false)
            applyTimedOut = true
            if (!courseConfig?.newUserGuideUrl.isNullOrEmpty()) {
                CourseActivity.launch(
                    context, "${courseConfig?.newUserGuideUrl}&source=dashboard",
                    ""
                )
            }
            // Reloads every section after the course is granted.
            refreshDashboard()
        }
            , LoopQueryStatusErrorHandler
        )
        //没有超时则自动重新请求
        if (!applyTimedOut) {
            // The flag is read at call time, so a success that lands between calls stops the chain
            // at the next call.
            handler?.postDelayed({ loopQueryStatus() }, 1000)
        }
    }

    //下拉刷新
    private fun refreshDashboard() {


        // The content-or-error switch comes from loadDashboard. Home page info results arrive
        // through the observer set up in initViewAndObserver.
        viewModel.loadDashboard(failed = { showNetworkError() },
            success = {
                showContent()
            })


        viewModel.requestHomePageInfo()

        loadAvatars()
        getDashboardCourseConfig()
    }

    /**
     * A failure here also shows the network-error panel, even when the dashboard itself loaded. A
     * success stores the config, renders it and shows the content.
     */
    private fun getDashboardCourseConfig() {

        viewModel.requestCourseConfig(failed = { showNetworkError() },
            success = { config ->
                courseConfig = config
                loadCourseConfig()
                showContent()
            })
    }


    private fun loadAvatars() {
        // Asks the view model for five avatar ids and replaces the strip's data with them.
        val list: List<Int> = viewModel.getAvatarList(5)
        avatarAdapter?.setNewData(list)
    }

    /**
     * Does not restore the cash-back views that showNetworkError hides. updateCashBackEntry brings
     * them back when home page info arrives.
     */
    internal fun showContent() {
        binding.findViewById<TextView>(R.id.dashboardEnglishTv).visibility =
            View.VISIBLE
        binding.findViewById<SwipeRefreshLayout>(R.id.dashboardSwipeRefresh).visibility =
            View.VISIBLE
        binding.findViewById<View>(R.id.dashboard_network_error).visibility =
            View.GONE
        hideSplash()
    }

    /**
     * Hides the main content and the cash-back entry, shows the error panel, and fades out the
     * splash.
     */
    internal fun showNetworkError() {
        binding.findViewById<TextView>(R.id.dashboardEnglishTv).visibility =
            View.GONE
        binding.findViewById<TextView>(R.id.dashboardCashbackTv).visibility =
            View.GONE
        binding.findViewById<SwipeRefreshLayout>(R.id.dashboardSwipeRefresh).visibility =
            View.GONE
        binding.findViewById<View>(R.id.dashboard_network_error).visibility =
            View.VISIBLE
        binding.findViewById<ImageView>(R.id.dashboardCashbackIV).visibility =
            View.GONE
        hideSplash()
    }

    /**
     * When hasClassmate is true, opens the fixed course list page. Otherwise it opens the URL
     * carried by the routing data. If that data or its URL is still null, for example before home
     * page info loads, nothing happens.
     */
    private fun openRouterPage() {
        val routerDistributionDto: HomePageRouterDistributionDtoBean? =
            viewModel.homePageInfo().value?.routerDistributionDto
        if (routerDistributionDto?.hasClassmate == true) {
            // 已有课程，打开课程列表
            SchemaController2.handleScheme(
                activity,
                "itingkid://wireless/H5_Page_Encode?url=${encodeUrl(COURSE_LIST_URL)}"
            )
        } else {
            // 打开分发路由页
            if (routerDistributionDto != null) {
                routerDistributionDto.url?.let {
                    SchemaController2.handleScheme(
                        activity,
                        "itingkid://wireless/H5_Page_Encode?url=${encodeUrl(it)}"
                    )
                }
            }
        }
    }

    private fun openCashBackPage() {
        SchemaController2.handleScheme(
            activity,
            buildCashBackUrl()
        )
    }

    /**
     * Defaults to the cash-back list page. Only when there is exactly one entity does it point
     * straight at the sign calendar for that entity's semesterRef, with a status code attached.
     */
    private fun buildCashBackUrl(): String {
        var cashBackUrl =
            "itingkid://wireless/H5_Page_Encode?url=${
                encodeUrl(
                    WebEnvironment.getBaseUrl() + "/gatekeeper/xmkp-ort-h5/cashBackActivityList"
                )
            }"
        // Returns the list page when no home page info has been loaded yet.
        val userCashBackInfoResult =
            viewModel.homePageInfo().value?.userCashBackInfoResult
                ?: return cashBackUrl
        val entitiesList =
            userCashBackInfoResult.entitiesList
        // Zero entities or two or more entities keep the list URL.
        if ((entitiesList?.size ?: 0) == 1) {
            // 直达签到日历
            val userCashBackInfo: HomePageUserCashBackInfoBean? =
                entitiesList?.get(0)
            if (userCashBackInfo != null) {
                val activityStatus =
                    userCashBackInfo.activityStatus
                // Maps the first status text to "1" and the second to "-1". Any other text,
                // including null, maps to "0".
                val status = when {
                    "已结束" == activityStatus -> "1"
                    "未开始" == activityStatus -> "-1"
                    else -> "0"
                }
                // The whole H5 address, query included, is encoded and nested as the url parameter
                // of the in-app scheme.
                cashBackUrl =
                    "itingkid://wireless/H5_Page_Encode?url=${encodeUrl(
                        WebEnvironment.getBaseUrl() +
                                "/gatekeeper/xmkp-ort-h5/signCalendar/" +
                                userCashBackInfo.semesterRef +
                                "?activityStatus=" +
                                status
                    )}"
            }
        }
        return cashBackUrl
    }

    /**
     * The path is encoded and appended directly after "path=pages". For example,
     * "/receiveCs/receiveCs" becomes "pages%2FreceiveCs%2FreceiveCs".
     */
    private fun openWeChatMiniProgram() {
        SchemaController2.handleScheme(activity, MINI_PROGRAM_URL + encodeUrl(RECEIVE_CS_PATH))
    }

    private fun openNatureList() {
        SchemaController2.handleScheme(
            activity,
            "itingkid://wireless/H5_Page_Encode?url=${encodeUrl(NATURE_LIST_URL)}"
        )
    }

    /**
     * A null URL does nothing. A blank one still opens the scheme, with an empty url, because
     * encodeUrl returns "".
     */
    private fun openUrl(url: String?) {
        if (url != null) {
            SchemaController2.handleScheme(activity, "itingkid://wireless/H5_Page_Encode?url=${encodeUrl(url)}")
        }
    }

    /**
     * The user info request runs once per fragment instance, not once per view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The success callback posts to the UI thread before setting the LiveData value, because
        // LiveData.setValue must run on the main thread. With no activity attached, the update is
        // dropped.
        viewModel.requestUserInfo(
            isAll = false,
            success = { data ->
                UtilLog.d("DashboardFragment", "-----onSuccess 000 $data")

                activity?.runOnUiThread {
                    bootstrapped = true
                    StoreManager.userInfo().value = data
                }
            },
            failed = OnCreateErrorHandler
        )

        UtilLog.d("DashboardFragment", "------onCreate")


    }

    override fun onResume() {
        super.onResume()

        UtilLog.d("DashboardFragment", "----onResume font " + FineLib.customFontTf)

        // Before home page info loads, the purchase flag below reports "0".
        val routerDistributionDto: HomePageRouterDistributionDtoBean? =
            viewModel.homePageInfo().value?.routerDistributionDto
        // True only when the routing data exists and hasClassmate is exactly true; a null
        // hasClassmate counts as false.
        val hasClassmate = if (routerDistributionDto != null && routerDistributionDto.hasClassmate == true) true else false

        XMTraceApi.EventBuilder()
            .pageView(29772, "main_page_nopurchase")
            .addParam("ifpurchase", if (hasClassmate) "1" else "0")
            .addParam("currPage", "main_page_nopurchase")
            .send()

    }


    override fun onPause() {
        super.onPause()

        val routerDistributionDto: HomePageRouterDistributionDtoBean? =
            viewModel.homePageInfo().value?.routerDistributionDto
        val hasClassmate = if (routerDistributionDto != null && routerDistributionDto.hasClassmate == true) true else false

        // Page-exit event paired with the page-view event in onResume, carrying the same purchase
        // flag.
        XMTraceApi.EventBuilder()
            .pageExit(29773)
            .addParam("ifpurchase", if (hasClassmate) "1" else "0")
            .send()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Views looked up after this point throw through binding's assertion.
        _binding = null
        // Removes both the pending timeout and the next poll call, which ends the status polling.
        handler?.removeCallbacksAndMessages(null)
        UtilLog.d("DashboardFragment", "------onDestroy")
    }

    /**
     * Null or blank input returns "" instead of encoding. Otherwise it form-encodes as UTF-8. For
     * example, "a b/c" becomes "a+b%2Fc".
     */
    private fun encodeUrl(param: String?): String {
        if (param.isNullOrBlank()) {
            return ""
        }
        return try {
            URLEncoder.encode(param, DEFLTENCNAME)
        } catch (e: UnsupportedEncodingException) {
            UtilLog.d("DashboardFragment", "exception:$e")
            ""
        }
    }

    /**
     * Builds the banner carousel and the course grid, then subscribes to recommended-course and
     * home page info LiveData and starts the first dashboard load.
     */
    private fun initViewAndObserver() {
        layoutManager = LinearLayoutManager(context)
        layoutManager?.orientation = LinearLayoutManager.HORIZONTAL
        binding.findViewById<RecyclerView>(R.id.recycleBanner)
            .layoutManager = layoutManager

        bannerAdapter = DashboardListAdapter()
        bannerAdapter?.setOnItemClickListener { _, _, position: Int ->
            UtilLog.d("DashboardFragment", "------onItem click position $position view $view")
            openBannerLink(position)
        }



        // Snaps the carousel to one whole banner per page after a fling or smooth scroll.
        PagerSnapHelper().attachToRecyclerView(
            binding.findViewById<RecyclerView>(
                R.id.recycleBanner
            )
        )
        binding.findViewById<RecyclerView>(R.id.recycleBanner).adapter =
            bannerAdapter
        binding.findViewById<RecyclerView>(
            R.id.recycleBanner
        )?.setOnScrollChangeListener { _, _, _, _, _ ->
            layoutManager?.findLastCompletelyVisibleItemPosition()?.takeIf { it >= 0 }?.let {
                updateIndicator(it)
            }
        }
        // Started here even before any banners exist; the loop skips scrolling while there are
        // fewer than two.
        shufflingBanner(layoutManager)

        val gridLayoutManager = GridLayoutManager(context, 2)
        binding.findViewById<RecyclerView>(R.id.recycleOutreachProgrammes).layoutManager =
            gridLayoutManager
        // Two columns share the screen width minus one dimension. For example, a 1080 px screen
        // and a 168 px dimension give (1080 - 168) / 2 = 456 px per item.
        val itemWidth = (UtilScreen.screenWidth - UtilResource.getDimensionPixelSize(R.dimen.height_56)) / 2
        val marginDecoration =
            MarginDecoration(UtilResource.getDimensionPixelSize(R.dimen.margin_16))

        outreachAdapter = OutReachProgrameListAdapter(itemWidth)
        binding.findViewById<RecyclerView>(R.id.recycleOutreachProgrammes).adapter =
            outreachAdapter

        outreachAdapter?.setOnItemClickListener { _, _, position: Int ->
            UtilLog.d("DashboardFragment", "------onItem click position $position view $view")
            onCourseItemClicked(position)
        }

        binding.findViewById<RecyclerView>(R.id.recycleOutreachProgrammes)
            .addItemDecoration(marginDecoration)
        // Stops the grid from scrolling on its own, so it moves with its parent.
        binding.findViewById<RecyclerView>(R.id.recycleOutreachProgrammes).isNestedScrollingEnabled =
            false

        // Bound to viewLifecycleOwner, so the observer is removed with the view. A null value is
        // ignored and leaves the module as it was.
        StoreManager.entranceRecommendCourses().observe(viewLifecycleOwner, Observer {
            UtilLog.d("DashboardFragment", "-----entranceRecommendCourses observer $it")

            if (it == null) {
                return@Observer
            }
            if (it.isClose) {
                // 关闭时隐藏入口模块
                binding.findViewById<ConstraintLayout>(R.id.moerduoWrap).visibility =
                    View.GONE
                binding.findViewById<TextView>(R.id.moerduoTitle).visibility =
                    View.GONE
                binding.findViewById<ShadowLayout>(R.id.dashboardMoerduoShadowCardView).visibility =
                    View.GONE

            } else {
                binding.findViewById<ConstraintLayout>(R.id.moerduoWrap).visibility =
                    View.VISIBLE
                binding.findViewById<TextView>(R.id.moerduoTitle).visibility =
                    View.VISIBLE
                binding.findViewById<ShadowLayout>(R.id.dashboardMoerduoShadowCardView).visibility =
                    View.VISIBLE

                // Any error while loading the cover is swallowed, so the title below is still set.
                try {

                    if (!it.coverUrl.isNullOrEmpty()) {
                        UtilImage.loadImage(
                            binding.findViewById<ImageView>(R.id.moerduoIv),
                            it.coverUrl,
                            R.drawable.svg_ic_accompany_bg
                        )
                    } else {
                        UtilImage.loadImageRes(
                            binding.findViewById<ImageView>(R.id.moerduoIv),
                            R.drawable.svg_ic_accompany_bg
                        )
                    }
                } catch (e: Exception) {
                }


                binding.findViewById<TextView>(R.id.moerduoTv).text =
                    it.title
            }
        }
        )



        // request home page info
        viewModel.requestHomePageInfo()
        // Because the view model is activity-scoped, a value already loaded is delivered again to
        // this new observer. Each non-null value refreshes four sections and then ends the
        // pull-to-refresh spinner.
        viewModel.homePageInfo().observe(
            viewLifecycleOwner,
            Observer<HomePageInfo> { data ->
                if (data == null) {
                    return@Observer
                }

                updateCashBackEntry(
                    data
                )
                updateStartStudyButton(
                    data
                )
                updateBanners(
                    data
                )
                updateCourseList(
                    data
                )


                binding.findViewById<SwipeRefreshLayout>(R.id.dashboardSwipeRefresh).isRefreshing =
                    false

            })

        // The start callback shows the splash. A success shows the content; a failure shows the
        // error panel.
        viewModel.loadDashboard(failed = { showNetworkError() },
            start = {
                showSplash()
            }, finish = {
            }, success = {
                showContent()
            })


    }


    /**
     * Every 3 s while the coroutine is active, it smooth-scrolls to the item after the first
     * visible one, wrapping by count. For example, with 3 banners and item 2 visible, (2 + 1) % 3
     * = 0. The coroutine ends when the job is cancelled or lifecycleScope is destroyed.
     */
    private fun shufflingBanner(layoutManager: LinearLayoutManager?) {
        layoutManager?.let {
            shufflingJob = lifecycleScope.launch(Dispatchers.Main) {
                // 定时翻到下一张 banner
                while (isActive) {
                    delay(3000L)
                    val count = bannerList?.size ?: 0
                    if (count > 1) {
                        val next = (it.findFirstVisibleItemPosition() + 1) % count
                        binding.findViewById<RecyclerView>(R.id.recycleBanner)
                            .smoothScrollToPosition(next)
                    }
                }
            }
        }
    }

    private fun openBannerLink(position: Int) {
        // The position comes from bannerAdapter, which holds the same list, so the index lines up.
        openUrl(bannerList?.get(position)?.url)
    }

    /**
     * Rebuilds the dots from scratch, one per banner with the first selected. With a single banner
     * the row is hidden, overriding the VISIBLE that updateBanners set just before.
     */
    private fun buildIndicators() {
        binding.findViewById<LinearLayout>(
            R.id.rlCircle
        ).removeAllViews()

        val size = bannerList?.size ?: 0
        if (size > 1) {
            binding.findViewById<LinearLayout>(
                R.id.rlCircle
            ).visibility = View.VISIBLE
            // i runs from 1 to size inclusive, so i == 1 marks the first dot as selected.
            for (i in 1..size) {
                if(i==1){
                    addIndicatorDot(true)
                }else{
                    addIndicatorDot()
                }
            }
        } else {
            binding.findViewById<LinearLayout>(
                R.id.rlCircle
            ).visibility = View.GONE
        }
    }

    // init and update recycle indicator
    private fun addIndicatorDot(isSelect:Boolean = false) {

        //新建一个imageView动态设置
        val image = ImageView(context)
        //设置布局参数
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Every dot, the last included, gets the same right margin.
        params.setMargins(0, 0, UtilResource.getDimensionPixelSize(R.dimen.margin_6), 0)
        image.layoutParams = params
        if(isSelect){
            image.setImageResource(R.drawable.dashboard_dot_select)
        }else{
            image.setImageResource(R.drawable.dashboard_dot_normal)
        }

        binding.findViewById<LinearLayout>(
            R.id.rlCircle
        ).addView(image)
    }

    /**
     * Marks the dot whose index equals selectIndex and resets all the others. An index past the
     * last dot leaves every dot unselected.
     */
    private fun updateIndicator(selectIndex:Int) {
        val childCount = binding.findViewById<LinearLayout>(
            R.id.rlCircle
        ).childCount

        if(childCount>-1) {
            // With no children, 0..-1 is an empty range and the loop does not run.
            for (i in 0..(childCount - 1)) {
                val childAt = binding.findViewById<LinearLayout>(
                    R.id.rlCircle
                ).getChildAt(i)
                // The cast holds because addIndicatorDot is the only code that adds children to
                // this row, and it adds ImageViews.
                if(selectIndex==i){
                    (childAt as ImageView).setImageResource(R.drawable.dashboard_dot_select)
                }else{
                    (childAt as ImageView).setImageResource(R.drawable.dashboard_dot_normal)
                }

            }
        }

    }

    /**
     * Business type "5" opens the mini program, but only when the package checked below is
     * installed; otherwise it shows a toast. Type "6" opens the nature list. Any other type, or a
     * null item, does nothing.
     */
    private fun onCourseItemClicked(position: Int) {
        val item = courseList?.get(position)
        when (item?.businessType) {
            "5" -> {
                if (DeviceUtils.isPackageInstalled(context, "com.tencent.mm")) {
                    openWeChatMiniProgram()
                } else {
                    val hasInstalled = getString(R.string.check_weixin)
                    UtilToast.show(hasInstalled)
                }

            }
            "6" -> openNatureList()
        }
    }

    private fun updateCashBackEntry(data: HomePageInfo) {
        // The cash-back entry is shown when at least one entity exists and hidden otherwise,
        // including when the result is null.
        val entitiesList = data.userCashBackInfoResult?.entitiesList
        val size = entitiesList?.size ?: 0
        if (size > 0) {
            binding.findViewById<TextView>(R.id.dashboardCashbackTv).visibility =
                View.VISIBLE
            binding.findViewById<ImageView>(R.id.dashboardCashbackIV).visibility =
                View.VISIBLE
        } else {
            binding.findViewById<TextView>(R.id.dashboardCashbackTv).visibility =
                View.GONE
            binding.findViewById<ImageView>(R.id.dashboardCashbackIV).visibility =
                View.GONE
        }
    }


    /**
     * hasClassmate true selects the has-course layout and its button text. Anything else,
     * including null routing data, selects the no-course layout.
     */
    private fun updateStartStudyButton(data: HomePageInfo) {
        val routerDistributionDto = data.routerDistributionDto
        if (routerDistributionDto?.hasClassmate == true) {
            binding.findViewById<TextView>(R.id.dashboardStartStudy)
                .setText(R.string.dashboardStartStudy)
            binding.findViewById<ConstraintLayout>(R.id.has_course_layout).visibility =
                View.VISIBLE
            binding.findViewById<View>(R.id.no_course_layout).visibility =
                View.GONE
        } else {
            binding.findViewById<TextView>(R.id.dashboardStartStudy)
                .setText(R.string.dashboardReceive)
            binding.findViewById<ConstraintLayout>(R.id.has_course_layout).visibility =
                View.GONE
            binding.findViewById<View>(R.id.no_course_layout).visibility =
                View.VISIBLE
        }
    }


    private fun updateCourseList(data: HomePageInfo) {
        // 只保留业务类型为 5 和 6 的课程
        courseList = data.pageableInfoDto?.courseInfo?.filterNotNull()
            ?.filter { it.businessType == "5" || it.businessType == "6" }
            ?.sortedBy { it.businessType }
        // The adapter gets the same list object that onCourseItemClicked indexes into.
        outreachAdapter?.setNewData(courseList)
        if (courseList.isNullOrEmpty()) {
            binding.findViewById<TextView>(R.id.dashboardTv).visibility =
                View.GONE
            binding.findViewById<RecyclerView>(R.id.recycleOutreachProgrammes).visibility =
                View.GONE
        } else {
            binding.findViewById<TextView>(R.id.dashboardTv).visibility =
                View.VISIBLE
            binding.findViewById<RecyclerView>(R.id.recycleOutreachProgrammes).visibility =
                View.VISIBLE
        }
    }

    private fun updateBanners(data: HomePageInfo) {
        val list = data.bannerList
        // Null entries are dropped before the list reaches the adapter, so positions match
        // bannerList.
        bannerList = list?.filterNotNull()
        bannerAdapter?.setNewData(bannerList)
        if (bannerList.isNullOrEmpty()) {
            binding.findViewById<RecyclerView>(R.id.recycleBanner).visibility =
                View.GONE
            binding.findViewById<LinearLayout>(R.id.rlCircle).visibility =
                View.GONE
        } else {
            binding.findViewById<RecyclerView>(R.id.recycleBanner).visibility =
                View.VISIBLE
            binding.findViewById<LinearLayout>(R.id.rlCircle).visibility =
                View.VISIBLE
            buildIndicators()
        }
    }


    /**
     * When the fragment is hidden, the carousel is cancelled; when it is shown again, a new loop
     * starts with the same layout manager.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (hidden) {
            shufflingJob?.cancel()
        } else {
            shufflingBanner(layoutManager)
        }
    }

    companion object {
        /**
         * Built once, on first use of the companion, from WebEnvironment.getBaseUrl(). A later change of
         * environment does not update these URLs. The mini program user name depends on the
         * release build flavor.
         */
        private var COURSE_LIST_URL: String =
            WebEnvironment.getBaseUrl() + "/gatekeeper/xmkp-ort-h5/courseList"
        private var MINI_PROGRAM_USERNAME: String =
            if (StateUtils.isStateOne()) "gh_placeholder_1" else "gh_placeholder_2"
        private var MINI_PROGRAM_URL: String =
            "itingkid://wireless/wechat_mini_program?userName=${MINI_PROGRAM_USERNAME}&path=pages"
        private var RECEIVE_CS_PATH: String = "/receiveCs/receiveCs"
        private var NATURE_LIST_URL: String =
            WebEnvironment.getBaseUrl() + "/gatekeeper/xmkp-ort-h5/natureList/6"
        /**
         * Charset name passed to URLEncoder in encodeUrl.
         */
        private val DEFLTENCNAME: String = "UTF-8"
    }
}
