/*
 * Kotlin extension helpers for views: resizing and margins, waiting for a measured height,
 * enabled-state alpha, text-change callbacks, full-width slide animations, a press-and-spring
 * scale effect, a clickable substring, and SwipeRefreshLayout defaults. The functions are
 * independent; each works on the receiver passed to it and keeps no shared state, apart from the
 * stiffness constant used by the spring effect. The slide and spring helpers drive translationX,
 * scale and elevation through property animators, and both slide helpers take their travel
 * distance from UtilScreen.screenWidth.
 */
package com.talreto.common.android.lib.util

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.TextView
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talreto.common.android.lib.R
import com.talreto.common.android.lib.widget.DefaultTextWatcher

fun View.setHeight(height: Int) {
    // The height is written into the existing params and the params are reassigned, so the view
    // picks up the new size on its next layout.
    val lp = layoutParams
    lp.height = height
    layoutParams = lp
    requestLayout()
}

fun View.setWidth(width: Int) {
    val lp = layoutParams
    lp.width = width
    layoutParams = lp
    requestLayout()
}

fun View.globalVisibleTop(): Int {
    // getGlobalVisibleRect fills a fresh Rect with the visible part of the view in the root view's
    // coordinates; only its top edge is returned.
    val rect = Rect()
    getGlobalVisibleRect(rect)
    return rect.top
}

/**
 * 代码测量，结果可能出现高度为0的状况
 */
inline fun <T : View> T.waitForHeight(crossinline block: T.() -> Unit) {
    // A view that is already measured with a non-zero width and height runs the block at once, and
    // no listener is added.
    if (this.measuredWidth > 0 && this.measuredHeight > 0) {
        block(this)
        return
    }
    this.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        var lastHeight: Int? = null
        override fun onGlobalLayout() {
            // The listener removes itself on the first layout pass whose height equals the last
            // height it acted on; until a height has been recorded, it stays attached.
            if (lastHeight != null && lastHeight == this@waitForHeight.measuredHeight) {
                this@waitForHeight.viewTreeObserver.removeOnGlobalLayoutListener(this)
                return
            }
            // The block runs on each pass where both sizes are non-zero and the height differs
            // from the last one acted on. For example, heights of 0, 300 and then 300 run the
            // block once, at the first 300, and remove the listener at the second.
            if (this@waitForHeight.measuredWidth > 0 && this@waitForHeight.measuredHeight > 0 && (this.lastHeight == null || this.lastHeight != this@waitForHeight.measuredHeight)) {
                this.lastHeight = this@waitForHeight.measuredHeight
                block(this@waitForHeight)
            }
        }
    })
}

fun View.setEnabledAlpha(enabled: Boolean, alpha: Float = 0.5f) {
    isEnabled = enabled
    // Enabled views are fully opaque; disabled views take the given alpha, which is 0.5 by
    // default.
    val newA = if (enabled) {
        1.0f
    } else {
        alpha
    }
    this.alpha = newA
}


fun EditText.afterTextChange(onChange: (String) -> Unit) {
    addTextChangedListener(object : DefaultTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            // Hands the text to the callback after every edit, as a String.
            onChange.invoke(s.toString())
        }
    })
}

fun View.setMarginTop(top: Int) {
    // The layout params must be MarginLayoutParams, or this cast throws; only the top margin
    // changes.
    val lp = this.layoutParams as ViewGroup.MarginLayoutParams
    lp.setMargins(lp.leftMargin, top, lp.rightMargin, lp.bottomMargin)
    layoutParams = lp
}

fun View.setMarginStart(start: Int) {
    // Same cast precondition as setMarginTop; only the start margin is replaced.
    val lp = this.layoutParams as ViewGroup.MarginLayoutParams
    lp.marginStart = start
    layoutParams = lp
}

inline fun View.slidLeft(isHide: Boolean) {
    val width = UtilScreen.screenWidth.toFloat()
    ValueAnimator.ofFloat(0f, 1f).apply {
        // The animated value runs from 0 to 1, so translationX = width·(idx − value). When hiding
        // it goes from 0 to −width; when showing it goes from width down to 0, which slides the
        // view in from the right.
        val idx = if (isHide) {
            0f
        } else {
            1f
        }
        addUpdateListener { anim ->
            val value = anim.animatedValue as Float
            translationX = width * (idx - value)
        }
        duration = 450
        interpolator = FastOutSlowInInterpolator()

        if (isHide) {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    // After hiding, the view is GONE and its translation is reset to 0, so a later
                    // show starts from its layout position.
                    this@slidLeft.visibility = View.GONE
                    this@slidLeft.translationX = 0f
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {}
            })
        } else {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {}

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {
                    // Before the first frame of a show, the view is placed one screen width to the
                    // right and made visible.
                    this@slidLeft.translationX = width
                    this@slidLeft.visibility = View.VISIBLE
                }
            })
        }

        start()
    }
}

/**
 * 从左向右滑出
 */
