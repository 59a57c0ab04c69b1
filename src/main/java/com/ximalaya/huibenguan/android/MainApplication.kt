/*
 * Bootstraps each app process and owns process-wide state such as the activity list, the login
 * provider and the cached channel. onCreate always sets the singleton, the global store, shared
 * preferences, the crash handler and an RxJava error handler. Only with privacy consent does it
 * run the core SDK chain, and in the main process a second chain of login, JS SDK, tracing,
 * analytics and push setup. If consent arrives later, initSdkAfterAgreePolicy replays both chains.
 * Network setup must come before data services, which must come before the kid service, because
 * each later step reads singletons the earlier one created. Non-main processes get logging,
 * tracing and DNS setup, and the xmccengine process also gets its own activity callbacks.
 */
package com.ximalaya.huibenguan.android

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.chuanglan.shanyan_sdk.view.CTCCPrivacyProtocolActivity
import com.talreto.common.android.lib.FineLib
import com.talreto.common.android.lib.exception.UtilException
import com.talreto.common.android.lib.util.UtilImageCoil
import com.talreto.common.android.lib.util.UtilLog
import com.meituan.android.walle.WalleChannelReader
import com.galtefen.android.download.Downloader
import com.reyun.tracking.sdk.Tracking
import com.sina.util.dnscache.DnsCacheManager
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebView
import com.tendcloud.tenddata.TCAgent
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.ximalaya.huibenguan.android.container.navigation.dashboard.CheckUpdateHelper
import com.ximalaya.huibenguan.android.container.usercenter.login.DefaultAccountIdProvider
import com.ximalaya.huibenguan.android.data.ApiRequestWrapper
import com.ximalaya.huibenguan.android.data.ContextDataProvider
import com.ximalaya.huibenguan.android.data.DataWebManager
import com.ximalaya.huibenguan.android.data.KidAccountDataSource
import com.ximalaya.huibenguan.android.data.XmTraceProvider
import com.ximalaya.huibenguan.android.configure.ConfigureInitializer
import com.ximalaya.huibenguan.android.configure.GlobalFactory
import com.ximalaya.huibenguan.android.interceptor.PassthroughInterceptor
import com.ximalaya.huibenguan.android.interceptor.UrlRewriteInterceptor
import com.ximalaya.huibenguan.android.interceptor.UrlRewriterChain
import com.ximalaya.huibenguan.android.jssdk.JsSdkNetworkAdapter
import com.ximalaya.huibenguan.android.jssdk.XmInitSdkProviderOrActions
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.model.StoreViewModel
import com.ximalaya.huibenguan.android.offline.H5OfflineManager
import com.ximalaya.huibenguan.android.schema.ServiceGenerator
import com.ximalaya.huibenguan.android.start.InitPushTask
import com.ximalaya.huibenguan.android.tool.ConnectionLiveData
import com.ximalaya.huibenguan.android.tool.DeviceUtils
import com.ximalaya.huibenguan.android.tool.ProcessUtils
import com.ximalaya.huibenguan.android.tool.StateUtils
import com.ximalaya.huibenguan.android.tool.SwitchConfigManager
import com.ximalaya.huibenguan.android.tool.WebUtils2
import com.ximalaya.huibenguan.android.tool.WebViewLockManager
import com.ximalaya.huibenguan.android.web.env.WebEnvironment
import com.ximalaya.ting.android.encryptservice.EncryptUtil
import com.ximalaya.ting.android.hybridview.JsSdkCoreManager
import com.ximalaya.ting.android.loginservice.LoginManager
import com.ximalaya.ting.android.loginservice.base.LoginException
import com.ximalaya.ting.android.loginservice.base.LoginRequester
import com.ximalaya.ting.android.opensdk.constants.BaseConstants
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk
import com.ximalaya.ting.android.quicklogin.OneKeyLoginHelper
import com.ximalaya.ting.android.xmlog.XmLogger
import com.ximalaya.ting.android.xmlog.manager.XmLogConfig
import com.ximalaya.ting.android.xmlogmanager.uploadlog.LogUploadHandler
import com.ximalaya.ting.android.xmpointtrace.XMPointTraceApi
import com.ximalaya.ting.android.xmtrace.TraceConfig
import com.ximalaya.ting.android.xmtrace.XMTraceApi
import com.ximalaya.ting.android.xmutil.lifecycle.XmAppHelper
import com.ximalaya.ting.kid.cocos.CocosBridge
import com.ximalaya.ting.kid.data.web.ChildDataSource
import com.ximalaya.ting.kid.data.web.ListenerDataSource
import com.ximalaya.ting.kid.data.web.ServiceMarker
import com.ximalaya.ting.kid.data.web.UserDataSource
import com.ximalaya.ting.kid.data.web.UserSession
import com.ximalaya.ting.kid.data.web.WebDataSource
import com.ximalaya.ting.kid.data.web.internal.http.WebClient
import com.ximalaya.ting.kid.domain.service.ApiCallbacks
import com.ximalaya.ting.kid.domain.service.ServiceManager
import io.reactivex.plugins.RxJavaPlugins
import java.net.URLEncoder
import java.util.HashMap
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import kotlin.properties.Delegates
import okhttp3.Cache
import okhttp3.OkHttpClient

