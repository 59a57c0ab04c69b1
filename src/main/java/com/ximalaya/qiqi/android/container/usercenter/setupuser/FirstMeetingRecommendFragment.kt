/*
 * Shows the first-meeting recommendation screen. It loads a course config through an
 * activity-scoped view model, and a tap on the top view creates a course order. A trade with free
 * explicitly false goes straight to success. Any other trade starts polling the order status every
 * second on a main-thread handler, while a delayed timeout reports failure. The pollFinished flag
 * lets only the first of success or timeout act. Both outcomes start NavigationActivity and finish
 * the host activity, and success also opens CourseActivity.
 */
package com.ximalaya.qiqi.android.container.usercenter.setupuser

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import com.airbnb.lottie.LottieAnimationView
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilResource
import com.talreto.common.android.lib.util.UtilToast
import com.ximalaya.huibenguan.android.R
import com.ximalaya.qiqi.android.ResIds.ViewIds
import com.ximalaya.qiqi.android.base.BaseFragment
import com.ximalaya.qiqi.android.base.LoadingHost
import com.ximalaya.qiqi.android.container.navigation.NavigationActivity
import com.ximalaya.qiqi.android.container.navigation.dashboard.course.CourseActivity
import com.ximalaya.qiqi.android.model.info.CourseConfigBean
import com.ximalaya.qiqi.android.view.CommonDialog
import com.ximalaya.ting.android.xmtrace.model.TraceEvent

class FirstMeetingRecommendFragment : BaseFragment(), LoadingHost {

    private val viewModel: FirstMeetingViewModel by activityViewModels()

    override var commonDialog: CommonDialog? = null

    private var courseConfig: CourseConfigBean? = null
    /**
     * Shared by the status callback, the timeout and the repost loop; whichever sets it first
     * stops the others from acting.
     */
    private var pollFinished = false
    private var handler: Handler? = null
    /**
     * Timeout in milliseconds; with the one-second repost this allows roughly nine status queries
     * before failure is reported.
     */
    private val pollDelay = 9000L

    override val layoutRes: Int
        get() = R.layout.fragment_first_meeting_recommend

    private var rootView: View? = null

    /**
     * Throws if called before onCreateView has assigned rootView.
     */
    private fun requireRootView(): View = rootView!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(layoutRes, container, false)
        initViews()
        setupListeners()
        setupHeadBarWhite(requireRootView())
        initData()
        return requireRootView()
    }

    private fun initViews() {
        setBackButtonVisible(requireRootView(), false)
    }

    private fun setupListeners() {

        requireRootView().findViewById<ConstraintLayout>(ViewIds.dashboardTopView).setOnClickListener {
            TraceEvent().setMetaId(29598).put("ifpurchase", "0").put("page_source", "1").put("currPage", "recommend page").createTrace()
            requestCourseOrder()
        }
        requireRootView().findViewById<AppCompatTextView>(ViewIds.skipButton).setOnClickListener {

            NavigationActivity.start(requireContext())
            activity?.finish()
        }

        requireRootView().findViewById<LottieAnimationView>(ViewIds.packetView).addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)

                // A repeat count of -1 loops the getBtn animation indefinitely once the packetView
                // animation ends.
                requireRootView().findViewById<LottieAnimationView>(ViewIds.getBtn).repeatCount = -1
                requireRootView().findViewById<LottieAnimationView>(ViewIds.getBtn).playAnimation()
            }
        })
    }

    private fun initData() {
        // Callbacks run in order of start, failure and success; loading is hidden on both failure
        // and success.
        viewModel.fetchCourseConfig(
            {
                showLoading(activity, true)
            },
            {
                showLoading(activity, false)
            },
            { config ->
                courseConfig = config
                showLoading(activity, false)
            }
        )
    }

    private fun requestCourseOrder() {
        // If the config has not loaded yet, the tap retries the fetch instead of ordering, so the
        // user has to tap again.
        if (courseConfig == null) {
            initData()
            return
        }
        viewModel.createCourseOrder(
            {
                // Reset here so a retried order can poll again after an earlier run set the flag.
                pollFinished = false
                showLoading(activity, true, UtilResource.getString(R.string.dashboard_course_applying))
            },
            {
                showApplyError()
            },
            { trade ->
                if (trade.free == false) {
                    showSuccess()
                } else {
                    // Created lazily once and reused, so later orders post onto the same handler.
                    if (handler == null) handler = Handler(Looper.getMainLooper())
                    // Stop waiting for the order status after pollDelay and report failure
                    handler?.postDelayed({
                        if (!pollFinished) {
                            pollFinished = true
                            showApplyError()
                        }
                    }, pollDelay)
                    loopQueryStatus()
                }
            }
        )
    }

    private fun loopQueryStatus() {
        // The success callback is guarded by pollFinished, so a reply that arrives after the
        // timeout is ignored.
        viewModel.queryOrderStatus(courseConfig?.albumID,
            {
                if (!pollFinished) {
                    pollFinished = true
                    showSuccess()
                }
            },
            { UtilLog.d("FirstMeetingRecommendFragment", "订单状态查询失败") }
        )
        // The next query is scheduled without waiting for this one's reply, so queries keep going
        // until a callback or the timeout sets the flag.
        if (!pollFinished) {
            handler?.postDelayed({ loopQueryStatus() }, 1000)
        }
    }

    private fun showSuccess() {
        showLoading(activity, false)
        activity?.let { act ->
            NavigationActivity.start(act)
            UtilLog.d("FirstMeetingRecommendFragment", "-------showSuccesss url ${courseConfig?.newUserGuideUrl}")

            // The guide URL is converted to a string and gets "&source=recommend" appended as-is.
            CourseActivity.start(context, courseConfig?.newUserGuideUrl.toString() + "&source=recommend", "")
            act.finish()
        }
    }

    private fun showApplyError() {
        UtilToast.show(UtilResource.getString(R.string.dashboard_course_apply_error))
        showLoading(activity, false)
        activity?.let {
            NavigationActivity.start(it)
            it.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        requireRootView().findViewById<LottieAnimationView>(ViewIds.packetView).cancelAnimation()
        requireRootView().findViewById<LottieAnimationView>(ViewIds.getBtn).cancelAnimation()
        requireRootView().findViewById<LottieAnimationView>(ViewIds.personView).cancelAnimation()
        // A null token removes every pending poll and timeout, so none of them runs against a
        // destroyed fragment.
        handler?.removeCallbacksAndMessages(null)
    }

    companion object
}
