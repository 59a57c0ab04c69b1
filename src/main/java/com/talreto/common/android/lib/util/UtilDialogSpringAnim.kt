/*
 * Pops a view into place using spring physics. applySpringAnim collapses the view's scale and
 * alpha to 0, then starts three springs that pull scaleX, scaleY and alpha back to 1.
 * SpringAnimInstance holds the three animations, which getInstance builds through the outer
 * companion's createSpringAnimation, and start launches them together. The scale springs are stiff
 * with a damping ratio below 1, so they overshoot a little. Alpha uses a much softer spring, so
 * the fade trails the growth.
 */
package com.talreto.common.android.lib.util

import android.view.View

import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

/**
 *  SpringAnimation  弹出动画
 */
class UtilDialogSpringAnim {

    class SpringAnimInstance {

        /**
         * These lateinit fields are assigned only in getInstance. An instance made with the plain
         * constructor throws when start is called.
         */
        lateinit var scaleXAnimation: SpringAnimation
        lateinit var scaleYAnimation: SpringAnimation
        lateinit var alphaAnimation: SpringAnimation

        companion object {

            fun getInstance(scalingView: View): SpringAnimInstance {

                val instance = SpringAnimInstance()

                instance.scaleXAnimation = createSpringAnimation(
                        scalingView,
                        SpringAnimation.SCALE_X,
                        INITIAL_SCALE,
                        STIFFNESS_SCALE,
                        DAMPING_RATIO_SCALE
                )

                instance.scaleYAnimation = createSpringAnimation(
                        scalingView,
                        SpringAnimation.SCALE_Y,
                        INITIAL_SCALE,
                        STIFFNESS_SCALE,
                        DAMPING_RATIO_SCALE
                )

                instance.alphaAnimation = createSpringAnimation(
                        scalingView,
                        SpringAnimation.ALPHA,
                        INITIAL_ALPHA,
                        STIFFNESS_ALPHA,
                        DAMPING_RATIO_ALPHA
                )
                return instance
            }

            /**
             * Final positions: the springs come to rest at full size and full opacity.
             */
            private const val INITIAL_SCALE = 1.0f
            private const val INITIAL_ALPHA = 1.0f

            private const val STIFFNESS_SCALE = 750f
            private const val DAMPING_RATIO_SCALE = 0.7f

            /**
             * Stiffness 60 against 750 for scale, with lower damping, so opacity takes longer to
             * settle than size.
             */
            private const val STIFFNESS_ALPHA = 60f
            private const val DAMPING_RATIO_ALPHA = 0.5f
        }

        fun start() {
            scaleXAnimation.start()
            scaleYAnimation.start()
            alphaAnimation.start()
        }
    }

    companion object {

        private fun createSpringAnimation(
                view: View,
                property: DynamicAnimation.ViewProperty,
                finalPosition: Float,
                stiffness: Float,
                dampingRatio: Float
        ): SpringAnimation {
            val animation = SpringAnimation(view, property)
            val springForce = SpringForce(finalPosition)
            springForce.stiffness = stiffness
            springForce.dampingRatio = dampingRatio
            animation.spring = springForce
            return animation
        }

        fun applySpringAnim(targetView: View) {
            targetView.apply {
                // A SpringAnimation starts from the property's current value, so zeroing first
                // makes each spring run from 0 to its final position of 1.
                scaleX = 0f
                scaleY = 0f
                alpha = 0f
            }

            SpringAnimInstance.getInstance(targetView).start()
        }

    }

}
