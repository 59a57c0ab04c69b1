/*
 * Shows a recommendation screen where tapping the top area places a course order through the
 * activity-scoped view model. For a free order it then polls the order status once per second
 * until the poll succeeds or a nine-second timeout fires. The course config is fetched when the
 * view is created, and fetched again on tap if it is still missing. The shared stopped flag lets
 * only the first of the success or timeout paths finish the activity. Each outcome, including
 * skip, starts NavigationActivity and finishes the host activity.
 */
package com.ximalaya.huibenguan.android.container.usercenter.setupuser

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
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
import com.ximalaya.huibenguan.android.base.BaseFragment
import com.ximalaya.huibenguan.android.base.DialogHost
import com.ximalaya.huibenguan.android.container.navigation.NavigationActivity
import com.ximalaya.huibenguan.android.container.navigation.dashboard.course.CourseActivity
import com.ximalaya.huibenguan.android.model.info.CourseConfigBean
import com.talreto.common.android.lib.widget.CommonDialog
import com.ximalaya.ting.android.xmtrace.XMTraceApi

class FirstMeetingRecommendFragment : BaseFragment(), DialogHost {
    override var loadingDialog: CommonDialog? = null

    private val viewModel by activityViewModels<FirstMeetingRecommendViewModel>()

    private var _rootView: View? = null
    /**
     * Throws if read before onCreateView assigns _rootView.
     */
    private val rootView get() = _rootView!!

    /**
     * Set true by whichever of the timeout or a successful poll runs first, and reset to false
     * when a purchase starts.
     */
    private var stopped = false
    /**
     * Created lazily on the main looper at the first free purchase; it carries both the timeout
     * and the polling reposts, and onDestroy clears them.
     */
    private var handler: Handler? = null
    /**
     * 9 × 1000 = 9000 ms before the order is treated as failed.
     */
    private val delayMillis = 9 * 1000L
    /**
     * Stays null until the third loadData callback delivers it; submitCourseOrder won't purchase
     * while it is null.
     */
    private var courseConfig: CourseConfigBean? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _rootView = inflater.inflate(layoutId, container, false)
        initViews()
        setupListeners()
        setupHeadBar(rootView)
        initData()
        return rootView
    }

    private fun initViews() {
        setHeadBackVisible(rootView, false)
    }

    private fun setupListeners() {
        rootView.findViewById<ConstraintLayout>(R.id.dashboardTopView).setOnClickListener {
            // report the click event
            XMTraceApi.EventBuilder().click(29598).addParam("ifpurchase", "0").addParam("page_source", "1").addParam("currPage", "recommend page").send()
            submitCourseOrder()
        }

        rootView.findViewById<AppCompatTextView>(R.id.skipButton).setOnClickListener {
            NavigationActivity.start(requireContext())
            activity?.finish()
        }

        // Once the packet animation ends, the get button animation is set to loop forever.
        rootView.findViewById<LottieAnimationView>(R.id.packetView)
            .addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    rootView.findViewById<LottieAnimationView>(R.id.getBtn).repeatCount =
                        ValueAnimator.INFINITE
                    rootView.findViewById<LottieAnimationView>(R.id.getBtn).playAnimation()
                }
            })
    }


    private fun initData() {
        // The first callback shows the loading dialog and the second only hides it. The third also
        // stores the config.
        viewModel.loadData({
            showLoadingDialog(activity, true)
        }, {
            showLoadingDialog(activity, false)
        }, {
            courseConfig = it
            showLoadingDialog(activity, false)
        })
    }

    private fun submitCourseOrder() {
        // A tap without a config only reloads it, so the user has to tap again to purchase.
        if (courseConfig == null) {
            initData()
            return
        }
        viewModel.purchase(
            {
                stopped = false
                showLoadingDialog(activity, true, UtilResource.getString(R.string.dashboard_course_applying))
            },
            {
                showApplyError()
            },
            {
                // Both null and true take the polling path; only an explicit false goes straight
                // to showSuccess.
                if (it.free != false) {
                    if (handler == null) {
                        handler = Handler(Looper.getMainLooper())
                    }
                    // give up waiting for the order status after delayMillis
                    handler?.postDelayed({
                        // Skipped if a successful poll already set stopped, so the error path
                        // never follows a success.
                        if (!stopped) {
                            stopped = true
                            showApplyError()
                        }
                    }, delayMillis)
                    startPolling()
                } else {
                    showSuccess()
                }
            })
    }


    /**
     * Each call asks for the order status and then reposts itself after 1000 ms. The repost check
     * reads stopped at call time, not when the query answers.
     */
    private fun startPolling() {
        viewModel.polling(courseConfig?.albumID,
            {
                if (!stopped) {
                    stopped = true
                    showSuccess()
                }
            },
            {
                UtilLog.d("FirstMeetingRecommendFragment", "订单状态查询失败")
            })

        // With a 1 s interval and a 9 s timeout, about nine polls run before the timeout ends the
        // chain.
        if (!stopped) {
            handler?.postDelayed({ startPolling() }, 1000)
        }
    }

    private fun showSuccess() {
        showLoadingDialog(activity, false)
        activity?.let {
            NavigationActivity.start(it)
            UtilLog.d("FirstMeetingRecommendFragment", "-------showSuccesss url ${courseConfig?.newUserGuideUrl}")
            // Appends the source parameter with "&", so it is added to whatever query the guide
            // URL already carries.
            CourseActivity.launch(context, "${courseConfig?.newUserGuideUrl}&source=recommend", "")
            it.finish()
        }
    }

    private fun showApplyError() {
        UtilToast.show(UtilResource.getString(R.string.dashboard_course_apply_error))
        showLoadingDialog(activity, false)
        activity?.let {
            NavigationActivity.start(it)
            it.finish()
        }

    }


    companion object {}

    /**
     * Pending timeout and poll callbacks are removed here, so none of them can call showSuccess or
     * showApplyError after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        rootView.findViewById<LottieAnimationView>(R.id.packetView).cancelAnimation()
        rootView.findViewById<LottieAnimationView>(R.id.getBtn).cancelAnimation()
        rootView.findViewById<LottieAnimationView>(R.id.personView).cancelAnimation()
        handler?.removeCallbacksAndMessages(null)

    }

    override val layoutId: Int
        get() = R.layout.fragment_first_meeting_recommend

}
