/*
 * A three-step onboarding screen: it plays an intro animation, then asks for a gender, then a name
 * typed into a text field, then a birthday from a picker, and passes each answer to an
 * activity-scoped view model. Control moves through observers. A gender tap calls the view model,
 * its gender LiveData feeds updateGenderUi, that calls goToStep2, and setStep posts a new value to
 * stepLiveData, whose observer swaps the progress bars and the greeting. The birthday field is
 * shared by the picker callback and the step 3 button: it gates that button and decides which
 * avatar animation runs. The root view must be inflated before any helper runs, and the keyboard
 * listener created in onCreate is removed in onDestroy.
 */
package com.ximalaya.qiqi.android.container.usercenter.setupuser

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData

import com.airbnb.lottie.LottieAnimationView
import com.talreto.common.android.lib.util.UtilAnim
import com.talreto.common.android.lib.util.UtilKeyboard
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilResource
import com.talreto.common.android.lib.util.afterTextChange
import com.talreto.common.android.lib.util.slidLeft
import com.google.android.material.button.MaterialButton
import com.ximalaya.huibenguan.android.R
import com.ximalaya.qiqi.android.ResIds.ViewIds
import com.ximalaya.qiqi.android.base.BaseFragment
import com.ximalaya.qiqi.android.model.StoreManager
import com.ximalaya.qiqi.android.tool.BirthdayUtil
import com.ximalaya.qiqi.android.view.BirthdayView
import com.ximalaya.qiqi.android.view.CommonDialog
import com.ximalaya.ting.android.xmtrace.event.TraceEvent

class SetupUserFragment : BaseFragment() {

    /**
     * Holds the inflated root view itself, not a generated binding class; it is assigned in
     * onCreateView.
     */
    private var _binding: View? = null

    /**
     * Throws a NullPointerException if read before onCreateView has run, so every helper below
     * must only be reached after inflation.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the host activity, so the same view model instance is shared with the activity and
     * outlives this fragment's view.
     */
    private val viewModel by activityViewModels<FirstMeetingViewModel>()

    /**
     * Starts at Step1 and changes only through setStep; its observer is what updates the progress
     * indicators and the greeting text.
     */
    private val stepLiveData: MutableLiveData<SetUpStep> = MutableLiveData(SetUpStep.Step1)

    /**
     * Empty means no legal date is currently picked. A switch between empty and non-empty is what
     * starts the avatar success or reset animation, and step 3 only proceeds while it is
     * non-empty.
     */
    private var birthday = ""

    /**
     * Last keyboard state reported by the monitor; repeated reports with the same state are
     * dropped so the avatar moves once per change.
     */
    private var keyboardVisible: Boolean = false

