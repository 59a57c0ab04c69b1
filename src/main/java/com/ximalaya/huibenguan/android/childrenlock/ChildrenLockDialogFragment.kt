/*
 * Shows a child lock dialog that asks a one-digit multiplication and calls its unlock listener
 * only after the child taps the right product on a ten-key grid. show() first checks a remote
 * config flag and the alwaysLock option, and unlocks at once without showing anything when neither
 * asks for the lock. Once the view exists, generateProblem() sets the expected product and each
 * key tap appends a digit to resultTv. A full-length entry goes to verifyAnswer(), which either
 * unlocks and dismisses or shakes and clears the entry for another try.
 */
package com.ximalaya.huibenguan.android.childrenlock

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talreto.common.android.lib.util.UtilDialogSpringAnim
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilResource
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.binding.ViewDialogChildrenLockBinding
import com.ximalaya.ting.android.configurecenter.ConfigureCenterImpl

class ChildrenLockDialogFragment : DialogFragment() {
    /**
     * Holds the inflated layout from onCreateView until onDestroyView, which clears it, so
     * viewBinding throws if it is used after the view is gone.
     */
    private var binding: ViewDialogChildrenLockBinding? = null
    private val viewBinding get() = binding!!
    private var unlockListener: OnUnlockListener? = null
    /**
     * Product for the current question; it stays null until generateProblem() runs, and while it
     * is null taps are not checked.
     */
    private var expectedResult: Int? = null
    /**
     * Nullable flag that isLockRequired() compares with true, so null acts like false.
     */
    private var alwaysLock: Boolean? = false

    companion object {
        @JvmStatic
        fun newInstance(childrenLockListener: OnUnlockListener, alwaysLock: Boolean? = false): ChildrenLockDialogFragment {
            return ChildrenLockDialogFragment().apply {
                unlockListener = childrenLockListener
                this@apply.alwaysLock = alwaysLock
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        binding = ViewDialogChildrenLockBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Width and height are set to wrap content, and the attributes are assigned back to the
        // window afterwards so the change takes effect.
        val lp = dialog?.window?.attributes
        lp?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        UtilDialogSpringAnim.applySpringAnim(viewBinding.root.rootView)
        dialog?.window?.attributes = lp

        setupRecyclerView()
        bindListeners()
        initContent()
    }

    private fun setupRecyclerView() {
        viewBinding.rv.apply {
            // Five columns lay the ten keys out as two rows, 0–4 and 5–9.
            layoutManager = GridLayoutManager(context, 5)
            addItemDecoration(SpacingItemDecoration())
            adapter = numAdapter
        }
    }

    private fun bindListeners() {
        viewBinding.closeIv.setOnClickListener {
            dismissAllowingStateLoss()
        }

        numAdapter.setOnItemClickListener(object : ChildrenLockNumListAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, value: Int) {
                UtilLog.d("ChildrenLockDialogFragment", position.toString())
                // The tapped position is the digit, because the adapter labels keys by position.
                // The length filter on resultTv caps the text at the answer's length, so further
                // taps cannot make it longer.
                val currentResult = viewBinding.resultTv.text.toString() + position
                viewBinding.resultTv.text = currentResult

                // The check runs only once the entry has as many digits as the product. For 7 × 8
                // = 56, the tap on 5 waits and the tap on 6 makes "56", which is then verified.
                // For 3 × 2 = 6, a single tap is verified at once.
                expectedResult?.let { expected ->
                    when {
                        expected < 10 && currentResult.length == 1 -> verifyAnswer(currentResult.toInt(), expected)
                        expected >= 10 && currentResult.length == 2 -> verifyAnswer(currentResult.toInt(), expected)
                    }
                }
            }
        })
    }

    /**
     * Only the list's size of ten is used, since the adapter labels keys by position.
     */
    private val numAdapter = ChildrenLockNumListAdapter(
        arrayOfNulls<Int>(10).toList(),
    )

    private fun initContent() {
        generateProblem();
    }

    private fun generateProblem() {
        // Both factors are 0–9, so the product is 0–81 and has one or two digits.
        val num1 = (0..9).random()
        val num2 = (0..9).random()
        val result = num1 * num2
        expectedResult = result

        // Set input filter based on expected result length
        viewBinding.resultTv.filters = when {
            // The filter length equals the product's digit count: 0 to 9 give 1, and 10 to 81 give
            // 2.
            result < 10 -> arrayOf(InputFilter.LengthFilter(1))
            else -> arrayOf(InputFilter.LengthFilter(2))
        }

        viewBinding.num1Tv.text = num1.toString()
        viewBinding.num2Tv.text = num2.toString()
    }

    private fun verifyAnswer(answer: Int, expected: Int) {
        if (answer == expected) {
            ChildLockTracker.trackCrossLock("1")

            // The listener is told before the dialog is dismissed.
            unlockListener?.onUnLock()
            dismissAllowingStateLoss()
        } else {
            ChildLockTracker.trackCrossLock("0")

            // Shake animation for wrong answer
            val shakeAnim = createShakeAnimator(viewBinding.resultTv)
            shakeAnim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    viewBinding.resultTv.setBackgroundResource(R.drawable.shape_bg_warning_rad4)
                }

                // Uses the nullable binding because the animation can end after the view has been
                // destroyed. Clearing the text lets the next taps start a new answer to the same
                // question.
                override fun onAnimationEnd(animation: Animator) {
                    // Reset input after animation
                    binding?.let {
                        it.resultTv.setBackgroundResource(R.drawable.shape_bg_orange_rad4)
                        it.resultTv.text = ""
                    }
                }
            })
            shakeAnim.start()
        }
    }

    private fun createShakeAnimator(view: View): ObjectAnimator {
        // Swings 20 px left and right, then ends at 0 so the view is back in place after 300 ms.
        return ObjectAnimator.ofFloat(view, "translationX", -20f, 20f, -20f, 0f).apply {
            duration = 300
        }
    }



    /**
     * When no lock is needed, the dialog is never added and onUnLock fires at once, with no show
     * event.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        if(isLockRequired()) {
            ChildLockTracker.trackShow()
            super.show(manager, tag)
        }else{
            unlockListener?.onUnLock()
        }
    }

    private fun isLockRequired(): Boolean {
        // Remote config value, with false as the default.
        val dialogOpen = ConfigureCenterImpl.getInstance().getBool(
            "AppVersion",
            "QMChildLockOpen", false
        )
        return alwaysLock==true || dialogOpen
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        // Logs the exit event each time the view is destroyed, whether the answer was right or the
        // close icon was tapped.
        ChildLockTracker.trackDismiss()
    }

    interface OnUnlockListener{
        fun onUnLock()
    }


    private class SpacingItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Positions 0–4 form the first grid row, so giving only them a bottom offset puts a
            // gap between the two rows.
            if (parent.getChildAdapterPosition(view) < 5) {
                outRect.bottom = UtilResource.getDimensionPixelSize(R.dimen.margin_12)
            }
        }
    }
}