class MainApplication : Application() {
    /**
     * Starts as true and is set in onCreate; initSdkAfterAgreePolicy reads it later, so it decides
     * whether the main-process chain runs after a deferred consent.
     */
    private var isMainProcess = true
    /**
     * Lazily filled by getChannelId with the URL-encoded Walle channel; stays null when reading
     * fails, so the read is retried on every call.
     */
    private var channel: String? = null
    var connectionLiveData: ConnectionLiveData? = null
        private set
    /**
     * Filled and emptied only by the callbacks from registerActivityCallbacks, so it tracks
     * activities only in the main process after consent; logout finishes everything in it.
     */
    private val activities: MutableList<Activity> = mutableListOf()
    /**
     * While true, registerActivityCallbacks finishes newly created activities and relaunches
     * MainActivity; it is cleared when MainActivity is created as the first or root activity, or
     * when consent arrives through initSdkAfterAgreePolicy.
     */
    private var launchPending = true
    /**
     * Set only in the xmccengine process, and cleared by the first onActivityStarted of the stats
     * callbacks, so only that first start skips the openPage event.
     */
    private var xmccEngineProcess = false
    private var loginService: DefaultAccountIdProvider? = null
    override fun onCreate() {
        super.onCreate()
        // Passing false only empties the list without finishing anything; the list has no entries
        // yet this early in a fresh process.
        finishActivities(false)
        //判断是否主进程
        isMainProcess = ProcessUtils.isMainProcess(this)
        Log.d("Application", "----onCreate isMainProcess $isMainProcess")
        // Assigned before any step that reads MainApplication.instance, such as the StoreViewModel
        // below, initJsSdk and InitPushTask.
        instance = this@MainApplication
        connectionLiveData = ConnectionLiveData(applicationContext)
        //全局内存
        StoreManager.init(StoreViewModel(instance))
        FineLib.initSharePreference(this, "qiqi_sp")
        CheckUpdateHelper.isDialogShowing = true
        CrashHandler.init()
        // Once a handler is set, RxJava hands undeliverable errors to it instead of the thread's
        // uncaught-exception handler, so they are logged and reported rather than ending the
        // process.
        RxJavaPlugins.setErrorHandler { throwable: Throwable ->
            UtilLog.e("TAG", "RxJavaPlugins handleError")
            (throwable as java.lang.Throwable).printStackTrace()
            UtilException.handlerThrowable("Source", "RxJavaPlugins.ErrorHandler", throwable)
        }
        //如果已经同意了隐私政策，走正常流程
        if (isAgreePolicy) {
            // Order matters: initNetwork creates the WebClient that initDataServices fetches, and
            // initDataServices fills the ServiceManager that initKidService reads through
            // getDomainManager.
            FineLib.initLib(this, "/qiqi", "qiqi_sp", "com.ximalaya.huibenguan.android.fileProvider")
            //配置同步
            SwitchConfigManager.syncEnvConfig()
            MMKV.initialize(this)
            initNetwork()
            UtilImageCoil.init(this)
            initDataServices()
            initEncryptService()
            initKidService()
            initX5Web()
        }
        // The login receiver is registered in the main process even without consent, so a forced
        // logout broadcast is handled in either state.
        if (isMainProcess) {
            registerLoginReceiver()
            if (isAgreePolicy) {
                initLoginService()
                //下载任务队列
                Downloader.init(null, !StateUtils.isStateOne())
                //js sdk
                initJsSdk(instance)
                registerLifecycleObserver()
                initQuickLogin()
                initCrashReport()
                //init log and page stats
                initXmLog()
                initXmTrace()
                //DNS加速
                initDnsCache()
                initAnalytics()
                initThirdPartyExtras()
                H5OfflineManager.initialize(this)
                InitPushTask(instance).run()
                registerActivityCallbacks()
                //页面统计
                XMTraceApi.EventBuilder()
                    .pageView(32979, "openPage")
                    .addParam("openType", "1")
                    .send()
            }
        } else {
            // Other processes set up logging, tracing and DNS without checking consent.
            initXmLog()
            initXmTrace()
            //DNS加速
            initDnsCache()
        }
        if (!isMainProcess) {
            val processName = ProcessUtils.getProcessName(this)
            // Process names containing "xmccengine" get stats callbacks instead of the
            // main-process activity tracking.
            if (processName?.contains("xmccengine") == true) {
                xmccEngineProcess = true
                registerStatsCallbacks()
            }
        }
    }

