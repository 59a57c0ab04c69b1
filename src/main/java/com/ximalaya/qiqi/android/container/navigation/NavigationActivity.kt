/*
 * Hosts the home screen: a bottom navigation bar whose selection switches a single container among
 * a web course page, a library page and a mine page, each tab with an animated Lottie icon. A
 * selection flows from the listener to a go method, which uses currentFragmentTag to find the
 * fragment to switch away from, then to updateSelectedItem, which uses selectedItemId to rebuild
 * the previous tab's icon. onCreate also requests runtime permissions, asking again after a
 * denial, and subscribes to store signals that can finish the activity or open another screen. The
 * restart observer is registered forever and removed in onDestroy.
 */
package com.ximalaya.qiqi.android.container.navigation

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import androidx.core.view.forEach
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.talreto.common.android.lib.util.UtilActivity
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.transparentStatusBar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ximalaya.huibenguan.android.R
import com.ximalaya.qiqi.android.base.BaseActivity
import com.ximalaya.qiqi.android.container.navigation.dashboard.course.CourseWebFragment
import com.ximalaya.qiqi.android.container.navigation.dashboard.course.H5Bean
import com.ximalaya.qiqi.android.container.navigation.library.LibraryFragment
import com.ximalaya.qiqi.android.container.navigation.mine.MineFragment
import com.ximalaya.qiqi.android.container.usercenter.LoginActivity
import com.ximalaya.qiqi.android.model.StoreManager
import com.ximalaya.qiqi.android.router.ActivityLauncher
import com.ximalaya.qiqi.android.web.env.WebEnv
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener
import com.ximalaya.ting.android.xmtrace.TraceApi
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * 首页
 */
class NavigationActivity : BaseActivity() {

    companion object {
        /**
         * Requested together in requestPermissions and checked as a whole after a result, so a
         * permanent denial of any one of them leads to the settings dialog.
         */
        private val PERMISSIONS: Array<String> = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
        )

        /**
         * Built once from the web base URL when the companion object is initialized, and used as
         * the page address whenever goDashboard has to create a new course fragment.
         */
        var entranceUrl: String = "${WebEnv.baseUrl()}/gatekeeper/xmkp-cpb-cashBack/entrance_portrait"
            private set


