/*
 * Runs the app's main screen. An intro animation plays first, and when it ends a CourseWebFragment
 * loading the gatekeeper page is swapped into nav_host_fragment. The fragment reports back through
 * CourseCallback: a show before the page has loaded brings up a network-error dialog whose retry
 * reloads the page. A hide marks the course loaded, clears the loading UI and handles any pending
 * push URL. Alongside this, the view model fetches user info, a config value switches Cocos
 * preloading, and a LiveData signal forwards pending scheme links.
 */
package com.ximalaya.huibenguan.android.container.navigation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.talreto.common.android.lib.util.UtilActivity
import com.talreto.common.android.lib.util.UtilKeyboard
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.transparentStatusBar
import com.ximalaya.huibenguan.android.MainActivity
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseActivity
import com.ximalaya.huibenguan.android.binding.ActivityNavigationBinding
import com.ximalaya.huibenguan.android.binding.ViewDialogNetErrorBinding
import com.ximalaya.huibenguan.android.container.navigation.dashboard.CheckUpdateHelper
import com.ximalaya.huibenguan.android.container.navigation.dashboard.course.CourseCallback
import com.ximalaya.huibenguan.android.container.navigation.dashboard.course.CourseWebFragment
import com.ximalaya.huibenguan.android.container.navigation.dashboard.course.H5Bean
import com.ximalaya.huibenguan.android.container.usercenter.LoginActivity
import com.ximalaya.huibenguan.android.container.usercenter.login.LoginChecker
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.schema.SchemaController
import com.ximalaya.huibenguan.android.schema.SchemaController2
import com.ximalaya.huibenguan.android.tool.DeviceUtils
import com.talreto.common.android.lib.widget.CommonDialog
import com.ximalaya.huibenguan.android.web.env.WebEnvironment
import com.ximalaya.ting.android.configurecenter.ConfigureCenterImpl
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener
import com.ximalaya.ting.android.xmtrace.XMTraceApi
import com.ximalaya.ting.kid.cocos.CocosBridge

import io.sentry.Sentry

internal class NavigationActivity : BaseActivity() {

    companion object {

        /**
         * Built once, when the companion is first used, from whatever base URL WebEnvironment
         * reports at that moment.
         */
        private val gatekeeperUrl =
            "${WebEnvironment.getBaseUrl()}/gatekeeper/xmkp-cpb-app-h5"

        @JvmStatic
        fun start(context: Context?, args: Bundle? = null, data: Uri? = null) {
            UtilLog.d("NavigationActivity", "------explicitStart")
            Intent(context, NavigationActivity::class.java).also {
                if (data != null) {
                    it.data = data
                }
                if (args != null) {
                    it.putExtras(args)
                }
                // Starting an activity from a non-Activity context needs NEW_TASK; together with
                // CLEAR_TASK, the existing task is replaced, so the main screen starts on a fresh
                // stack.
                if (context !is Activity) {
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }
            }.also {
                // A null context builds the intent but starts nothing.
                context?.startActivity(it)
            }
            // Launching from LoginActivity also finishes it, so the login screen does not stay
            // beneath the main screen.
            if (context is LoginActivity) {
                context.finish()
            }
        }
    }