    /**
     * All three analytics SDKs get the same channel from getChannelId, which falls back to
     * "default-dev".
     */
    private fun initAnalytics() {
        //友盟统计
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", getChannelId(), UMConfigure.DEVICE_TYPE_PHONE, "")
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        TCAgent.init(this, "YOUR_TALKINGDATA_APP_ID", getChannelId())
        Tracking.initWithKeyAndChannelId(this, "YOUR_REYUN_APP_KEY", getChannelId())
    }

    /**
     * 同意隐私政策后再初始化SDK
     */
    fun initSdkAfterAgreePolicy() {
        // Repeats the consent branch of onCreate for a user who agrees after launch. The login
        // receiver is not registered again, since onCreate already did so in the main process.
        // launchPending is cleared before the activity callbacks are registered, so activities
        // created after consent are not redirected to MainActivity.
        UtilLog.d("Application", "-----initSdkAfterAgreePolicy $isAgreePolicy")
        FineLib.initLib(this, "/qiqi", "qiqi_sp", "com.ximalaya.huibenguan.android.fileProvider")
        //配置同步
        SwitchConfigManager.syncEnvConfig()
        MMKV.initialize(this)
        initNetwork()
        UtilImageCoil.init(this)
        initDataServices()
        initEncryptService()
        initKidService()
        initX5Web()
        if (isMainProcess) {
            initLoginService()
            //下载任务队列
            Downloader.init(null, !StateUtils.isStateOne())
            //js sdk
            initJsSdk(instance)
            registerLifecycleObserver()
            initQuickLogin()
            initCrashReport()
            //init log and page stats
            initXmLog()
            initXmTrace()
            //DNS加速
            initDnsCache()
            initAnalytics()
            initThirdPartyExtras()
            H5OfflineManager.initialize(this)
            InitPushTask(instance).run()
            launchPending = false
            registerActivityCallbacks()
            //页面统计
            XMTraceApi.EventBuilder()
                .pageView(32979, "openPage")
                .addParam("openType", "1")
                .send()
        }
    }