        /**
         * The uri becomes the intent data and the bundle is merged into the extras; when the
         * caller is LoginActivity, it is finished after the start so it leaves the back stack.
         */
        fun start(context: Context?, bundle: Bundle? = null, uri: Uri? = null) {
            UtilLog.d("NavigationActivity", "------explicitStart")
            val intent = Intent(context, NavigationActivity::class.java)
            if (uri != null) {
                intent.data = uri
            }
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            context?.startActivity(intent)

            if (context is LoginActivity) {
                context.finish()
            }
        }
    }

    private lateinit var navView: BottomNavigationView
    /**
     * Tag of the fragment last switched to; each go method sets it and getCurrentFragment reads
     * it; it is null until the first switch.
     */
    private var currentFragmentTag: String? = null
    private var reStartObserver: Observer<String>? = null
    private var playerStatusListener: IXmPlayerStatusListener? = null
    private var viewModel: NavigationViewModel? = null

    /**
     * Id of the last selected menu item; -1 means none yet, so the first updateSelectedItem call
     * rebuilds no previous icon.
     */
    private var selectedItemId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_navigation)

        UtilLog.d("NavigationActivity", "------onCreate")

        // 注册重启信号
        reStartObserver = object : Observer<String> {
            override fun onChanged(reStart: String?) {
                UtilLog.d("NavigationActivity", "------observer reStart $reStart")
                // Only the exact string reStart finishes the activity; any other value, including
                // null, is ignored.
                if (reStart == "reStart") {
                    finishSelf()
                }
            }
        }
        // Scoped to this activity, so the same view model is returned across configuration
        // changes.
        viewModel = ViewModelProvider(this).get(NavigationViewModel::class.java)

        navView = findViewById(R.id.nav_view)
        // A null ripple and a null tint let the Lottie icons set in initMenuIcons draw in their
        // own colors, with no press ripple.
        navView.itemRippleColor = null
        navView.itemIconTintList = null
        navView.setOnNavigationItemReselectedListener(ReselectListener)
        navView.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                UtilLog.d("NavigationActivity", "-----onItem selected ${item.title} || $item")
                // Tabs are matched by their displayed title against string resources, so changing
                // a title string changes routing; any unmatched title falls back to the dashboard.
                when (item.title) {
                    getString(R.string.navigation_title_dashboard) -> goDashboard()
                    getString(R.string.navigation_title_library) -> goLibrary()
                    getString(R.string.navigation_title_mine) -> goMine()
                    else -> goDashboard()
                }
                updateSelectedItem(item)
                // User info is reloaded on a tab change only while the store holds none, for
                // example when the load started at the end of onCreate has not filled it yet.
                if (StoreManager.userInfo().value == null) {
                    viewModel?.loadUserInfo()
                }

                // Returning true lets the bar mark the item as selected.
                return true
            }
        })
        transparentStatusBar()
        requestPermissions()
        // Shows the first tab before any selection event; currentFragmentTag is still null here,
        // so getCurrentFragment looks up the course fragment tag.
        goDashboard()
        // observeForever ignores the lifecycle, so this observer keeps receiving restart signals
        // even while the activity is stopped, and it must be removed in onDestroy.
        reStartObserver?.let {
            StoreManager.reStartSignal()
                .observeForever(it)
        }
        // Must run before the posted call below, because updateSelectedItem works on the Lottie
        // drawables set here.
        initMenuIcons()
        // Deferred with post so it runs from the view's message queue after onCreate; it records
        // item 0 as selected without a selection event, so the first real switch rebuilds that
        // item's icon.
        navView.post {
            val item = navView.menu.getItem(0)
            updateSelectedItem(item)
        }

        StoreManager.entranceRecommendCourses().observe(this, BeanObserver)

        StoreManager.openCocosSignal().observe(this, Observer {
            UtilLog.d("NavigationActivity", "-------observer $it")
            if (it.isNullOrEmpty()) {
                return@Observer
            }
            if (it.contains("qmswenglish")) {
                ActivityLauncher.openCocos(this, it)
                // Resetting the value to empty stops LiveData from redelivering the same link and
                // opening it again when an observer is attached later, for example after
                // recreation; values without qmswenglish are left in place.
                StoreManager.openCocosSignal().value = ""
            }
        })
        // Runs on every start; the selection listener retries only while the store value is still
        // null.
        viewModel?.loadUserInfo()
    }

    private fun updateSelectedItem(item: MenuItem) {
        val icon = item.icon
        if (icon is LottieDrawable) {
            icon.f()
        }
        // Example: with dashboard recorded, selecting mine gives a different id, so the dashboard
        // item gets a newly built drawable and mine's id is stored; selecting the recorded id
        // again skips the rebuild.
        if (item.itemId != selectedItemId && selectedItemId != -1) {
            val preItem = navView.menu.findItem(selectedItemId)
            UtilLog.d("NavigationActivity", "----reset pre menu $preItem")
            preItem.icon = createLottieIcon(preItem.title.toString())
        }

        selectedItemId = item.itemId
    }

    private fun initMenuIcons() {
        val menu = navView.menu
        menu.forEach {
            UtilLog.d("NavigationActivity", "----initMenuIcon title ${it.title}")
            it.icon = createLottieIcon(it.title.toString())
        }
    }

    /**
     * Dashboard and mine each have their own animation; every other title, including the library
     * tab, uses the home page animation. The composition is parsed synchronously on the calling
     * thread on each call, and setting navView as the callback lets the bar redraw when the
     * drawable invalidates.
     */
    private fun createLottieIcon(title: String): LottieDrawable {
        val res =
            if (title == getString(R.string.navigation_title_dashboard)) {
                R.raw.bottom_tab_home_page_btn
            } else if (title == getString(R.string.navigation_title_mine)) {
                R.raw.bottom_tab_mine_btn
            } else {
                R.raw.bottom_tab_home_page_btn
            }
        UtilLog.d("NavigationActivity", "-----getLottieDrawable res $res")
        val result = LottieCompositionFactory.fromRawResSync(this, res)
        val drawable = LottieDrawable()
        drawable.callback = navView
        drawable.setComposition(result.value)

        return drawable
    }

    private fun goDashboard() {
        // Reuses a fragment already registered under the class simple name; otherwise a course
        // fragment is created for entranceUrl.
        val fragment =
            supportFragmentManager.findFragmentByTag(CourseWebFragment::class.java.simpleName)
        UtilLog.d("NavigationActivity", "------goDashboard fragment $fragment")
        val from = getCurrentFragment()
        val to = fragment
            ?: CourseWebFragment.newInstance(H5Bean(entranceUrl, false, false, false))
        UtilActivity.switchFragments(
            supportFragmentManager,
            from,
            to,
            R.id.nav_host_fragment,
            false
        )
        // Set after the switch so the next go method treats this fragment as the one to switch
        // away from.
        currentFragmentTag = CourseWebFragment::class.java.simpleName
        // Sends a dashboard trace event; goMine sends a similar one, and goLibrary sends none.
        TraceApi.Event()
            .setMetaId(29121)
            .put("openPage", "dashboard")
            .put("currPage", "Navigation view")
            .send()
    }

    private fun goLibrary() {
        // Follows the same reuse-or-create switch as goDashboard, with a plain LibraryFragment.
        val fragment = supportFragmentManager.findFragmentByTag(LibraryFragment::class.java.simpleName)
        UtilLog.d("NavigationActivity", "------goLibrary fragment $fragment")
        val from = getCurrentFragment()
        val to = fragment ?: LibraryFragment()
        UtilActivity.switchFragments(
            supportFragmentManager,
            from,
            to,
            R.id.nav_host_fragment,
            false
        )
        currentFragmentTag = LibraryFragment::class.java.simpleName
    }

    private fun goMine() {
        // Follows the same reuse-or-create switch for MineFragment, followed by its own trace
        // event.
        val fragment = supportFragmentManager.findFragmentByTag(MineFragment::class.java.simpleName)
        UtilLog.d("NavigationActivity", "------goMine fragment $fragment")
        val from = getCurrentFragment()
        val to = fragment ?: MineFragment()
        UtilActivity.switchFragments(
            supportFragmentManager,
            from,
            to,
            R.id.nav_host_fragment,
            false
        )
        currentFragmentTag = MineFragment::class.java.simpleName
        TraceApi.Event()
            .setMetaId(29120)
            .put("openPage", "mine")
            .put("currPage", "Navigation view")
            .send()

    }

    private fun getCurrentFragment(): Fragment? {
        // A null or blank tag, as before the first switch, falls back to the course fragment tag,
        // so the result is null if no fragment has been added under that tag yet.
        val from = if (currentFragmentTag.isNullOrBlank()) {
            CourseWebFragment::class.java.simpleName
        } else {
            currentFragmentTag
        }
        UtilLog.d("NavigationActivity", "-------getFromFragment before $from")
        return supportFragmentManager.findFragmentByTag(from)
    }

    private fun finishSelf() {
        UtilLog.d("NavigationActivity", "-------finishSelf")
        // The finish is posted on navView with a 200 ms delay instead of being called directly
        // inside the observer callback.
        navView.postDelayed({
            finish()
        }, 200)
    }


    private fun requestPermissions() {
        // The whole list is requested whenever any permission is missing, with an empty rationale
        // text.
        if (!EasyPermissions.hasPermissions(this, *PERMISSIONS)) {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(
                this, "",
                3,
                *PERMISSIONS
            )
        }
    }

    /**
     * Returns false for every permission, which reports that no rationale should be shown.
     */
    override fun shouldShowRequestPermissionRationale(permission: String): Boolean {
        return false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )

        // If any permission was denied: open the app settings dialog when some are permanently denied,
        // otherwise request them again.
        if (grantResults.any { it == -1 }) {
            UtilLog.d("tag", "-----some permission denied")
            // This checks the full PERMISSIONS list, not only the permissions in this result; a
            // denial that is not permanent asks again, which repeats until all are granted or one
            // is permanently denied.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, PERMISSIONS.asList())) {
                AppSettingsDialog.Builder(this).a("")
                    .build().show()
            } else {
                requestPermissions()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Returning from the app settings screen
        if (requestCode == 16061) {
            // requestPermissions checks again first, so nothing is requested if the user granted
            // everything in settings.
            requestPermissions()
        }
    }

    override fun onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so this activity and
        // its observers stay alive.
        moveTaskToBack(true)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Removes the forever observer registered in onCreate; without this, the store would keep
        // a reference to the destroyed activity.
        reStartObserver?.let {
            StoreManager.reStartSignal()
                .removeObserver(it)
        }
        reStartObserver = null
        XmPlayerManager.getInstance(this)
            .removePlayerStatusListener(playerStatusListener)
        playerStatusListener = null
    }
}
