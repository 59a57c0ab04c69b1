/*
 * Runs a three-step setup screen: an intro animation flies into an icon, then the user picks boy
 * or girl, types into phoneNumEdit, and picks a year-month in the birthday view. The current step
 * lives in stepLiveData, which applyStep renders as a progress indicator and header text. Button
 * handlers and the nickname observer slide the step panels and then advance the step through
 * applyStepLater. Each choice is written into the activity-scoped SetupUserViewModel and followed
 * by loadUserInfo, with tracking events for clicks and page views. A soft-keyboard monitor
 * registered in onCreate outlives the view binding, and skipping any step opens a confirm dialog.
 */
package com.ximalaya.huibenguan.android.container.usercenter.setupuser

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData
import com.talreto.common.android.lib.util.UtilAnim
import com.talreto.common.android.lib.util.UtilKeyboard
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilResource
import com.talreto.common.android.lib.util.afterTextChange
import com.talreto.common.android.lib.util.slidLeft
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseFragment
import com.ximalaya.huibenguan.android.binding.SetupUserBinding
import com.ximalaya.huibenguan.android.binding.UserInfoKeepDialogBinding
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.tool.PickerDataUtil
import com.ximalaya.huibenguan.android.view.BirthdayView
import com.talreto.common.android.lib.widget.CommonDialog
import com.ximalaya.ting.android.xmtrace.XMTraceApi.EventBuilder