    private fun registerLoginReceiver() {
        // Passing a broadcast permission means only senders holding that permission reach this
        // receiver; with a null handler, onReceive runs on the main thread, and every broadcast
        // forces a logout.
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.albera.xmdisney.action.login")
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                UtilLog.d("Application", "receive broadcast --> ${context?.packageName}")
                clearAccount(true)
            }

        }, intentFilter, "$packageName.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
    }

    fun clearAccount(force: Boolean) {
        // Each of the three callbacks calls logout(force), so local state is cleared whether the
        // server logout succeeds, fails or just completes.
        ServiceManager.getInstance().userRepository.logout(object : ApiCallbacks.Callback2<Void>{
            override fun onSuccess(v: Void?) {
                logout(force)
            }

            override fun onError(cause: Throwable?) {
                logout(force)
            }

            override fun onComplete() {
               logout(force)
            }
            
        })
    }

    private fun initThirdPartyExtras() {
        ConfigureInitializer.init(instance)
    }

    private fun registerLifecycleObserver() {
        // Watches the whole process, not single activities: ON_STOP fires when the app goes to the
        // background and ON_START when it returns; both handlers check consent again on every
        // event.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            private fun onAppBackground() {
                if (isAgreePolicy) {
                    CocosBridge.preloadConfig()
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            private fun onAppForeground() {
                if (isAgreePolicy) {
                    H5OfflineManager.refresh()
                }
            }
        })
    }

    private fun initCrashReport() {
        // Uses debug mode and the debug app id whenever the environment state is not state one.
        val debug = !StateUtils.isStateOne()
        val appId = if (debug) "YOUR_BUGLY_DEBUG_APP_ID" else "YOUR_BUGLY_RELEASE_APP_ID"
        CrashReport.initCrashReport(this, appId, debug)
    }

    private fun initEncryptService() {
        EncryptUtil.getInstance(this).init(this)
    }

    private fun initDnsCache() {
        // Maps the environment state to a DnsCacheManager environment: 0 gives 4, 1 gives 1, 2
        // gives 6, and any other state also gives 4.
        val type = when (StateUtils.state) {
            0 -> {
                4
            }

            1 -> {
                1
            }

            2 -> {
                6
            }

            else -> {
                4
            }
        }
        DnsCacheManager.environment = type
        // The lambda supplies cookies for DNS requests; if collecting them throws, it returns an
        // empty string instead of failing.
        DnsCacheManager.initWithDefaultChannel(this, "com.ximalaya.ting.android", "1") {
            var commonCookie = ""
            try {
                commonCookie = WebUtils2.getCommonCookies(instance)
            } catch (e: Exception) {
            }
            commonCookie
        }
    }

    private fun initX5Web() {
        val map: MutableMap<String, Any> = HashMap()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        // TBS settings are passed before initX5Environment.
        QbSdk.initTbsSettings(map)
        QbSdk.initX5Environment(instance, QbSdkInitCallback())
        // From Android P on, WebView does not allow several processes to share one data directory,
        // so the player and xmccengine processes each get their own suffix and clear the WebView
        // lock for it; the main process keeps the default directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = Application.getProcessName()
            UtilLog.d("Application", "-----initX5Web processName $processName")
            if (processName.contains("player")) {
                WebView.setDataDirectorySuffix("player")
                WebViewLockManager.clearWebViewLock(instance, "player")
            } else if (processName.contains("xmccengine")) {
                WebView.setDataDirectorySuffix("xmccengine")
                WebViewLockManager.clearWebViewLock(instance, "xmccengine")
            }
        }
    }

    private fun initNetwork() {
        val config = WebEnvironment.getInstance(this).config
        // The client has a 5 MiB disk cache in cacheDir (5 * 1024 * 1024 bytes), 10-second
        // connect, read and write timeouts, and hostname checks done by verifyHostname.
        val builder = OkHttpClient.Builder()
            .cache(Cache(cacheDir, 5L * 1024 * 1024))
            .hostnameVerifier { hostname: String?, session: SSLSession? -> verifyHostname(hostname, session) }
            .connectTimeout((10 * 1000).toLong(), TimeUnit.MILLISECONDS)
            .readTimeout((10 * 1000).toLong(), TimeUnit.MILLISECONDS)
            .writeTimeout((10 * 1000).toLong(), TimeUnit.MILLISECONDS)
        val urlRewriteInterceptor = UrlRewriteInterceptor()
        urlRewriteInterceptor.setUrlRewriter(UrlRewriterChain() )
        // The URL rewriter is added as an application interceptor and sees each call once;
        // PassthroughInterceptor is a network interceptor and sees every request actually sent,
        // including redirects.
        WebClient.init(
            builder
                .addNetworkInterceptor(PassthroughInterceptor())
                .addInterceptor(urlRewriteInterceptor)
                .build(), config
        )
    }

    private fun initDataServices() {
        // Every data source shares the UserSession and WebClient singletons, so initNetwork must
        // already have run.
        UserSession.init(instance)
        val slogDataSource = KidAccountDataSource(instance, WebClient.getInstance(), UserSession.getInstance())
        val webDataSource = WebDataSource(
            UserSession.getInstance(),
            DataWebManager.getInstance() as ServiceMarker, WebClient.getInstance()
        )
        val childRepository = ChildDataSource(UserSession.getInstance(), WebClient.getInstance())
        val userRepository = UserDataSource(UserSession.getInstance(), WebClient.getInstance())
        val listenerRepository = ListenerDataSource(WebClient.getInstance().config, DomainCallbackStub())
        val apiRequestWrapper = ApiRequestWrapper(WebClient.getInstance())
        val contextDataProvider = ContextDataProvider(instance, webDataSource)
        // ServiceManager then becomes the single access point used by clearAccount,
        // initLoginService and getDomainManager.
        ServiceManager.init(
            slogDataSource, webDataSource, childRepository,
            userRepository, apiRequestWrapper, contextDataProvider, listenerRepository
        )
    }

    private fun initXmLog() {
        // Uses its own OkHttp client from ServiceGenerator rather than the WebClient built in
        // initNetwork; the local val shadows the companion property with the same value.
        val okHttpClient = ServiceGenerator.getClientBuilder().build()
        val instance = instance
        val globalFactory = GlobalFactory(instance, okHttpClient)
        XmLogger.init(
            instance,
            XmLogConfig.Builder()
                .setSyncEnable(true) //支持同步
                .setWritFileEnable(true) //支持写文件
                .setEncryptEnable(false) //支持加密
                .setAppVersion("1.5.4")
                .setExpendInquiry(GlobalFactory.logHeadExpender)
                .setUploadHandler(
                    LogUploadHandler(instance, globalFactory)
                )
                .setLogDebugListener { msg: String ->
                    reportLog(
                        msg
                    )
                }
                .build()
        )
        // The dev switch sets an upload limit of 100, and the report switch turns on debug logging
        // for the uploader.
        if (Store.Config.xLogDevSwitch) {
            LogUploadHandler.setUploadLimit(100)
        }
        if (Store.Config.xLogReportSwitch) {
            LogUploadHandler.setDebugLogEnabled(true)
        }
        XmAppHelper.init(instance)
    }

    private fun initXmTrace() {
        val serverType = when (StateUtils.state) {
            2 -> {
                1
            }

            1 -> {
                2
            }

            0 -> {
                3
            }

            else -> {
                3
            }
        }
        val isDebug = ConstantsOpenSdk.isDebug
        UtilLog.d("Application", "-----serverType $serverType")
        val config = TraceConfig.Builder(
            this,
            XmTraceProvider(this, ServiceGenerator.getClientBuilder().build())
        )
            .setDeviceId(DeviceUtils.getUuid(this))
            .setAppKey("YOUR_TRACE_APP_KEY")
            .setDebug(isDebug)
            .setChannel(DeviceUtils.getChannel(this))
            .setServiceType(1)
            .setUploadCallback { timeLimit: Int ->
                uploadLog(
                    timeLimit
                )
            }
            .build()
        XMTraceApi.getInstance().init(instance, config);
        //新打点 SDK
        XMPointTraceApi.getInstance(instance)
        // loadConfig is called only after init has received the built config.
        XMTraceApi.getInstance().loadConfig()
    }

    fun getChannelId(): String {
        // Returns the cached channel when it is non-empty; otherwise it reads and encodes the
        // channel again.
        if (channel.isNullOrEmpty().not()) {
            return channel!!
        }
        return try {
            // The channel is URL-encoded as UTF-8, for example "a b" becomes "a+b"; a null result
            // or any exception gives "default-dev", which is not cached.
            channel = WalleChannelReader.getChannel(this)
            channel = channel?.run {
                URLEncoder.encode(this, "UTF-8")
            }
            if (null == channel) {
                "default-dev"
            } else {
                channel!!
            }
        } catch (e: Exception) {
            "default-dev"
        }
    }

    /**
     * Only the fallback "default-dev" and the channel "for_test" count as debug channels.
     */
    fun isDebugChannel() = getChannelId().let { "default-dev" == it || "for_test" == it }
    val isAgreePolicy: Boolean
        get() = Store.Login.agreePolicy ?: false

    private fun initKidService() {
        // Needs ServiceManager to be initialised first, so it must run after initDataServices.
        CocosBridge.init(this, getDomainManager(), WebEnvironment.getInstance(this).config, StateUtils.getStateCode())
    }

    //带登录的需要重启app
    @Synchronized
    fun logout(force:Boolean) {
        // Synchronized so that overlapping calls, such as those from the three clearAccount
        // callbacks, run one at a time. A call that is not forced is ignored unless the process is
        // at least STARTED, meaning in the foreground. For example, logout(false) while the app is
        // in the background returns with no change.
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        if (!force) {
            if (!lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                return
            }
        }
        // Prints a stack trace so the log shows which caller started the logout.
        RuntimeException("---logout").printStackTrace()
        // Continues only if forced or a user is in the store. The reset is posted to the main
        // looper with a 100 ms delay: it signals a restart, replaces the store, clears login data,
        // finishes the tracked activities and starts MainActivity again.
        if (force || StoreManager.userInfo().value != null) {
            UtilLog.d("Application", "-----logout 111")
            val application = this
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    //清空当前账户信息
                    StoreManager.reStartSignal().value = "reStart"
                    StoreManager.init(StoreViewModel(instance))
                    Store.Login.cleanAll()
                    application.finishActivities(true)
                    MainActivity.launch(application, true)
                },
                100
            )
        }
    }

    fun getDomainManager(): ServiceManager {
        return ServiceManager.getInstance()
    }

    fun initLoginService() {
        // LoginManager sends its GET and POST requests through this provider; while loginService
        // is null, both methods return null.
        loginService = DefaultAccountIdProvider(ServiceManager.getInstance().userRepository, this)
        LoginManager.getInstance().init(this, object : LoginRequester {
            override fun getContext(): Context = application

            @Throws(LoginException::class)
            public override fun requestGet(s: String, params: Map<String, String>?): String? {
                // run { this } returns the response unchanged.
                return (loginService?.get(s, params))?.run { this }
            }

            @Throws(LoginException::class)
            public override fun requestPost(s: String, params: Map<String, String>?): String? {
                return loginService?.post(s, params)
            }

            val application: MainApplication
                get() = this@MainApplication
        })
    }

    private fun registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Counts activities that are started but not yet stopped; a change from 0 to 1,
            // including the first start after registration, sends openType "0".
            private var startCount = 0
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
                if (activity is MainActivity) {
                    // MainActivity clears launchPending when nothing is started yet or it is the
                    // task root. Until then, every created activity, including a non-root
                    // MainActivity, is finished and MainActivity is launched instead.
                    if (startCount == 0 || activity.isTaskRoot) {
                        launchPending = false
                    }
                }
                if (launchPending) {
                    MainActivity.launch(instance, true)
                    activity.finish()
                }
            }

            override fun onActivityStarted(activity: Activity) {
                startCount++
                if (startCount == 1) {
                    XMTraceApi.EventBuilder()
                        .pageView(32979, "openPage")
                        .addParam("openType", "0")
                        .send()
                }
            }

            override fun onActivityResumed(activity: Activity) {
                // Makes the back button in the navigation bar of the operator privacy page close
                // that page.
                if (activity is CTCCPrivacyProtocolActivity) {
                    activity.findViewById<View>(R.id.shanyan_view_navigationbar_back)?.setOnClickListener { activity.finish() }
                }
            }

            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityStopped(activity: Activity) {
                startCount--
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }
        })
    }

    private fun finishActivities(finishAll: Boolean) {
        // With finishAll true, every tracked activity is finished first; the list is cleared in
        // both cases.
        if (finishAll) for (activity in activities) activity.finish()
        activities.clear()
    }

    private fun registerStatsCallbacks() {
        // Used only in the xmccengine process. The first start after registration sends no event
        // because xmccEngineProcess is still true; later changes from 0 to 1 send openType "0".
        // When the count drops to 0, the Cocos config is preloaded.
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            private var startCount = 0
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {

            }

            override fun onActivityStarted(activity: Activity) {
                startCount++
                if (startCount == 1 && !xmccEngineProcess) {
                    XMTraceApi.EventBuilder()
                        .pageView(32979, "openPage")
                        .addParam("openType", "0")
                        .send()
                }
                xmccEngineProcess = false
            }

            override fun onActivityResumed(activity: Activity) {

            }

            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityStopped(activity: Activity) {
                startCount--
                if (startCount == 0) {
                    CocosBridge.preloadConfig()
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {

            }

            override fun onActivityDestroyed(activity: Activity) {
                // When the activity with that short class name is destroyed, the Cocos exit action
                // is broadcast through CocosBridge.context.
                if ("org.vallefen.javascript.AppActivity" == activity.componentName.shortClassName) {
                    CocosBridge.context.sendBroadcast(Intent(CocosBridge.exitAction))
                }
            }
        })
    }

    fun getLoginService(): DefaultAccountIdProvider? {
        return loginService
    }

    val accountId: Long
        get() = UserSession.getInstance().account?.id ?: 0

    private fun initJsSdk(app: Context) {
        // Sets the JS SDK environment id: state 0 gives 2, 1 gives 1 and 2 gives 6; any other
        // state leaves it unchanged. Debug mode is on only in state zero.
        when (StateUtils.state) {
            0 -> {
                BaseConstants.environmentId = 2
            }

            1 -> {
                BaseConstants.environmentId = 1
            }

            2 -> {
                BaseConstants.environmentId = 6
            }
        }
        val manager = JsSdkCoreManager.getInstance()
        manager.setDebug(StateUtils.isStateZero())
        //hybridView初始化
        manager.init(app, XmInitSdkProviderOrActions::class.java, JsSdkNetworkAdapter())
    }

    private fun initQuickLogin(): Boolean {
        // Starts the one-key login pre-login; the method returns true whatever the outcome.
        OneKeyLoginHelper.preLogin(this, QuickLoginParams(), QuickLoginInitCallback())
        return true
    }

    companion object {
        /**
         * Reading this before onCreate assigns it throws IllegalStateException.
         */
        var instance: MainApplication by Delegates.notNull()
            private set
        /**
         * Read and written only through isInitDone and setInitDone; nothing in this class sets it.
         */
        private var initDone = false

        private fun reportLog(msg: String) {
            val api = XMTraceApi.getInstance()
            api.postLogMessage(msg)
        }

        private fun uploadLog(timeLimitMinute: Int) {
            LogUploadHandler.uploadLogs(timeLimitMinute)
        }

        fun isInitDone(): Boolean {
            return initDone
        }

        fun setInitDone(initDone: Boolean) {
            this.initDone = initDone
        }

        // Checks the host name with the platform's default verifier
        private fun verifyHostname(host: String?, session: SSLSession?): Boolean {
            // A missing host or session is rejected outright, before the platform verifier runs.
            if (host == null || session == null) {
                return false
            }
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session)
        }
    }
}
