/*
 * Holds the app-wide context, services and environment that init sets once, then turns deep-link
 * URIs into CocosBean launch requests for XMCCManager. init must run before launch, since launch
 * reads the lateinit webServiceEnv for the device id; init also sets up XMCCManager, the preload
 * module and the player service. launch takes bundleName, an optional sceneName and all query
 * parameters from the URI to choose the screen orientation, the loading view class and a JSON
 * config, and returns silently when no bundle name is present. The remaining methods forward
 * cache, preload and version calls to XMCCManager or CocosPreLoad.
 */
package com.ximalaya.ting.kid.cocos

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ActivityInfo
import android.net.Uri
import com.albera.xmdisney.module.XMCocosBridgeActivity
import com.albera.xmdisney.module.XMCocosNetworkImpl
import com.albera.xmdisney.module.view.CocosBookcaseLoadingView
import com.albera.xmdisney.module.view.CocosPictureBooksLoadingView
import com.albera.xmdisney.module.view.CocosWordCardLoadingView
import com.albera.xmdisney.module.view.LoadingView
import com.albera.xmdisney.module.view.LoadingViewEng
import com.albera.xmdisney.module.view.LoadingViewFoxMike
import com.ximalaya.ting.android.xmccmanager.XMCCManager
import com.ximalaya.ting.android.xmccmanager.XMCCNetworkInterface
import com.ximalaya.ting.android.xmccmanager.bean.CocosBean
import com.ximalaya.ting.android.xmccmanager.hotupdate.CocosPreLoad
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.data.web.config.AppConfig
import com.ximalaya.ting.kid.domain.service.ServiceManager
import com.ximalaya.ting.kid.playerservice.PlayerServiceConnector
import java.util.LinkedHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object CocosBridge {

    /**
     * Stored as the application context by init, so it outlives any single activity.
     */
    lateinit var context: Context
    lateinit var serviceManager: ServiceManager
    lateinit var webServiceEnv: AppConfig
    /**
     * Raw environment code from init; convertEnv maps it before it reaches XMCCManager.
     */
    private var envType: Int = 0

    @JvmStatic
    val recordGrantedAction = "ORT_RECORD_GRANTED"
    @JvmStatic
    val recordDeniedAction = "ORT_RECORD_DENIED"
    @JvmStatic
    val exitAction = "cocos.exit"
    @JvmStatic
    val updateChildInfoAction = "update_childInfo"

    /**
     * Shared two-thread pool exposed to Java callers; this object never shuts it down.
     */
    @JvmStatic
    val executor: ExecutorService = Executors.newFixedThreadPool(2)

    /**
     * Bundles listed here launch in portrait; every other bundle uses sensor landscape.
     */
    private val portraitBundles = setOf("cocosfoxmike")

    /**
     * Keyed by scene name, or by bundle name when the URI has no sceneName; keys not found here
     * fall back to LoadingView in launch.
     */
    private val loadingClassNames = mapOf(
        "cocosqimiao" to LoadingViewEng::class.java.name,
        "QMEnglish" to LoadingViewEng::class.java.name,
        "cocosfoxmike" to LoadingViewFoxMike::class.java.name,
        "PictureBook" to LoadingViewEng::class.java.name,
        "bookrack" to CocosBookcaseLoadingView::class.java.name,
        "personalCenterNew" to CocosPictureBooksLoadingView::class.java.name,
        "newUnitList" to CocosPictureBooksLoadingView::class.java.name,
        "wordCard" to CocosWordCardLoadingView::class.java.name
    )

    fun init(
        context: Context,
        serviceManager: ServiceManager,
        webServiceEnv: AppConfig,
        envType: Int
    ) {
        this.context = context.applicationContext
        this.serviceManager = serviceManager
        this.webServiceEnv = webServiceEnv
        this.envType = envType
        XMCCManager.getInstance()
            .init(context.applicationContext, convertEnv(envType))
        // logging stays off in release builds
        XMCCManager.getInstance().logEnable("release" != "release")

        CocosPreLoad.init(webServiceEnv.session.deviceId, XMCocosNetworkImpl() as XMCCNetworkInterface)
        initPlayer(context)
    }

    /**
     * The kid player service, which plays the scripts' audio, is built from this app's components.
     */
    @JvmStatic
    fun initPlayer(context: Context) {
        val application = context.applicationContext as Application
        PlayerServiceConnector.init(application, CocosPlayerComponents.provider(application))
    }

    @JvmStatic
    fun getEnvType(): Int = envType

    /**
     * Empty string when XMCCManager reports no version.
     */
    fun getVersion() = XMCCManager.version() ?: ""

    @JvmStatic
    fun launch(activity: Activity, uri: Uri?) {
        Logger2.log("ORT", "-----start activity $activity uri $uri");
        val bean = CocosBean()
        bean.networkClassFullName = XMCocosNetworkImpl::class.java.name
        bean.deviceId = webServiceEnv.session.deviceId
        bean.autoHideLoading = false
        bean.updateEnable = true

        // Without a bundleName the call returns before entering, so nothing opens and no
        // transition override happens.
        val bundleName = getBundleName(uri) ?: return
        bean.orientation = if (portraitBundles.contains(bundleName)) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        bean.bundleName = bundleName

        // Example: bundleName=cocosfoxmike with no sceneName picks LoadingViewFoxMike;
        // sceneName=wordCard picks CocosWordCardLoadingView whatever the bundle.
        val sceneName = getSceneName(uri) ?: bundleName
        bean.loadingClassFullName = loadingClassNames[sceneName] ?: LoadingView::class.java.name

        bean.config = getConfigJson(uri)
        bean.evn = convertEnv(envType)
        XMCCManager.getInstance().enter(activity, bean)
        // Zero animation resources turn off the enter and exit transition.
        activity.overridePendingTransition(0, 0)
    }

    private fun getBundleName(uri: Uri?): String? {
        if (uri == null) return null
        return try {
            // Any exception from parsing, such as on a non-hierarchical URI, becomes null.
            uri.getQueryParameter("bundleName")
        } catch (e: Throwable) {
            null
        }
    }

    private fun getSceneName(uri: Uri?): String? {
        if (uri == null) return null
        return try {
            uri.getQueryParameter("sceneName")
        } catch (e: Throwable) {
            null
        }
    }

    private fun getConfigJson(uri: Uri?): String? {
        if (uri == null) return null
        return try {
            val keyValuePairs = LinkedHashMap<String, String>()
            // Every query parameter, bundleName and sceneName included, goes into the config;
            // LinkedHashMap keeps the URI's order.
            val parameterNames = uri.queryParameterNames ?: return null
            for (key in parameterNames) {
                // Only the first value of a repeated key is kept.
                keyValuePairs[key] = uri.getQueryParameter(key).toString()
            }
            XMCocosBridgeActivity.GSON.toJson(keyValuePairs)
        } catch (e: Throwable) {
            null
        }
    }

    fun clearCache() {
        XMCCManager.getInstance().clearCocosCache()
        XMCCManager.getInstance().clearPreLoadZipCache()
    }

    fun preloadConfig() {
        CocosPreLoad.fetchConfig()
    }

    fun setPreLoadEnable(enable: Boolean) {
        XMCCManager.getInstance().preLoadEnable(enable)
    }

    /**
     * Maps app codes 0 to 1 and 1 to 2; any other code, such as 5, becomes 0.
     */
    fun convertEnv(env: Int): Int = when (env) {
        0 -> 1
        1 -> 2
        else -> 0
    }
}