    /**
     * Assigned in onCreate and removed in onDestroy; reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var keyLayout: ViewTreeObserver.OnGlobalLayoutListener

    /**
     * Same layout that onCreateView inflates directly.
     */
    override fun getLayoutRes(): Int = R.layout.fragment_setup_user

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view itself. This
        // assignment must come before the setup calls below, since all of them read binding.
        _binding = inflater.inflate(R.layout.fragment_setup_user, container, false)
        setupBirthdayPicker()
        setupListeners()
        setupHeadBarWhite(binding, "")
        viewModel.trackShown()
        return binding
    }

    /**
     * When show is true, slides the step 2 avatar card from 0 up by the size_92 dimension; if that
     * dimension resolves to 184 px, translationY goes from 0 to -184. When false, it animates from
     * wherever the card currently is back to 0, so a move that is still running returns without a
     * jump.
     */
    private fun animateAvatar(show: Boolean) {
        if (show) {
            val avatarView = binding.findViewById<CardView>(ViewIds.avatarStep2)
            UtilAnim.animTranslateY(
                avatarView,
                0f,
                -UtilResource.getDimensionPixelSize(com.talreto.common.android.lib.R.dimen.size_92).toFloat()
            )
        } else {
            val avatarView = binding.findViewById<CardView>(ViewIds.avatarStep2)
            UtilAnim.animTranslateY(avatarView, avatarView.translationY, 0f)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The monitor is attached to the activity's decor view and returns the layout listener it
        // uses; that listener is stored so onDestroy can unregister it.
        keyLayout =
            UtilKeyboard.doMonitorSoftKeyboard(requireActivity().window.decorView) { keyboardVisible, height ->
                if (this.keyboardVisible == keyboardVisible) return@doMonitorSoftKeyboard
                this.keyboardVisible = keyboardVisible
                animateAvatar(keyboardVisible)
                UtilLog.d("SetupUserFragment", "-----visible $keyboardVisible height $height")
            }
        // prepare runs only when the stored user info exists and shouldShow is true; a null value
        // or false skips it.
        if (StoreManager.userInfo().value?.shouldShow == true) {
            viewModel.prepare()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the keyboard listener from the activity window's view tree, so layout
        // changes no longer call back into this destroyed fragment.
        requireActivity().window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(
            keyLayout
        )
    }

    /**
     * Attaches the value callback first, then calls initView. It then dims both next-step avatar
     * cards to 0.4; the text watcher later raises the step 2 card, and showAvatarSuccess raises
     * the step 3 card.
     */
    private fun setupBirthdayPicker() {
        binding.findViewById<BirthdayView>(ViewIds.birthdayView).callback =
            object : BirthdayView.Callback {
                override fun valueChange(isLegal: Boolean, month: Int, day: Int) {
                    UtilLog.d("SetupUserFragment", "-----birthday $isLegal $month $day")

                    // Four cases. Empty to legal runs showAvatarSuccess. Legal to legal only
                    // replaces the string. Legal to illegal runs resetAvatar. Illegal to illegal
                    // does nothing. For example, picking a legal date twice animates only once.
                    if (isLegal) {
                        if (birthday.isEmpty()) {
                            // The emptiness check happens before birthday is overwritten below, so
                            // it sees the previous state. post defers the animation to a later
                            // main-thread message.
                            binding.findViewById<BirthdayView>(ViewIds.birthdayView)
                                .post {
                                    showAvatarSuccess()
                                }
                        }
                        birthday = BirthdayUtil.birthdayString(month, day)
                        // Every legal value is pushed to the view model, not only the first one.
                        viewModel.setBirthday(birthday)
                        UtilLog.d(
                            "SetupUserFragment",
                            "-----birthday $isLegal $month $day all: $birthday"
                        )
                    } else {
                        if (birthday.isNotEmpty()) {
                            binding.findViewById<BirthdayView>(ViewIds.birthdayView)
                                .post {
                                    resetAvatar()
                                }
                        }
                        // Clearing the string disables step 3 again through both its click guard
                        // and its touch-dim predicate.
                        birthday = ""
                    }

                }

            }

        binding.findViewById<BirthdayView>(ViewIds.birthdayView).initView()
        binding.findViewById<CardView>(ViewIds.avatarStep2).alpha = 0.4f
        binding.findViewById<CardView>(ViewIds.avatarStep3).alpha = 0.4f
    }

    /**
     * Wires the click handlers for all three steps and the skip button, observes the gender and
     * step LiveData, and starts the intro Lottie animation whose end triggers
     * animatePlayingToIcon.
     */
    private fun setupListeners() {
        // listener for step1
        binding.findViewById<ConstraintLayout>(ViewIds.step1)
            .findViewById<ConstraintLayout>(ViewIds.boyRel)
            .setOnClickListener {
                // Does not advance the step directly. The new gender reaches updateGenderUi
                // through the genderLiveData observer, and that is what calls goToStep2.
                viewModel.selectGender("boy")
                TraceEvent().click(28203).put("click_male", "1").put("currPage", "个人信息收集性别选择").send()
                viewModel.navigate(false, activity)
            }
        binding.findViewById<ConstraintLayout>(ViewIds.step1)
            .findViewById<ConstraintLayout>(ViewIds.girlRel)
            .setOnClickListener {
                viewModel.selectGender("girl")
                TraceEvent().click(28204).put("click_female", "1").put("currPage", "个人信息收集性别选择").send()
                viewModel.navigate(false, activity)
            }

        // listener for step2
        binding.findViewById<CardView>(ViewIds.avatarStep2)
            .setOnClickListener {
                // Text is trimmed first, so input such as "   " counts as blank and the tap is
                // ignored.
                val text = binding.findViewById<ConstraintLayout>(ViewIds.step2)
                    .findViewById<AppCompatEditText>(ViewIds.phoneNumET).text.toString().trim()
                if (text.isBlank()) {
                    return@setOnClickListener
                }
                // The name is saved before the step 3 slide starts. The tracking event and the
                // navigate call follow.
                viewModel.setName(text)
                goToStep3()
                TraceEvent().click(28207).put("click_next_step", "1").put("currPage", "个人信息收集填写姓名").send()
                viewModel.navigate(false, activity)
            }
        // Uses the same blank check as the click guard, so the card only dims on press when a tap
        // would proceed. The listener returns false, so the click is still delivered.
        binding.findViewById<CardView>(ViewIds.avatarStep2)
            .setAlphaOnTouch {
                binding.findViewById<ConstraintLayout>(ViewIds.step2)
                    .findViewById<AppCompatEditText>(ViewIds.phoneNumET).text.toString().trim()
                    .isNotBlank()
            }

        // listener for step3
        binding.findViewById<CardView>(ViewIds.avatarStep3)
            .setOnClickListener {
                // A tap on step 3 does nothing until a legal birthday has been picked.
                if (birthday.isEmpty()) {
                    return@setOnClickListener
                }
                // Step 3 passes true, while the gender and name taps pass false.
                viewModel.navigate(true, activity)
                TraceEvent().click(28209).put("click_next_step", "1").put("currPage", "个人信息收集填写生日").send()
            }
        binding.findViewById<CardView>(ViewIds.avatarStep3)
            .setAlphaOnTouch {
                birthday.isNotEmpty()
            }

        // listener for skip
        binding.findViewById<AppCompatTextView>(ViewIds.skipButton)
            .setOnClickListener {
                // Sends a different tracking event for each step. A null step value falls into the
                // else branch, the same as Step3.
                when (stepLiveData.value) {
                    SetUpStep.Step1 -> {
                        TraceEvent().click(28206).put("click_skip", "1").put("currPage", "个人信息收集性别选择")
                            .send()
                    }
                    SetUpStep.Step2 -> {
                        // On step 2 the keyboard is hidden before the confirm dialog appears.
                        context?.let { it1 ->
                            UtilKeyboard.hideSoftInput(
                                it1,
                                binding.findViewById<AppCompatEditText>(
                                    ViewIds.phoneNumET
                                )
                            )
                        }
                        TraceEvent().click(28208).put("click_next_step", "1").put("currPage", "个人信息收集填写姓名")
                            .send()
                    }
                    else -> {
                        TraceEvent().click(28210).put("click_skip", "1").put("currPage", "个人信息收集填写生日")
                            .send()
                    }
                }
                // The dialog is only shown while the fragment is attached to an activity.
                activity?.let {
                    showJumpConfirmDialog()
                }
            }


        // LiveData also delivers an existing value when the observer becomes active, so an already
        // stored "boy" or "girl" moves the screen straight to step 2.
        viewModel.genderLiveData().observe(viewLifecycleOwner) {
            updateGenderUi(it)
        }

        stepLiveData.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            val sayHelloTV = binding.findViewById<TextView>(ViewIds.sayHelloTV)
            when (it) {
                SetUpStep.Step1 -> {
                    binding.findViewById<LinearLayout>(ViewIds.stepProgress1).visibility =
                        View.VISIBLE
                    binding.findViewById<LinearLayout>(ViewIds.stepProgress2).visibility =
                        View.GONE
                    binding.findViewById<LinearLayout>(ViewIds.stepProgress3).visibility =
                        View.GONE
                    sayHelloTV.text = "请问，宝宝是男孩还是女孩呢？"
                }
                SetUpStep.Step2 -> {
                    binding.findViewById<LinearLayout>(ViewIds.stepProgress1).visibility =
                        View.GONE
                    binding.findViewById<LinearLayout>(ViewIds.stepProgress2).visibility =
                        View.VISIBLE
                    binding.findViewById<LinearLayout>(ViewIds.stepProgress3).visibility =
                        View.GONE

                    // Any gender value other than "boy", including null, picks the second wording
                    // for both the title and the pronoun.
                    val title = if (viewModel.genderLiveData().value == "boy") "小王子" else "小公主"
                    val pronoun = if (viewModel.genderLiveData().value == "boy") "他" else "她"
                    sayHelloTV.text = "哇，是个${title}，${pronoun}叫什么名字呢？"
                }
                SetUpStep.Step3 -> {
                    binding.findViewById<LinearLayout>(ViewIds.stepProgress1).visibility =
                        View.GONE
                    binding.findViewById<LinearLayout>(ViewIds.stepProgress2).visibility =
                        View.GONE
                    binding.findViewById<LinearLayout>(ViewIds.stepProgress3).visibility =
                        View.VISIBLE
                    sayHelloTV.text = "宝宝是什么时候出生的呀？"
                }
            }
        }

        // The card alpha uses the blank check, but the clear button uses a plain non-empty check.
        // Typing only spaces therefore shows the clear button while the card stays at 0.4.
        binding.findViewById<ConstraintLayout>(ViewIds.step2)
            .findViewById<AppCompatEditText>(ViewIds.phoneNumET)
            .afterTextChange {
                UtilLog.d("SetupUserFragment", "-----phoneNum $it")
                binding.findViewById<CardView>(ViewIds.avatarStep2).alpha =
                    if (it.isBlank()) 0.4f else 1.0f
                updateClearButton(
                    binding.findViewById<ConstraintLayout>(ViewIds.step2)
                        .findViewById<AppCompatEditText>(ViewIds.phoneNumET),
                    binding.findViewById<ConstraintLayout>(ViewIds.step2)
                        .findViewById<ImageView>(ViewIds.step2DeleteActionIV)
                )
            }

        binding.findViewById<ConstraintLayout>(ViewIds.step2)
            .findViewById<ImageView>(ViewIds.step2DeleteActionIV)
            .setOnClickListener {
                // Setting empty text fires the watcher above again, which dims the card and hides
                // the clear button.
                binding.findViewById<ConstraintLayout>(ViewIds.step2)
                    .findViewById<AppCompatEditText>(ViewIds.phoneNumET).setText("")
            }

        // When the intro Lottie finishes, it is moved onto the icon and step 1 is revealed; the
        // playAnimation call below starts that chain.
        binding.findViewById<LottieAnimationView>(ViewIds.playingAV)
            .addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animatePlayingToIcon()
                }

            })
        binding.findViewById<LottieAnimationView>(ViewIds.playingAV).playAnimation()
    }

    /**
     * Moves and shrinks the playing animation onto the Qiqi icon, then shows the step 1 choices.
     */
    private fun animatePlayingToIcon() {
        // Both positions become view centres. For example, an animation view at (100,200) sized
        // 300x300 has its centre at (250,350), and an icon at (40,60) sized 60x60 has its centre
        // at (70,90). That gives a translation of (-180,-260) and a scale of 0.2 on each axis.
        val posStart = IntArray(2)
        val posEnd = IntArray(2)
        binding.findViewById<LottieAnimationView>(ViewIds.playingAV)
            .getLocationOnScreen(posStart)
        binding.findViewById<ImageView>(ViewIds.qiqiIcon)
            .getLocationOnScreen(posEnd)

        posStart[0] += binding.findViewById<LottieAnimationView>(ViewIds.playingAV).width / 2
        posStart[1] += binding.findViewById<LottieAnimationView>(ViewIds.playingAV).height / 2
        posEnd[0] += binding.findViewById<ImageView>(ViewIds.qiqiIcon).width / 2
        posEnd[1] += binding.findViewById<ImageView>(ViewIds.qiqiIcon).height / 2

        // Multiplying by 1f forces float division. Scaling uses the view's pivot, which defaults
        // to its centre, so the scaled centre lands on the icon's centre.
        val scaleEndX: Float =
            binding.findViewById<ImageView>(ViewIds.qiqiIcon).width * 1f / binding.findViewById<LottieAnimationView>(ViewIds.playingAV).width
        val scaleEndY: Float =
            binding.findViewById<ImageView>(ViewIds.qiqiIcon).height * 1f / binding.findViewById<LottieAnimationView>(ViewIds.playingAV).height

        val alphaAnim1 = ObjectAnimator.ofFloat(
            binding.findViewById<LottieAnimationView>(ViewIds.playingAV),
            "translationX",
            0f,
            (posEnd[0] - posStart[0]).toFloat()
        )
        val alphaAnim2 = ObjectAnimator.ofFloat(
            binding.findViewById<LottieAnimationView>(ViewIds.playingAV),
            "translationY",
            0f,
            (posEnd[1] - posStart[1]).toFloat()
        )
        val alphaAnim3 = ObjectAnimator.ofFloat(
            binding.findViewById<LottieAnimationView>(ViewIds.playingAV),
            "scaleX",
            1f,
            scaleEndX
        )
        val alphaAnim4 = ObjectAnimator.ofFloat(
            binding.findViewById<LottieAnimationView>(ViewIds.playingAV),
            "scaleY",
            1f,
            scaleEndY
        )

        // All four property animations share the 600 ms duration and the accelerating curve, and
        // run together.
        val animatorSet = AnimatorSet()
        animatorSet.duration = 600
        animatorSet.interpolator = AccelerateInterpolator()
        animatorSet.playTogether(alphaAnim1, alphaAnim2, alphaAnim3, alphaAnim4)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            // The surrounding decorations are hidden as soon as the move starts, not when it ends.
            override fun onAnimationStart(animation: Animator) {
                binding.findViewById<ImageView>(ViewIds.sayhelloBook).visibility =
                    View.INVISIBLE
                binding.findViewById<TextView>(ViewIds.yunBg).visibility = View.INVISIBLE
                binding.findViewById<ImageView>(ViewIds.startRight).visibility =
                    View.INVISIBLE
                binding.findViewById<ImageView>(ViewIds.startLeft).visibility = View.INVISIBLE
            }

            // Step 1 becomes visible and the animation container is removed. The boy option slides
            // in at once; the girl option is made visible only inside the 150 ms delayed block, so
            // it never appears before its own slide.
            override fun onAnimationEnd(animation: Animator) {
                binding.findViewById<ConstraintLayout>(ViewIds.step1).visibility =
                    View.VISIBLE
                binding.findViewById<ConstraintLayout>(ViewIds.animationRel).visibility =
                    View.GONE
                binding.findViewById<ConstraintLayout>(ViewIds.boyRel)
                    .slidLeft(isOut = false)
                binding.findViewById<ConstraintLayout>(ViewIds.girlRel)
                    .postDelayed({
                        binding.findViewById<ConstraintLayout>(ViewIds.girlRel).visibility =
                            View.VISIBLE
                        binding.findViewById<ConstraintLayout>(ViewIds.girlRel)
                            .slidLeft(isOut = false)
                    }, 150)
            }
        })
        animatorSet.start()
    }

    /**
     * Runs two 300 ms phases. First, the placeholder image rotates 0 to 90 degrees and fades out
     * while the step 3 card alpha rises from 0.4 to 1. Then the confirmation image rotates from
     * -90 to 0 degrees and fades in.
     */
    private fun showAvatarSuccess() {
        binding.findViewById<ImageView>(ViewIds.avatar2Step3IV).visibility = View.VISIBLE
        binding.findViewById<ImageView>(ViewIds.avatar2Step3Ok).visibility = View.GONE

        val alphaAnim1 =
            ObjectAnimator.ofFloat(
                binding.findViewById<ImageView>(ViewIds.avatar2Step3IV),
                "rotation",
                0f,
                90f
            )
        val alphaAnim2 =
            ObjectAnimator.ofFloat(
                binding.findViewById<ImageView>(ViewIds.avatar2Step3IV),
                "alpha",
                1f,
                0f
            )

        // This plain ValueAnimator has no target; its value is applied to the card by the update
        // listener registered below. The set's 300 ms duration also applies to it.
        val alphaAnim3 = ValueAnimator.ofFloat(0.4F, 1F)
        val animatorSet = AnimatorSet()
        animatorSet.duration = 300
        animatorSet.interpolator = AccelerateInterpolator()
        animatorSet.playTogether(alphaAnim1, alphaAnim2, alphaAnim3)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                val alphaAnim1 = ObjectAnimator.ofFloat(
                    binding.findViewById<ImageView>(ViewIds.avatar2Step3Ok),
                    "rotation",
                    -90f,
                    0f
                )
                val alphaAnim2 = ObjectAnimator.ofFloat(
                    binding.findViewById<ImageView>(ViewIds.avatar2Step3Ok),
                    "alpha",
                    0f,
                    1f
                )
                val animatorSet = AnimatorSet()
                animatorSet.duration = 300
                animatorSet.interpolator = DecelerateInterpolator()
                animatorSet.playTogether(alphaAnim1, alphaAnim2)
                animatorSet.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        // The images swap visibility at the start of the second phase, so only one
                        // of them is ever shown at a time.
                        binding.findViewById<ImageView>(ViewIds.avatar2Step3IV).visibility =
                            View.GONE
                        binding.findViewById<ImageView>(ViewIds.avatar2Step3Ok).visibility =
                            View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                    }
                })
                animatorSet.start()
            }
        })
        // The update listener must be registered before the set is started, or the card alpha
        // would not follow the animation.
        alphaAnim3.addUpdateListener {
            val progress = it.animatedValue as Float
            binding.findViewById<CardView>(ViewIds.avatarStep3).alpha = progress
            UtilLog.d("animation--", "progress-- $progress")
        }
        animatorSet.start()
    }

    /**
     * Mirror of showAvatarSuccess. The confirmation image spins out and fades while the step 3
     * card alpha falls from 1 to 0.4, then the placeholder spins back in.
     */
    private fun resetAvatar() {
        binding.findViewById<ImageView>(ViewIds.avatar2Step3IV).visibility = View.GONE
        binding.findViewById<ImageView>(ViewIds.avatar2Step3Ok).visibility = View.VISIBLE

        val alphaAnim1 =
            ObjectAnimator.ofFloat(
                binding.findViewById<ImageView>(ViewIds.avatar2Step3Ok),
                "rotation",
                0f,
                90f
            )
        val alphaAnim2 =
            ObjectAnimator.ofFloat(
                binding.findViewById<ImageView>(ViewIds.avatar2Step3Ok),
                "alpha",
                1f,
                0f
            )

        val alphaAnim3 = ValueAnimator.ofFloat(1f, 0.4f)
        val animatorSet = AnimatorSet()
        animatorSet.duration = 300
        animatorSet.interpolator = AccelerateInterpolator()
        animatorSet.playTogether(alphaAnim1, alphaAnim2, alphaAnim3)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                val alphaAnim1 = ObjectAnimator.ofFloat(
                    binding.findViewById<ImageView>(ViewIds.avatar2Step3IV),
                    "rotation",
                    -90f,
                    0f
                )
                val alphaAnim2 = ObjectAnimator.ofFloat(
                    binding.findViewById<ImageView>(ViewIds.avatar2Step3IV),
                    "alpha",
                    0f,
                    1f
                )
                val animatorSet = AnimatorSet()
                animatorSet.duration = 300
                animatorSet.interpolator = DecelerateInterpolator()
                animatorSet.playTogether(alphaAnim1, alphaAnim2)
                animatorSet.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        // Restores the placeholder image and hides the confirmation image as the
                        // second phase starts.
                        binding.findViewById<ImageView>(ViewIds.avatar2Step3IV).visibility =
                            View.VISIBLE
                        binding.findViewById<ImageView>(ViewIds.avatar2Step3Ok).visibility =
                            View.GONE
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                    }
                })
                animatorSet.start()
            }
        })
        alphaAnim3.addUpdateListener {
            val progress = it.animatedValue as Float
            binding.findViewById<CardView>(ViewIds.avatarStep3).alpha = progress
            UtilLog.d("animation--", "progress-- $progress")
        }
        animatorSet.start()
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the text field does not shift as it
     * appears and disappears. A null clearButton is ignored.
     */
    private fun updateClearButton(byView: TextView, clearButton: View?) {
        clearButton?.visibility = if (byView.text.isNotEmpty()) View.VISIBLE else View.INVISIBLE
    }

    /**
     * "girl" or "boy" marks that option as checked and advances to step 2. Any other value,
     * including null, unchecks both options and leaves the step unchanged. Each emission of "boy"
     * or "girl" calls goToStep2 again.
     */
    private fun updateGenderUi(gender: String?) {
        when (gender) {
            "girl" -> {
                binding.findViewById<ConstraintLayout>(ViewIds.boyRel)
                    .setBackgroundResource(R.drawable.shape_user_info_step1_bg)
                binding.findViewById<ConstraintLayout>(ViewIds.girlRel)
                    .setBackgroundResource(R.drawable.shape_user_info_step1_bg_checked)
                goToStep2()
            }
            "boy" -> {
                binding.findViewById<ConstraintLayout>(ViewIds.boyRel)
                    .setBackgroundResource(R.drawable.shape_user_info_step1_bg_checked)
                binding.findViewById<ConstraintLayout>(ViewIds.girlRel)
                    .setBackgroundResource(R.drawable.shape_user_info_step1_bg)
                goToStep2()
            }
            else -> {
                binding.findViewById<ConstraintLayout>(ViewIds.boyRel)
                    .setBackgroundResource(R.drawable.shape_user_info_step1_bg)
                binding.findViewById<ConstraintLayout>(ViewIds.girlRel)
                    .setBackgroundResource(R.drawable.shape_user_info_step1_bg)
            }
        }
    }

    /**
     * Replaces any touch listener already set on the view and returns the view so the call can be
     * chained.
     */
    private fun View.setAlphaOnTouch(predicate: () -> Boolean): View {
        setOnTouchListener(
            AlphaTouchListener(
                predicate
            )
        )
        return this
    }

    /**
     * Keeps the last dialog so that a repeated skip tap, or the cancel button, can dismiss it.
     */
    private var jumpDialog: DialogFragment? = null

    private fun showJumpConfirmDialog() {
        // Any earlier dialog is dismissed before a new one is built, so at most one is kept here.
        jumpDialog?.dismiss()
        val viewDialog = View.inflate(requireContext(), R.layout.user_info_keep_dialog, null)
        viewDialog.findViewById<TextView>(ViewIds.messageTV).visibility = View.VISIBLE
        viewDialog.findViewById<TextView>(ViewIds.messageTV)
            .text = getString(R.string.user_info_keep_dialog_message)
        viewDialog.findViewById<MaterialButton>(ViewIds.cancelBtn)
            .setOnClickListener {
                jumpDialog?.dismiss()
            }
        viewDialog.findViewById<MaterialButton>(ViewIds.confirmBtn)
            .setOnClickListener {
                activity?.let {
                    // Falls back to false when homePageInfo, its router data or hasClassmate is
                    // null. The host activity must be a SetupUserActivity, otherwise the cast
                    // throws ClassCastException.
                    val courseConfig = viewModel.homePageInfo()?.routerDistributionDto?.hasClassmate
                        ?: false
                    (it as SetupUserActivity).backToNavigation(courseConfig)
                }
            }
        jumpDialog = CommonDialog.newInstance(viewDialog, cancelOnClick = true)
        activity?.let {
            jumpDialog?.show(it.supportFragmentManager, CommonDialog.javaClass.simpleName)
        }
    }

    /**
     * Reports the gender-selection page view on every resume, whichever step is showing.
     */
    override fun onResume() {
        super.onResume()
        TraceEvent().pageView(28173, "个人信息收集性别选择").send()
    }

    /**
     * Both page-exit events are sent on every pause, regardless of the current step.
     */
    override fun onPause() {
        super.onPause()
        TraceEvent().pageExit(28174).send()
        TraceEvent().pageExit(28180).send()
    }

    private fun setStep(step: SetUpStep) {
        // The step value is set on a later main-thread message rather than immediately, so the
        // observer runs after the slide animations have been started.
        binding.post {
            stepLiveData.value = step
        }
    }

    /**
     * Slides step 1 out and step 2 in, updates the step, and opens the keyboard on the name field
     * after a 250 ms delay.
     */
    private fun goToStep2() {
        binding.findViewById<ConstraintLayout>(ViewIds.step1).slidLeft(isOut = true)
        binding.findViewById<ConstraintLayout>(ViewIds.step2).slidLeft(isOut = false)
        setStep(SetUpStep.Step2)
        binding.postDelayed({
            UtilKeyboard.showSoftInput(
                requireContext(),
                binding.findViewById<ConstraintLayout>(ViewIds.step2)
                    .findViewById<AppCompatEditText>(ViewIds.phoneNumET)
            )
        }, 250L)
        TraceEvent().pageView(28176, "个人信息收集填写姓名").put("currPage", "个人信息收集填写姓名").send()
    }

    private fun goToStep3() {
        // The keyboard is hidden before the slide so it does not cover step 3. The tracking then
        // closes the name page and opens the birthday page.
        UtilKeyboard.hideSoftInput(
            requireContext(), binding.findViewById<ConstraintLayout>(ViewIds.step2)
                .findViewById<AppCompatEditText>(ViewIds.phoneNumET)
        )
        binding.findViewById<ConstraintLayout>(ViewIds.step2).slidLeft(isOut = true)
        binding.findViewById<ConstraintLayout>(ViewIds.step3).slidLeft(isOut = false)
        setStep(SetUpStep.Step3)

        TraceEvent().pageExit(28177).send()
        TraceEvent().pageView(28179, "个人信息收集填写生日").put("currPage", "个人信息收集填写生日").send()
    }

    enum class SetUpStep {
        Step1, Step2, Step3
    }

    companion object Factory {
        fun newInstance(): SetupUserFragment {
            return SetupUserFragment()
        }
    }
}
