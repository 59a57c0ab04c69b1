/*
 * Base class for the app's activities. At creation it applies an optional fullscreen flag and
 * records this instance in StoreManager.topActivity() under a per-instance tag. It logs each
 * lifecycle step and reports resume, pause, destroy and page views to PluginAgent. A lazily built
 * spinner dialog is driven by showLoading and dismissLoading. setContentView keeps the layout id
 * so that trackPageView can send it on every resume.
 */
package com.ximalaya.huibenguan.android.base

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.talreto.common.android.lib.util.UtilActivity
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilResource
import com.talreto.common.android.lib.util.transparentStatusBar
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.ting.android.xmtrace.PluginAgent
import io.reactivex.disposables.CompositeDisposable

abstract class BaseActivity : AppCompatActivity() {

    private var loadingDialog: Dialog? = null
    private var fullScreen = false
    private var layoutResId = 0
    /**
     * Built once from toString, so one string names this instance in the logs and in
     * StoreManager.topActivity(), and onDestroy compares against that same string.
     */
    private val tag: String by lazy { this@BaseActivity.toString() }
    private val disposables = CompositeDisposable()

    /**
     * Only read in onCreate, so it must be called before this class's onCreate runs, for example
     * before super.onCreate in a subclass. Later calls have no effect.
     */
    fun setFullScreen(fullScreen: Boolean = true) {
        this.fullScreen = fullScreen
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyFullScreen()
        // An activity's onDestroy clears this to null only while it still holds that activity's
        // own tag.
        StoreManager.topActivity().value = tag
        UtilLog.d(tag, "------onCreate")
    }

    private fun applyFullScreen() {
        if (fullScreen) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    /**
     * The dialog holds only an indeterminate spinner at wrap size, with a transparent decor
     * background so no frame shows around it.
     */
    fun createLoadingDialog() {
        loadingDialog = AlertDialog.Builder(this)
                .setView(ProgressBar(this).apply {
                    isIndeterminate = true
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)
                })
                .create().apply {
                    window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
                }
    }

    /**
     * If the dialog is already showing, nothing changes, so a new cancelable value applies only
     * from the next show. Touching outside never cancels it.
     */
    fun showLoading(cancelable : Boolean = true) {
        if (loadingDialog == null){
            createLoadingDialog()
        }
        if (loadingDialog?.isShowing != true) {
            loadingDialog?.setCancelable(cancelable)
            loadingDialog?.setCanceledOnTouchOutside(false)
            loadingDialog?.setOwnerActivity(this)
            loadingDialog?.show()
        }
    }

    /**
     * Does nothing unless the dialog is showing and neither this activity nor the dialog's owner
     * is finishing or destroyed.
     */
    fun dismissLoading() {
        if (loadingDialog?.isShowing == true && !isActivityInvalid(this) && !isActivityInvalid(
                        loadingDialog?.ownerActivity)) {
            loadingDialog?.dismiss()
        }
    }

    protected fun isActivityInvalid(activity: Activity?): Boolean {
        return activity == null || activity.isFinishing || activity.isDestroyed
    }

    /**
     * Recorded for trackPageView. Layouts set through the View overloads leave it at 0.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        this.layoutResId = layoutResID
    }

    fun setContentViewWithStatusBar(layoutRes: Int,transparentStatusBar:Boolean) {
        setContentView(layoutRes)
        if (transparentStatusBar) this.transparentStatusBar() else {
            UtilActivity.setupStatusBarColor(this, UtilResource.getColor(R.color.colorPrimaryDark))
        }
    }


    override fun onStart() {
        super.onStart()
        UtilLog.d(tag, "------onStart")
    }

    override fun onResume() {
        super.onResume()
        PluginAgent.onActivityResume(this)
        trackPageView()
        UtilLog.d(tag, "------onResume")
    }

    /**
     * Any exception is printed and swallowed, so onResume still finishes.
     */
    fun trackPageView(){
        try {
            val rootView: View? = window.decorView.findViewById(android.R.id.content);
            PluginAgent.setBuryPageAndLayoutTag(this, this, rootView, layoutResId);
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()
        UtilLog.d(tag, "------onStop")
    }

    override fun onPause() {
        super.onPause()
        PluginAgent.onActivityPause(this)
        UtilLog.d(tag, "------onPause")
    }


    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
        PluginAgent.onActivityDestroy(this)
        UtilLog.d(tag, "------onDestroy")
        // Example: A is created, then B sets the value to B's tag. When A is destroyed later, the
        // check fails and B stays recorded.
        if (StoreManager.topActivity().value == tag) {
            StoreManager.topActivity().value = null
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        UtilLog.d(tag, "------onSaveInstanceState")
    }

    /**
     * 直接调用父类的返回处理
     */
    fun superOnBackPressed() {
        super.onBackPressed()
    }

    /**
     * On API 28 and above, content may extend into short-edge cutouts and lay out behind the
     * system bars. On every version it then sets hide-navigation, fullscreen and sticky immersive
     * flags.
     */
    protected fun setImmersiveMode() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
            window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        // Read again after the API 28 branch, so the cutout mode written there is kept.
        val lp = window.attributes
        lp.systemUiVisibility =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window.attributes = lp
    }
}
