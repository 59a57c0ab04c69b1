/*
 * Animator listener for the second phase of switchToAvatarIv; at its start it hides
 * avatar2Step3Image and shows avatar2Step3OkImage.
 */
package com.ximalaya.huibenguan.android.container.usercenter.setupuser

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class ShowOkAvatarListener(private val fragment: SetupUserFragment) : AnimatorListenerAdapter()
{

    /**
     * Adds nothing beyond the base class.
     */
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
    }

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        fragment.requireBinding.avatar2Step3Image.visibility = View.GONE
        fragment.requireBinding.avatar2Step3OkImage.visibility = View.VISIBLE
    }
}
