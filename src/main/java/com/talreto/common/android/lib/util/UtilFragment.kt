/*
 * Extension helpers for any Fragment. They attach arguments built by a lambda and pop the back
 * stack. They also check whether the whole app process is in the foreground, send a message
 * through UtilSentry with a breadcrumb, and show a drawable full screen in a dialog. They share no
 * state and can be called in any order.
 */
package com.talreto.common.android.lib.util

import android.app.Dialog
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.annotation.StyleRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.talreto.common.android.lib.R
import io.sentry.Breadcrumb

/**
 * Builds a fresh Bundle, so earlier arguments are replaced, not merged; returns the same fragment
 * as T so calls can be chained.
 */
fun <T : Fragment> T.bindBundle(onBind: Bundle.() -> Unit):T = this.apply {
    arguments = Bundle().also(onBind)
}

/**
 * When the fragment is not attached, fragmentManager is null and nothing is popped.
 */
fun <T : Fragment> T.finish():Unit {
    fragmentManager?.popBackStack()
}

/**
 * Reads the process lifecycle, not this fragment's, so it is true whenever the app as a whole is
 * at least STARTED.
 */
val Fragment.isAppVisible: Boolean
    get() = ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

/**
 * A null dryDescription makes the logger name the breadcrumb message.
 */
fun Fragment.reportSentry(messageTitle: String, logger: String, dryDescription: String? = null) {
    UtilSentry.reportMessage(messageTitle, logger, breadcrumb = Breadcrumb(dryDescription ?: logger))
}

/**
 * A null drawable shows nothing.
 */
fun Fragment.showDrawableDialog(drawable: Drawable?, @StyleRes themeResId: Int) {
    drawable?.let { pic ->
        val dialog = Dialog(this.requireActivity(), themeResId)
        // Width and height are set to MATCH_PARENT so the dialog window fills the screen.
        val lp = this.requireActivity().window.attributes.apply {
            this.width = MATCH_PARENT
            this.height = MATCH_PARENT
        }
        dialog.window?.attributes = lp
        dialog.window?.attributes?.windowAnimations =R.style.Widget_AppCompat_PopupWindow
        val imageView = ImageView(requireContext()).apply {
            layoutParams =
                RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            setImageDrawable(pic)
            // Tapping the image is the way to close the dialog.
            setOnClickListener {
                dialog.dismiss()
            }
        }
        dialog.setContentView(imageView)
        dialog.show()
    }
}