    /**
     * Tag of the fragment currently in nav_host_fragment. It stays null until goDashboard first
     * runs, and getFromFragment then falls back to the CourseWebFragment class name.
     */
    private var fromFragmentTag: String? = null
    private var playerStatusListener: IXmPlayerStatusListener? = null
    private var viewModel: NavigationViewModel? = null
    private var netErrorDialog: DialogFragment? = null
    private var courseFragment: CourseWebFragment? = null
    /**
     * Set true by the first onCourseHidden and never reset; after that, onCourseShown no longer
     * raises the error dialog.
     */
    private var courseLoaded = false
    private lateinit var binding: ActivityNavigationBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        setImmersiveMode()
        // Clearing the bundle before super.onCreate leaves no saved state for the base class to
        // restore, so fragments from a previous instance are not brought back and the screen
        // rebuilds through the intro animation.
        savedInstanceState?.clear()
        setFullScreen(true)
        // Window features must be requested before any content view is set, which happens a few
        // lines below.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = ActivityNavigationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this)[NavigationViewModel::class.java]
        transparentStatusBar()
        viewModel?.fetchUserInfo()
        setupIntroAnimation()
        // A missing or blank stored policy version is filled with MainActivity's current privacy
        // version; an existing non-blank value is kept.
        val policyVersion: String? = Store.Login.agreePolicyVersion
        if (policyVersion == null || policyVersion.isBlank()) {
            Store.Login.agreePolicyVersion = MainActivity.privacyVersion
        }
        UtilKeyboard.hideSoftInput(this, findViewById(R.id.nav_host_fragment))
        // The default is "1", so Cocos preloading stays on unless the configure centre returns
        // some other value.
        val configValue = ConfigureCenterImpl.getInstance()
            .getString("AppVersion", "QMCocosProLoad_Android", "1")
        CocosBridge.setPreLoadEnable(configValue == "1")
        // A link that cold-started the app waits in openCocosSignal until home is up.
        StoreManager.openCocosSignal().observe(this, Observer {
            if (!it.isNullOrEmpty()) {
                // The signal is reset to empty before the link is handled, so each link is handled
                // once and the empty value it sets is skipped by the check above.
                StoreManager.openCocosSignal().value = ""
                SchemaController2.handleScheme(this, it)
            }
        })
        Sentry.captureMessage("testing SDK setup")
    }

    private fun setupIntroAnimation() {
        // consume every touch on the background
        binding.mainPageBackground.setOnTouchListener { v, event -> true }
        // Tablets and phones load their animation and its images from separate asset folders.
        if (DeviceUtils.isTablet(this)) {
            binding.playingAnimation.setImageAssetsFolder("h5_loading/images")
            binding.playingAnimation.setAnimation("h5_loading/main_h5_json.json")
        } else {
            binding.playingAnimation.setImageAssetsFolder("h5_loading_phone/images")
            binding.playingAnimation.setAnimation("h5_loading_phone/main_h5_json.json")
        }
        binding.playingAnimation.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                binding.loadingStep.visibility = View.VISIBLE
                binding.playingAnimation.visibility = View.GONE
                // 进场动画播放完毕后回调
                goDashboard()
            }
        })
        binding.playingAnimation.playAnimation()
    }

    private fun initJoinPoints() {
        // A dialog that is already showing is left alone, so repeated onCourseShown calls do not
        // stack dialogs.
        if (netErrorDialog?.dialog?.isShowing == true) {
            return
        }
        // Any older, non-showing instance is dismissed before a new dialog is built and shown
        // under the tag NetErrorDialog.
        netErrorDialog?.dismissAllowingStateLoss()
        val dialogView = View.inflate(this, R.layout.view_dialog_net_error, null)
        ViewDialogNetErrorBinding.bind(dialogView).let {
            it.confirmBtn.setOnClickListener(this::onRetryClicked)
        }
        netErrorDialog = CommonDialog.newInstance(dialogView, canceledOnTouchOutside = true)
        (netErrorDialog as? CommonDialog)?.showSafe(supportFragmentManager, "NetErrorDialog")
    }

    private fun onRetryClicked(confirmBtn: View) {
        // Retry closes the dialog and reloads the course page; while courseLoaded is still false,
        // a later onCourseShown can raise the dialog again.
        netErrorDialog?.dismissAllowingStateLoss()
        courseFragment?.reloadPage()
    }

    private fun goDashboard() {
        // A CourseWebFragment found by this tag is reused; only when none exists is a new one
        // created with the gatekeeper URL and this callback.
        val courseFragment = supportFragmentManager.findFragmentByTag(CourseWebFragment::class.java.simpleName)
        UtilLog.d("NavigationActivity", "------goDashboard fragment $courseFragment")
        val fromFragment = getFromFragment()

        val toFragment =
            courseFragment ?: CourseWebFragment.newInstance(
                H5Bean(gatekeeperUrl, false, false, false),
                callback = object : CourseCallback {
                    override fun onCourseShown() {
                        if (!courseLoaded) {
                            initJoinPoints()
                        }
                    }

                    // Hiding is treated as the page having loaded: it sets courseLoaded, closes
                    // the error dialog, stops the loading animation and hides the loading step
                    // before handling a push URL.
                    override fun onCourseHidden() {
                        courseLoaded = true
                        netErrorDialog?.dismissAllowingStateLoss()
                        binding.loadingAnimation.cancelAnimation()
                        binding.loadingStep.visibility = View.GONE
                        if (CheckUpdateHelper.isDialogShowing) {
                            CheckUpdateHelper().checkUpdate(this@NavigationActivity)
                        }
                        handlePushUrl()
                    }
                }
            )

        // The reused fragment comes back as a plain Fragment, so the type check narrows it before
        // it is kept for onRetryClicked.
        if (toFragment is CourseWebFragment) {
            this.courseFragment = toFragment
        }

        UtilActivity.switchFragments(
            supportFragmentManager,
            fromFragment,
            toFragment,
            R.id.nav_host_fragment,
            addToStack = false
        )
        // This is the same string as the CourseWebFragment simple name used in the fallback, so
        // later lookups in getFromFragment resolve the same fragment.
        fromFragmentTag = "CourseWebFragment"

        // Every switch to the dashboard sends one click trace event naming the opened and current
        // pages.
        XMTraceApi.EventBuilder().click(29121).addParam("openPage", "dashboard")
            .addParam("currPage", "Navigation view").send()
    }


    private fun getFromFragment(): Fragment? {
        // A null or blank recorded tag falls back to the class simple name, so before and after
        // the first switch the lookup targets the course fragment.
        val courseFragmentTag = if (fromFragmentTag.isNullOrBlank()) {
            CourseWebFragment::class.java.simpleName
        } else {
            fromFragmentTag
        }
        UtilLog.d("NavigationActivity", "-------getFromFragment before $courseFragmentTag")
        return supportFragmentManager.findFragmentByTag(courseFragmentTag)
    }

    /**
     * Always false, so no rationale is reported as needed for any permission.
     */
    override fun shouldShowRequestPermissionRationale(permission: String): Boolean {
        return false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // A denied permission is only logged; nothing else changes.
        if (grantResults.firstOrNull { it == PackageManager.PERMISSION_DENIED } != null) {
            UtilLog.d("tag", "-----some permission denied")
        }
    }

    override fun onBackPressed() {
        // Back moves the whole task to the background rather than finishing, so this activity and
        // its loaded course page stay alive.
        moveTaskToBack(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        XmPlayerManager.getInstance(this).removePlayerStatusListener(playerStatusListener)
        playerStatusListener = null
        // Cancelling the animation and dropping its listeners keeps a late onAnimationEnd from
        // calling goDashboard after the activity is destroyed.
        binding.playingAnimation.cancelAnimation()
        binding.playingAnimation.removeAllAnimatorListeners()
    }

    override fun onStop() {
        super.onStop()
        // Zero for both resources turns off the transition animation.
        overridePendingTransition(0, 0)
    }

    override fun onResume() {
        super.onResume()
        // Login is checked on every resume, including a return from the background.
        LoginChecker.checkLogin(this)
    }

    /**
     * Called from onCourseHidden; the push URL extra is not removed from the intent, so each call
     * handles the same URL again, through SchemaController rather than SchemaController2.
     */
    private fun handlePushUrl() {
        intent.getStringExtra("key_push_url")?.let {
            SchemaController().handleAction(false, this, it)
        }
    }
}