inline fun View.slidRight(isHide: Boolean) {
    val width = UtilScreen.screenWidth.toFloat()
    ValueAnimator.ofFloat(0f, 1f).apply {
        // Here translationX = width·(idx + value). When hiding it goes from 0 to width; when
        // showing it goes from −width to 0, which enters from the left.
        val idx = if (isHide) {
            0f
        } else {
            -1f
        }
        addUpdateListener { anim ->
            val value = anim.animatedValue as Float
            translationX = width * (idx + value)
        }
        duration = 450
        interpolator = FastOutSlowInInterpolator()

        if (isHide) {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    this@slidRight.visibility = View.GONE
                    this@slidRight.translationX = 0f
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {}
            })
        } else {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {}

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {
                    // At the start of a show, the view is placed one screen width to the left and
                    // made visible.
                    this@slidRight.translationX = -width
                    this@slidRight.visibility = View.VISIBLE
                }
            })
        }

        start()
    }
}

/**
 * 给View一个点击时候的Spring效果
 * @param pressedScale the value of the view is scaled to while the view is pressed -> the value of the view is scaled on press状态中的大小
 * @param animateElevation denotes that after scaling the view, the elevation should be increased as well -> 是否向前拉
 * @param dampingRatio the damping ratio of the spring -> the damping ratio of the spring
 */
fun View.setTouchSpringAnimation(
    pressedScale: Float = 0.8f,
    animateElevation: Boolean = false,
    dampingRatio: Float = 0.2f
) {
    isClickable = true // needs to be clickable to receive touch events
    val startElevation = this.elevation
    setOnTouchListener { view, motionEvent: MotionEvent ->
        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                //ACTION_DOWN 按下调用动画使view的scaleX,scaleY缩小
                UtilAnim.animValue({ animation ->
                    val value = animation.animatedValue as Float
                    // Blends linearly from 1 toward pressedScale as the value goes from 0 to 1.
                    // With pressedScale 0.8, a value of 0.5 gives 0.9.
                    val setValue = pressedScale.times(value) + (1f - value) * 1f
                    view.scaleX = setValue
                    view.scaleY = setValue
                    if (animateElevation) {
                        // lower the elevation while scaling the view
                        view.elevation = startElevation * (1 - value)
                    }
                })
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // On release or cancel the scale snaps to pressedScale, so each spring starts from
                // the same pressed size and settles at 1.0.
                view.scaleX = pressedScale
                view.scaleY = pressedScale
                val xAnimation = SpringAnimation(
                    view,
                    DynamicAnimation.SCALE_X, 1.0f
                )
                val yAnimation = SpringAnimation(
                    view,
                    DynamicAnimation.SCALE_Y, 1.0f
                )
                val xSpring = xAnimation.spring
                xSpring.dampingRatio = dampingRatio
                // Both axes share the same damping and the same stiffness of 200, so X and Y move
                // together.
                xSpring.stiffness = SPRING_STIFFNESS_FOR_SCALE
                val ySpring = yAnimation.spring
                ySpring.dampingRatio = dampingRatio
                ySpring.stiffness = SPRING_STIFFNESS_FOR_SCALE
                if (animateElevation) {
                    xAnimation.addUpdateListener { animation, value, velocity ->
                        //animation加载最新的值
                        val percent = (value - pressedScale) / (1 - pressedScale)
                        // A fraction between 0.99 and 1 is treated as finished and snaps to the
                        // starting elevation.
                        if (percent > 0.99f && percent < 1) {
                            view.elevation = startElevation
                        } else {
                            view.elevation = startElevation * percent
                        }
                    }
                }
                xAnimation.start()
                yAnimation.start()
            }
        }
        // Returning false leaves the touch unconsumed, so the view's normal click handling still
        // runs.
        false
    }
}

private const val SPRING_STIFFNESS_FOR_SCALE = 200f


fun TextView.setClickable(
    subString: String,
    handler: () -> Unit = {},
    isExploration: Boolean = true
) {
    val text = this.text.toString()
    // Only the first occurrence is matched; if the substring is absent, the method returns before
    // the text is touched.
    val start = text.indexOf(subString)
    val end = start + subString.length
    UtilLog.d("UtilView", "-----textView start $start || $text")
    if (start < 0) {
        return
    }
    val ss = SpannableString(text)
    // Wraps just the matched range; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of
    // the span.
    ss.setSpan(ClickHandler(handler, isExploration), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    //设置该方法表示允许文字中的链接可被点击
    this.linksClickable = true
    //该方法表示对整个TextView都能处理点击事件
    this.isClickable = true
    //允许点击事件运动
    this.movementMethod = LinkMovementMethod.getInstance()
    // The text is replaced with a SpannableString built from its plain string, so any spans it
    // carried before are not kept.
    this.text = ss
}


/**
 * 自定义的属性
 */
fun SwipeRefreshLayout.customize(
    offsetStart: Int? = null,
    offsetEnd: Int? = null
) {
    // Without an explicit start, the current start offset is scaled by 1.1 and truncated; for
    // example, −100 becomes −110.
    val start = offsetStart ?: (1.1 * progressViewStartOffset).toInt()
    val end = offsetEnd ?: progressViewEndOffset
    // Passing false means the progress circle is not scaled as it is pulled.
    setProgressViewOffset(false, start, end)
    setColorSchemeResources(R.color.brand_color_blue, R.color.colorPrimary)
}