class SetupUserFragment : BaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever no view exists.
     */
    private var binding: SetupUserBinding? = null
    /**
     * Last skip-confirm dialog shown, kept so a new one replaces it and the cancel button can
     * dismiss it.
     */
    private var confirmDialog: DialogFragment? = null

    /**
     * Non-null access for the view's lifetime, also used by the avatar listener classes; it throws
     * if read after onDestroyView, which is why the keyboard callback checks binding first.
     */
    internal val requireBinding: SetupUserBinding get() = binding!!
    /**
     * Scoped to the activity, so its values outlive this fragment's view and are shared with the
     * hosting activity.
     */
    private val viewModelLazy: SetupUserViewModel by activityViewModels()

    private val viewModel get() = viewModelLazy
    /**
     * Current step on screen; starts at Step1 and is only changed through applyStepLater.
     */
    private val stepLiveData = MutableLiveData(SetUpStep.Step1)
    /**
     * Listener returned by the keyboard monitor in onCreate; onDestroy needs this same instance to
     * unregister it.
     */
    private lateinit var keyLayout: ViewTreeObserver.OnGlobalLayoutListener
    /**
     * Last reported keyboard state, used to ignore repeated callbacks that bring no change.
     */
    private var keyboardVisible = false

    override val layoutId: Int get() {
        return R.layout.fragment_setup_user
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding must exist before the setup calls below, which all go through
        // requireBinding; fetchHomePageInfo loads the data that the skip dialog's confirm button
        // later reads from homePageInfo.
        binding = SetupUserBinding.inflate(inflater, container, false)
        setupBirthdayView()
        setupListeners()
        setupHeadBar(requireBinding.root, "")
        viewModel.fetchHomePageInfo()
        return requireBinding.root
    }

    // Year-month picked in the birthday view; empty while no value is selected.
    private var userName = ""

    /**
     * Reacts only to edges between no value and a value. Example: the first wheel pick of 2019 and
     * 5 with userName empty posts switchToAvatarIv and stores the formatted value; a later pick of
     * 2019 and 6 only replaces the value; a callback with whell false after that posts
     * switchToAvatarOk and clears userName.
     */
    private fun setupBirthdayView() {
        requireBinding.birthdayView.setCallback(object : BirthdayView.Callback {
            override fun valueChange(whell: Boolean, year: Int, month: Int) {
                UtilLog.d("SetupUserFragment", "-----birthday $whell $year $month")
                if (whell) {
                    if (userName.isEmpty()) {
                        // Posted so the animation starts after this callback returns, on a later
                        // main-loop pass.
                        requireBinding.birthdayView.post {
                            switchToAvatarIv()
                        }
                    }
                    userName = PickerDataUtil.formatYearMonth(year, month)
                    // Mirrors the pick into viewModel.grade so the view model holds it when the
                    // final card calls loadUserInfo(true).
                    viewModel.grade.value = userName
                    UtilLog.d(
                        "SetupUserFragment",
                        "-----birthday $whell $year $month all: $userName"
                    )
                } else {
                    if (userName.isNotEmpty()) {
                        requireBinding.birthdayView.post {
                            switchToAvatarOk()
                        }
                    }
                    userName = ""
                }
            }
        })
        requireBinding.birthdayView.initView()
        // Both later step cards start dimmed at 0.4, the same level the text watcher, the touch
        // feedback and the avatar animations use.
        requireBinding.avatarStep2Card.alpha = 0.4f
        requireBinding.avatarStep3Card.alpha = 0.4f
    }

    private fun setupListeners() {
        // Moving to Step2 is done by the nickname observer once setNickname changes the value, not
        // by this handler.
        requireBinding.boyRel.setOnClickListener {
            viewModel.setNickname("boy")
            EventBuilder().click(32224)
                .addParam("childrenGender", "1")
                .addParam("currPage", "registerGender")
                .send()

            viewModel.loadUserInfo(false, activity)
        }

        requireBinding.girlRel.setOnClickListener {
            viewModel.setNickname("girl")
            EventBuilder().click(32224)
                .addParam("childrenGender", "0")
                .addParam("currPage", "registerGender")
                .send()

            viewModel.loadUserInfo(false, activity)
        }

        // Blank input is ignored; otherwise the trimmed text goes into viewModel.school before the
        // screen moves to Step3.
        requireBinding.avatarStep2Card.setOnClickListener {
            val phoneText = requireBinding.phoneNumEdit.text.toString().trim()
            if (phoneText.isBlank()) return@setOnClickListener

            viewModel.school.value = phoneText
            hideKeyboardAndMoveOn()

            EventBuilder().click(32222)
                .addParam("currPage", "registerName")
                .send()

            viewModel.loadUserInfo(false, activity)
        }
        // Press feedback only while the field has non-blank text, matching the guard in the click
        // handler above.
        attachTouchFeedback(requireBinding.avatarStep2Card) {
            requireBinding.phoneNumEdit.text.toString().trim().isNotBlank()
        }

        requireBinding.avatarStep3Card.setOnClickListener {
            // userName stays empty until the birthday view reports a value, so the card does
            // nothing before that.
            if (userName.isEmpty()) return@setOnClickListener

            // Only this final card passes true to loadUserInfo; the two earlier steps pass false.
            viewModel.loadUserInfo(true, activity)

            EventBuilder().click(32218)
                .addParam("currPage", "registerBirthday")
                .send()
        }
        attachTouchFeedback(requireBinding.avatarStep3Card) {
            userName.isNotEmpty()
        }

        // Reports the skip for whichever step is current, then asks for confirmation through
        // showKeepDialog in every case.
        requireBinding.skipButton.setOnClickListener {
            val step = stepLiveData.value
            when (step) {

                SetUpStep.Step1 -> {

                    EventBuilder().click(32225)
                        .addParam("currPage", "registerGender")
                        .send()
                }

                SetUpStep.Step2 -> {
                    // Only Step2 opens the keyboard, so only this branch hides it.
                    this.context?.let { c -> UtilKeyboard.hideSoftInput(c, requireBinding.phoneNumEdit) }
                    EventBuilder().click(32223)
                        .addParam("currPage", "registerName")
                        .send()
                }

                else -> {

                    EventBuilder().click(32219)
                        .addParam("currPage", "registerBirthday")
                        .send()
                }
            }
            // No dialog is shown while the fragment has no activity.
            activity?.let { _ -> showKeepDialog() }
        }
        // Must follow setOnClickListener, which marks the view clickable; the button stays inert
        // until the intro animation's end sets it back.
        requireBinding.skipButton.isClickable = false

        // Both choices highlight the picked option and move to Step2, while any other value resets
        // both backgrounds. Because the view model is activity-scoped, a value already set is
        // delivered again when a new view observes, which replays showNameStep.
        viewModel.nickname.observe(viewLifecycleOwner) {
            when (it) {
                "boy" -> {
                    requireBinding.boyRel.setBackgroundResource(R.drawable.shape_user_info_step1_bg_checked)
                    requireBinding.girlRel.setBackgroundResource(R.drawable.shape_user_info_step1_bg)
                    showNameStep()
                }

                "girl" -> {
                    requireBinding.boyRel.setBackgroundResource(R.drawable.shape_user_info_step1_bg)
                    requireBinding.girlRel.setBackgroundResource(R.drawable.shape_user_info_step1_bg_checked)
                    showNameStep()
                }

                else -> {
                    requireBinding.boyRel.setBackgroundResource(R.drawable.shape_user_info_step1_bg)
                    requireBinding.girlRel.setBackgroundResource(R.drawable.shape_user_info_step1_bg)
                }
            }
        }

        // Fires at once with Step1 when the view starts, then on each posted step change.
        stepLiveData.observe(viewLifecycleOwner) { applyStep(it) }

        // Whitespace-only text keeps the Step2 card dimmed, because the alpha checks isBlank, yet
        // still shows the delete icon, which checks for empty text.
        requireBinding.phoneNumEdit.afterTextChange { phoneNum ->
            UtilLog.d("SetupUserFragment", "-----phoneNum $phoneNum")
            requireBinding.avatarStep2Card.alpha = if (phoneNum.isBlank()) 0.4f else 1f
            updateVisibilityByText(requireBinding.phoneNumEdit, requireBinding.step2DeleteActionImage)
        }
        requireBinding.step2DeleteActionImage.setOnClickListener {
            requireBinding.phoneNumEdit.setText("")
        }
        // The step panels only appear after the intro animation has finished playing.
        requireBinding.playingAnimation.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animateIntroToSteps()
            }
        })
        requireBinding.playingAnimation.playAnimation()
    }

    /**
     * Null is ignored because LiveData values are nullable. Exactly one progress indicator is
     * visible per step, and Step2's header picks its wording from the nickname, with any value
     * other than boy getting the second wording.
     */
    private fun applyStep(step: SetUpStep?) {
        if (step == null) return
        when (step) {
            SetUpStep.Step1 -> {
                requireBinding.stepProgress1.visibility = View.VISIBLE
                requireBinding.stepProgress2.visibility = View.GONE
                requireBinding.stepProgress3.visibility = View.GONE
                requireBinding.sayHelloText.text = "请问，用户是男孩还是女孩呢？"
            }
            SetUpStep.Step2 -> {
                requireBinding.stepProgress1.visibility = View.GONE
                requireBinding.stepProgress2.visibility = View.VISIBLE
                requireBinding.stepProgress3.visibility = View.GONE
                val v1 = if (viewModel.nickname.value == "boy") "小王子" else "小公主"
                val v2 = if (viewModel.nickname.value == "boy") "他" else "她"
                requireBinding.sayHelloText.text = "哇，是个${v1}，${v2}叫什么名字呢？"
            }
            SetUpStep.Step3 -> {
                requireBinding.stepProgress1.visibility = View.GONE
                requireBinding.stepProgress2.visibility = View.GONE
                requireBinding.stepProgress3.visibility = View.VISIBLE

                requireBinding.sayHelloText.text = "用户是什么时候出生的呀？"
            }
        }
    }

    /**
     * Moves and shrinks the intro animation so its center lands on qiqiIcon's center, using screen
     * coordinates so the two views may sit in different parents; with the default center pivot,
     * scaling leaves that center in place. Example: intro at x 100 with width 300 has center 250,
     * icon at x 40 with width 60 has center 70, so translationX runs from 0 to -180 and scaleX
     * from 1 to 0.2.
     */
    private fun animateIntroToSteps() {
        val startScreenLoc = IntArray(2)
        val endScreenLoc = IntArray(2)
        requireBinding.playingAnimation.getLocationOnScreen(startScreenLoc)
        requireBinding.qiqiIcon.getLocationOnScreen(endScreenLoc)
        startScreenLoc[0] += requireBinding.playingAnimation.width / 2
        startScreenLoc[1] += requireBinding.playingAnimation.height / 2
        endScreenLoc[0] += requireBinding.qiqiIcon.width / 2
        endScreenLoc[1] += requireBinding.qiqiIcon.height / 2

        val scaleRateX = requireBinding.qiqiIcon.width * 1.0f / requireBinding.playingAnimation.width
        val scaleRateY =
            requireBinding.qiqiIcon.height * 1.0f / requireBinding.playingAnimation.height

        val animatorX = ObjectAnimator.ofFloat(
            requireBinding.playingAnimation,
            "translationX",
            0f,
            (endScreenLoc[0] - startScreenLoc[0]).toFloat()
        )
        val animatorY = ObjectAnimator.ofFloat(
            requireBinding.playingAnimation,
            "translationY",
            0f,
            (endScreenLoc[1] - startScreenLoc[1]).toFloat()
        )
        val scaleAnimatorX = ObjectAnimator.ofFloat(
            requireBinding.playingAnimation,
            "scaleX",
            1f,
            scaleRateX
        )
        val scaleAnimatorY = ObjectAnimator.ofFloat(
            requireBinding.playingAnimation,
            "scaleY",
            1f,
            scaleRateY
        )
        val animatorSet = AnimatorSet()
        // The set's duration and interpolator apply to all four animators, so they move in step
        // for 600 ms.
        animatorSet.duration = 600
        animatorSet.interpolator = AccelerateInterpolator()
        animatorSet.playTogether(
            animatorX,
            animatorY,
            scaleAnimatorX,
            scaleAnimatorY
        )
        // Decorations disappear as soon as the flight starts; at its end step1 is shown, the
        // animation container is removed, the boy option slides in and the girl option follows 150
        // ms later.
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                requireBinding.sayhelloBookImage.visibility = View.INVISIBLE
                requireBinding.startRightImage.visibility = View.INVISIBLE
                requireBinding.startLeftImage.visibility = View.INVISIBLE
                requireBinding.yunBgText.visibility = View.INVISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                requireBinding.step1.visibility = View.VISIBLE
                requireBinding.animationRel.visibility = View.GONE

                requireBinding.boyRel.slidLeft(false)

                requireBinding.girlRel.postDelayed({
                    requireBinding.girlRel.visibility = View.VISIBLE
                    requireBinding.girlRel.slidLeft(false)
                    // Skip becomes usable only once both options are on screen.
                    requireBinding.skipButton.isClickable = true
                }, 150)
            }
        })
        animatorSet.start()
    }

    /**
     * Two-phase swap used when a birthday value first appears: avatar2Step3Image turns from 0 to
     * 90 degrees and fades out while the Step3 card brightens from 0.4 to 1 over 300 ms; when that
     * ends, avatar2Step3OkImage turns in from -90 degrees and fades in.
     */
    private fun switchToAvatarIv() {
        requireBinding.avatar2Step3Image.visibility = View.VISIBLE
        requireBinding.avatar2Step3OkImage.visibility = View.GONE

        val animatorX = ObjectAnimator.ofFloat(
            requireBinding.avatar2Step3Image,
            "rotation",
            0f,
            90f
        )
        val animatorScaleX = ObjectAnimator.ofFloat(
            requireBinding.avatar2Step3Image,
            "alpha",
            1f,
            0f
        )
        // A plain ValueAnimator has no target; the update listener below copies each value onto
        // the card's alpha.
        val animatorScaleAlpha = ValueAnimator.ofFloat(0.4f, 1f)

        val animatorSet = AnimatorSet()
        animatorSet.duration = 300
        animatorSet.interpolator = AccelerateInterpolator()
        animatorSet.playTogether(
            animatorX,
            animatorScaleX,
            animatorScaleAlpha
        )
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                val animatorX = ObjectAnimator.ofFloat(
                    requireBinding.avatar2Step3OkImage,
                    "rotation",
                    -90f,
                    0f
                )
                val animatorScaleX = ObjectAnimator.ofFloat(
                    requireBinding.avatar2Step3OkImage,
                    "alpha",
                    0f,
                    1f
                )

                val animatorSet = AnimatorSet()
                animatorSet.duration = 300
                animatorSet.interpolator = DecelerateInterpolator()
                animatorSet.playTogether(animatorX, animatorScaleX)
                // Swaps which avatar image is visible at the start of the second phase.
                animatorSet.addListener(ShowOkAvatarListener(this@SetupUserFragment))
                animatorSet.start()
            }
        })
        animatorScaleAlpha.addUpdateListener { animator ->
            val alpha = animator.animatedValue as Float
            requireBinding.avatarStep3Card.alpha = alpha
            UtilLog.d("animation--", "progress-- ${alpha}")

        }
        animatorSet.start()
    }

    /**
     * Reverse of switchToAvatarIv, used when the birthday value is cleared: the Ok image turns out
     * and fades while the card dims from 1 to 0.4, then avatar2Step3Image turns back in and
     * ShowIvAvatarListener restores its visibility.
     */
    private fun switchToAvatarOk() {
        requireBinding.avatar2Step3Image.visibility = View.GONE
        requireBinding.avatar2Step3OkImage.visibility = View.VISIBLE

        val animatorX = ObjectAnimator.ofFloat(
            requireBinding.avatar2Step3OkImage,
            "rotation",
            0f,
            90f
        )
        val animatorScaleX = ObjectAnimator.ofFloat(
            requireBinding.avatar2Step3OkImage,
            "alpha",
            1f,
            0f
        )
        val animatorScaleAlpha = ValueAnimator.ofFloat(1f, 0.4f)

        val animatorSet = AnimatorSet()
        animatorSet.duration = 300
        animatorSet.interpolator = AccelerateInterpolator()
        animatorSet.playTogether(
            animatorX,
            animatorScaleX,
            animatorScaleAlpha
        )
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                val animatorX = ObjectAnimator.ofFloat(
                    requireBinding.avatar2Step3Image,
                    "rotation",
                    -90f,
                    0f
                )
                val animatorScaleX = ObjectAnimator.ofFloat(
                    requireBinding.avatar2Step3Image,
                    "alpha",
                    0f,
                    1f
                )

                val animatorSet = AnimatorSet()
                animatorSet.duration = 300
                animatorSet.interpolator = DecelerateInterpolator()
                animatorSet.playTogether(animatorX, animatorScaleX)
                animatorSet.addListener(ShowIvAvatarListener(this@SetupUserFragment))
                animatorSet.start()
            }
        })

        animatorScaleAlpha.addUpdateListener { animator ->
            val alpha = animator.animatedValue as Float
            requireBinding.avatarStep3Card.alpha = alpha
            UtilLog.d("animation--", "progress-- ${alpha}")

        }
        animatorSet.start()
    }

    /**
     * INVISIBLE rather than GONE, so the icon keeps its layout space while hidden.
     */
    private fun updateVisibilityByText(textView: TextView, v: View?) {
        v?.visibility = if (textView.text.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered on the activity's decor view before any fragment view exists, so the callback
        // may run with no binding; it then only records keyboardVisible.
        keyLayout = UtilKeyboard.doMonitorSoftKeyboard(requireActivity().window.decorView) { visible, height ->
            if (keyboardVisible != visible) {
                keyboardVisible = visible
                if (binding != null) updateAvatarTranslation(visible)
                UtilLog.d("SetupUserFragment", "-----visible $visible height $height")
            }
        }
        (StoreManager.userInfo().value)?.let { userInfo ->
            if (userInfo.shouldShow) {
                viewModel.reportDeviceInfo()
            }
        }
    }

    /**
     * Keyboard shown: slides the Step2 card from 0 up by the size_92 dimension. Keyboard hidden:
     * slides it from its current offset back to 0, so a move cut short still ends at rest.
     */
    private fun updateAvatarTranslation(toTop: Boolean) {
        if (toTop) {
            UtilAnim.animTranslateY(
                requireBinding.avatarStep2Card,
                0f,
                -UtilResource.getDimensionPixelSize(R.dimen.size_92).toFloat()
            )
        } else {
            UtilAnim.animTranslateY(requireBinding.avatarStep2Card, requireBinding.avatarStep2Card.translationY, 0f)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the same listener instance that onCreate registered on the decor view.
        val rootView = requireActivity().window.decorView
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(keyLayout)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view; requireBinding fails from here until a new onCreateView.
        binding = null
    }

    /**
     * Slides Step1 out and Step2 in, queues the step change, opens the keyboard on the text field
     * 250 ms later, and sends the page-exit and page-view events for registerName.
     */
    private fun showNameStep() {
        requireBinding.step1.slidLeft(true)
        requireBinding.step2.slidLeft(false)
        applyStepLater(SetUpStep.Step2)
        requireBinding.root.postDelayed({
            UtilKeyboard.showSoftInput(requireContext(), requireBinding.phoneNumEdit)
        }, 250)

        EventBuilder().pageExit(31813).send()
        EventBuilder().pageView(31814, "registerName")
            .addParam("currPage", "registerName")
            .send()
    }

    /**
     * Posts to the root view so the LiveData write runs on a later main-loop pass, after the slide
     * calls made just before it, rather than inside the current click or observer callback.
     */
    private fun applyStepLater(step: SetUpStep) {
        requireBinding.root.post { stepLiveData.value = step }
    }

    /**
     * Reports the registerGender page view on every resume, whichever step is showing.
     */
    override fun onResume() {
        super.onResume()
        EventBuilder().pageView(31812, "registerGender")
            .addParam("currPage", "registerGender")
            .send()
    }

    /**
     * Sends exits for all three step pages on every pause, whichever step is showing.
     */
    override fun onPause() {
        super.onPause()
        EventBuilder().pageExit(31813).send()
        EventBuilder().pageExit(31815).send()
        EventBuilder().pageExit(31817).send()
    }

    // Dims the view while pressed, but only when enabled() allows it; never consumes the event.
    private fun attachTouchFeedback(view: View, enabled: () -> Boolean): View {
        view.setOnTouchListener { v, event ->
            if (!enabled()) return@setOnTouchListener false
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    v.alpha = 0.4f
                }

                // Only ACTION_UP restores full alpha; other actions leave the current value as it
                // is.
                MotionEvent.ACTION_UP -> {
                    v.alpha = 1f
                }
            }
            false
        }
        return view
    }

    /**
     * Dismisses any earlier dialog first so only one is tracked. Cancel only dismisses; confirm
     * asks the hosting SetupUserActivity to navigate, passing hasClassmate from homePageInfo, or
     * false when the info or its nested fields are missing.
     */
    private fun showKeepDialog() {
        confirmDialog?.dismiss()
        val view = View.inflate(requireContext(), R.layout.user_info_keep_dialog, null)
        val dialogBinding = UserInfoKeepDialogBinding.bind(view)
        dialogBinding.title.visibility = View.VISIBLE
        dialogBinding.title.text = getString(R.string.skip_ok)
        dialogBinding.messageTv.visibility = View.VISIBLE
        dialogBinding.messageTv.text = getString(R.string.user_info_keep_dialog_message)
        dialogBinding.cancelBtn.setOnClickListener {
            confirmDialog?.dismiss()
        }
        dialogBinding.confirmBtn.setOnClickListener {
            activity?.let {
                val info = viewModel.homePageInfo
                val hasClassmate = info?.routerDistributionDto?.hasClassmate ?: false
                (it as SetupUserActivity).goToNavigation(hasClassmate)
            }
        }
        confirmDialog = CommonDialog.newInstance(view, null, null, true)
        activity?.let { (confirmDialog as CommonDialog).showSafe(it.supportFragmentManager, "JumpConfirmDialog") }
    }

    /**
     * Step2 to Step3 counterpart of showNameStep: hides the keyboard, slides the panels, queues
     * the step and sends the registerBirthday page events.
     */
    private fun hideKeyboardAndMoveOn() {
        UtilKeyboard.hideSoftInput(requireContext(), requireBinding.phoneNumEdit)
        requireBinding.step2.slidLeft(true)
        requireBinding.step3.slidLeft(false)
        applyStepLater(SetUpStep.Step3)
        EventBuilder().pageExit(31815).send()
        EventBuilder().pageView(31816, "registerBirthday")
            .addParam("currPage", "registerBirthday")
            .send()
    }

    /**
     * Steps in screen order; stepLiveData moves from Step1 to Step3.
     */
    enum class SetUpStep {
        Step1, Step2, Step3
    }

    /**
     * Creates a fragment with no arguments.
     */
    companion object SetupUserFragmentFactory {
        fun create(): SetupUserFragment {
            return SetupUserFragment()
        }
    }
}
