/*
 * Helpers for fragment transactions, status bar colouring and a running-service check. addFragment
 * and switchFragments use the same slide animations. When no tag is given, both fall back to the
 * fragment's simple class name for the tag and the back stack name. removeFragment always commits
 * allowing state loss.
 */
package com.talreto.common.android.lib.util

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.talreto.common.android.lib.R

object UtilActivity {
    /**
     * 一般情况下，不用进行FragmentTransaction的addToBackStack函数调用，因为你调用了FragmentManager的popBackStack
     * 函数，如果没有对应的fragment事务入回退栈，传入的参数却是对应fragment的name，系统就会认为要执行返回Activity回退栈的操作，
     * 所以如果没有调用addToBackStack，最好不要进行popBackStackImmediate(name,  0)操作
     */
    fun addFragment(
        fragmentManager: FragmentManager, fragment: Fragment,
        frameId: Int, isAddToStack: Boolean = true, tag: String? = null,
        isReplace: Boolean = true, allowStateLoss: Boolean = false, isReorderingAllowed: Boolean = true
    ) {
        // One name serves as both the fragment tag and the back stack entry name. Two untagged
        // adds of the same class therefore share a name.
        val backStateName = tag ?: fragment.javaClass.simpleName
        val transaction = fragmentManager.beginTransaction()
        transaction.setReorderingAllowed(isReorderingAllowed)
        UtilLog.d("UtilActivity", "-----addFragment fragment = $fragment, frameId = $frameId, tag = $tag, isAddToStack = $isAddToStack, isReplace = $isReplace")
        // The four animations are enter, exit, pop-enter and pop-exit, in that order.
        transaction.setCustomAnimations(
            R.anim.slide_right_in, R.anim.slide_fragment_left_out,
            R.anim.slide_fragment_left_in, R.anim.slide_right_out
        )
        if (isAddToStack) {
            transaction.addToBackStack(backStateName)
        }
        if (isReplace) {
            // replace removes the fragments already in frameId, while add places the new one on
            // top of them.
            transaction.replace(frameId, fragment, backStateName)
        } else {
            transaction.add(frameId, fragment, backStateName)
        }
        if (allowStateLoss) {
            // commit throws IllegalStateException once the activity has saved its state.
            // commitAllowingStateLoss avoids that, but the change can then be lost on restore.
            transaction.commitAllowingStateLoss()
        } else {
            transaction.commit()
        }
    }

    fun removeFragment(fragmentManager: FragmentManager, fragment: Fragment) {
        val transaction = fragmentManager.beginTransaction()
        transaction.remove(fragment)
        // This always allows state loss and sets no animation and no back stack entry.
        transaction.commitAllowingStateLoss()
    }

    fun switchFragments(fragmentManager: FragmentManager, from: Fragment?, to: Fragment, containerId: Int,
                        addToStack: Boolean = true, tag: String? = null, allowStateLoss: Boolean = false): Fragment {
        // Switching to the fragment that is already current commits nothing and just returns it.
        if (from == to) return to
        val transaction = fragmentManager.beginTransaction()
        if (addToStack) {
            // Animations are set only when addToStack is true.
            transaction.setCustomAnimations(
                R.anim.slide_right_in, R.anim.slide_fragment_left_out,
                R.anim.slide_fragment_left_in, R.anim.slide_right_out
            )
        }
        // from is only hidden, not removed, so its view and state stay alive for a later show.
        if (from != null) transaction.hide(from)
        // A fragment that is already added is just shown, and that switch gets no back stack entry
        // even when addToStack is true.
        if (to.isAdded) {
            transaction.show(to)
        } else {
            val backStateName = tag ?: to.javaClass.simpleName
            transaction.add(containerId, to, backStateName)
            if (addToStack) {
                transaction.addToBackStack(backStateName)
            }
        }
        if (allowStateLoss) {
            transaction.commitAllowingStateLoss()
        } else {
            transaction.commit()
        }
        return to
    }

    fun setupStatusBarColor(activity: Activity, @ColorInt statusColor: Int) {
        // This runs only when UtilBuild.isUpLollipop() is true. The translucent flags are cleared
        // and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added because the window paints statusBarColor
        // only under those conditions.
        if (UtilBuild.isUpLollipop()) {
            val window = activity.window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = statusColor
        }
    }

    fun isServiceRunning(context: Context, serviceName: String): Boolean {
        val runningServices: List<ActivityManager.RunningServiceInfo>
        try {
            // The lookup covers at most 100 running services, and any exception it throws reports
            // false.
            runningServices = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                .getRunningServices(100)
        } catch (ex: Exception) {
            return false
        }
        UtilLog.d("UtilActivity", "-----isServiceRunning 111 || ${runningServices.size}")
        // This loop only logs each service; the result comes from the match below.
        for (runningServiceInfo in runningServices) {
            val className = runningServiceInfo.service.className
            UtilLog.d("UtilActivity", "-----isServiceRunning $className ${runningServiceInfo.lastActivityTime}")
        }
        // serviceName must equal the service's fully qualified class name exactly.
        return runningServices.any { runningServiceInfo -> runningServiceInfo.service.className == serviceName }
    }

}
