/*
 * Boots each app process: onCreate records whether it is the main process, then in every process
 * builds the shared OkHttp client, registers the domain services with ServiceManager and starts
 * the kid SDK and X5 web engine; only the main process goes on to crash reporting, encryption,
 * Sentry, login, logging, tracing, quick login, DNS caching and account tracking. Later steps read
 * singletons set by earlier ones, so the call order in onCreate matters. Logout, from a broadcast
 * or a direct call, clears the login store and reopens login on the main thread, and getChannel
 * caches the URL-encoded install channel.
 */
package com.ximalaya.qiqi.android

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import com.talreto.common.android.lib.FineLib
import com.talreto.common.android.lib.util.UtilDevice
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilSentry
import com.meituan.android.walle.WalleChannelReader
import com.sina.util.dnscache.a_2
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebView
import com.ximalaya.qiqi.android.container.usercenter.login.LoginHandler
import com.ximalaya.qiqi.android.model.Store
import com.ximalaya.qiqi.android.model.StoreManager
import com.ximalaya.qiqi.android.model.StoreViewModel
import com.ximalaya.qiqi.android.net.OkHttpClientProvider
import com.ximalaya.qiqi.android.service.AccountServiceImpl
import com.ximalaya.qiqi.android.service.DeviceServiceImpl
import com.ximalaya.qiqi.android.service.HttpServiceAdapter
import com.ximalaya.qiqi.android.service.TraceUploadHandlerImpl
import com.ximalaya.qiqi.android.service.UserDataSources
import com.ximalaya.qiqi.android.service.http.CommonInterceptor
import com.ximalaya.qiqi.android.service.http.CommonParamsProvider
import com.ximalaya.qiqi.android.service.http.NetworkInterceptor
import com.ximalaya.qiqi.android.service.log.AccountTracker
import com.ximalaya.qiqi.android.service.log.AppLogUploader
import com.ximalaya.qiqi.android.tool.BuildFlags
import com.ximalaya.huibenguan.android.tool.ConnectionLiveData
import com.ximalaya.qiqi.android.tool.DeviceTypeHelper
import com.ximalaya.qiqi.android.tool.DialogHelper
import com.ximalaya.qiqi.android.tool.ProcessHelper
import com.ximalaya.qiqi.android.web.env.EnvProvider
import com.ximalaya.ting.android.encryptservice.EncryptUtil
import com.ximalaya.ting.android.loginservice.LoginService
import com.ximalaya.ting.android.loginservice.base.LoginException
import com.ximalaya.ting.android.loginservice.base.LoginRequestDelegate
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk
import com.ximalaya.ting.android.quicklogin.QuickLoginManager
import com.ximalaya.ting.android.xmlog.XmLogger
import com.ximalaya.ting.android.xmlog.manager.XmLogConfig
import com.ximalaya.ting.android.xmlogmanager.uploadlog.LogUploadHandler
import com.ximalaya.ting.android.xmpointtrace.XMPointTraceApi
import com.ximalaya.ting.android.xmtrace.TraceConfig
import com.ximalaya.ting.android.xmtrace.TraceManager
import com.ximalaya.ting.kid.data.web.DeviceRepositoryImpl
import com.ximalaya.ting.kid.data.web.RequestRepositoryImpl
import com.ximalaya.ting.kid.data.web.SessionServiceImpl
import com.ximalaya.ting.kid.data.web.UserServiceImpl
import com.ximalaya.ting.kid.data.web.WebContext
import com.ximalaya.ting.kid.data.web.internal.http.HttpClient
import com.ximalaya.ting.kid.domain.service.ServiceManager
import com.ximalaya.ting.kid.domain.service.callback.ResultCallback
import com.ximalaya.ting.kid.sdk.KidSdk

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.plugins.RxJavaPlugins

import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection

import okhttp3.Cache
import okhttp3.OkHttpClient

import kotlin.properties.Delegates

class MainApplication : Application() {
    /**
     * Created in every process by onCreate; null only before onCreate has run.
     */
    private var connectionLiveData: ConnectionLiveData? = null
    private var channel: String? = null
    /**
     * Set only by initLoginService, which runs in the main process alone, so getLoginHandler
     * returns null in every other process.
     */
    private var loginHandler: LoginHandler? = null
    private val disposables = CompositeDisposable()
    /**
     * Replaced in onCreate by the real process check; the true default holds only until then.
     */
    private var mainProcess = true

    companion object {
        /**
         * Reading this before onCreate assigns it throws IllegalStateException, as
         * Delegates.notNull does for an unset value.
         */
        var instance: MainApplication by Delegates.notNull()
            private set

        //是否准备好登录了
        private var quickLoginReady = false

        /**
         * Stays false until QuickLoginCallback reports success, and in any process other than the
         * main one, where initQuickLogin is never called.
         */
        fun isQuickLoginReady(): Boolean {
            return quickLoginReady
        }

        fun setQuickLoginReady(ready: Boolean) {
            quickLoginReady = ready
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Everything up to the mainProcess check below runs in every process of the app; the block
        // after it is limited to the main process.
        this.mainProcess = ProcessHelper.isMainProcess(this)

        Log.d("Application", "----onCreate isMainProcess " + this.mainProcess)
        // Must be set before StoreManager.init below, which builds its view model from instance.
        instance = this;
        connectionLiveData = ConnectionLiveData(applicationContext)

        //fine_Lib_begin
        StoreManager.init(StoreViewModel(instance))
        FineLib.initLib(
            this, "/qiqi",
            "qiqi_sp", "com.ximalaya.huibenguan.android.fileProvider"
        )
        DialogHelper.init()
        RouterInitializer.init()
        // Errors RxJava cannot deliver to a subscriber go to RxErrorHandler instead of RxJava's
        // default handling.
        RxJavaPlugins.setErrorHandler(RxErrorHandler) //初始化错误管理器
        // These build details and the Bluetooth device name read below are used only in the log
        // line that follows.
        val info = Build.BRAND + " | " + Build.DEVICE + " | " +
                Build.FINGERPRINT + " " + Build.HARDWARE +
                " |model " + Build.MODEL + " |product " + Build.PRODUCT +
                " |manufacture " + Build.MANUFACTURER + " "
        val name =
            Settings.Secure.getString(getContentResolver(), "bluetooth_name")
        UtilLog.d(
            "Application",
            "-----onCreate 000 " + UtilDevice.getDeviceModel() + " || " +
                    info + " ||name " + name + " ||name " +
                    DeviceTypeHelper.getDeviceType(this)
        )

        // Order matters: initServices reads HttpClient.getInstance(), so the client must exist
        // first, and initKidSdk passes serviceManager, which needs the ServiceManager.init done in
        // initServices.
        initHttpClient()
        initServices()
        initKidSdk()
        initX5WebView()

        if (this.mainProcess) {
            registerLoginReceiver()
            initCrashReport()
            initEncryption()

            initSentry()
            initLoginService()
            initXmLog()
            initXmTrace()
            initQuickLogin()
            //初始化 DNS 缓存管理封装好的框架
            initDnsCache()
            initAccountTracking()
        }
    }

    /**
     * A matching broadcast forces a logout and a return to login; only senders holding the app's
     * signature permission (the app's own Cocos bridge) reach it.
     */
    private fun registerLoginReceiver() {
        val filter = IntentFilter()
        filter.addAction("com.albera.xmdisney.action.login")

        //接收登录广播后登出
        registerReceiver(object : BroadcastReceiver() {
            // The broadcast passes isBack = true, so logout goes ahead even when the app is in the
            // background or no user info is stored.
            override fun onReceive(context: Context?, intent: Intent?) {
                UtilLog.d("Application", "receive broadcast --> " + context?.packageName)
                handleLoginBroadcast(true)
            }

        }, filter, "$packageName.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
    }

    /**
     * Local logout runs from every callback, so the login store is cleared and login reopened
     * whether the server logout succeeds or fails.
     */
    fun handleLoginBroadcast(isBack: Boolean) {
        //logout
        val manager = ServiceManager.getInstance()
        manager.accountService.logout(object : ResultCallback<Void> {
            override fun onSuccess(result: Void?) {
                logout(isBack)
            }

            override fun onError(e: Throwable?) {
                logout(isBack)
            }

            override fun onFinish() {
                logout(isBack)
            }

        })
    }

    private fun initAccountTracking() {
        val accountService = serviceManager.accountService
        AccountTracker.init(this, accountService)
    }

    private fun initCrashReport() {
        val isRelease = !BuildFlags.isDebug()
        CrashReport.initCrashReport(this, "BUGLY_APP_ID", isRelease)
    }

    private fun initEncryption() {
        EncryptUtil.getInstance(this).init(this)
    }

    private fun initDnsCache() {
        // Maps the build environment to the value stored in a_2.c_3: environment 1 gives 1, 2
        // gives 6, and any other value gives 4.
        val dnsId = when (BuildFlags.getEnvironment()) {
            1 -> 1
            2 -> 6
            else -> 4
        }
        a_2.c_3 = dnsId

        a_2.a(
            this, "com.ximalaya.ting.android", "1",
            object : a_2.a_3 {
                // Built on each call from the current web service env and client info: dnsUrl,
                // then &_device= and the device, then the app params and device params, each
                // joined with &.
                override fun a(): String {
                    val env = EnvProvider.getInstance(this@MainApplication).clientInfo
                    val info =
                        EnvProvider.getInstance(this@MainApplication).provideWebServiceEnv()

                    return info.dnsUrl + "&_device=" + env
                        .device + "&" + env.appParams + "&" + env.deviceParams
                }
            })
    }

    private fun initX5WebView() {
        // The settings are handed to QbSdk before initX5Environment starts; init progress is only
        // logged, by QbPreInitCallback.
        val map: HashMap<String, Any> = HashMap<String, Any>()
        map.put("use_speedy_classloader", true)
        map.put("use_dexloader_service", true)
        QbSdk.initTbsSettings(map)
        QbSdk.initX5Environment(this, QbPreInitCallback())

        //X5 防止多进程数据混乱
        if (Build.VERSION.SDK_INT >= 28) {
            // getProcessName needs API 28. Matching is by substring: a process whose name contains
            // "player" gets one WebView data directory suffix, one containing "xmccengine"
            // another, and any other process, the main one included, keeps the default directory.
            val processName = getProcessName()
            UtilLog.d("Application", "-----initX5Web processName " + processName)
            if (processName.contains("player")) {
                WebView.setDataDirectorySuffix("player")
            } else if (processName.contains("xmccengine")) {
                WebView.setDataDirectorySuffix("xmccengine")
            }
        }
    }

    private fun initSentry() {
        val sentryDsn: CharSequence? = Store.Config.sentryDsn
        // A null or blank configured DSN falls back to the fixed default DSN.
        val dsUrl = if (sentryDsn.isNullOrBlank()) {
            "https://SENTRY_PUBLIC_KEY@o0.ingest.sentry.io/0"
        } else {
            Store.Config.sentryDsn
        }
        // The user email is passed as an empty string when no login email is stored.
        UtilSentry.initSentry(
            this,
            UtilDevice.getAppVersionInfo(100, "1.0.0", "release", false),
            null,
            Store.Login.email ?: "",
            dsUrl ?: "https://SENTRY_PUBLIC_KEY@o0.ingest.sentry.io/0",
            "release"
        )
    }

    private fun initHttpClient() {
        val info = EnvProvider.getInstance(this).provideWebServiceEnv()
        // The timeouts are in milliseconds, so 10000 is 10 seconds per connect, read or write. The
        // response cache is capped at 5 MiB in cacheDir.
        val builder = OkHttpClient.Builder()
            .cache(Cache(cacheDir, 5 * 1024 * 1024L))
            .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
            .connectTimeout(10000L, TimeUnit.MILLISECONDS)
            .readTimeout(10000L, TimeUnit.MILLISECONDS)
            .writeTimeout(10000L, TimeUnit.MILLISECONDS)
        // Added as an application interceptor, so it runs once per call with CommonParamsProvider
        // supplying the common params; NetworkInterceptor below runs for each network request and
        // is skipped for responses served from the cache.
        val commonInterceptor = CommonInterceptor()
        commonInterceptor.setParamsProvider(CommonParamsProvider())
        val client = builder
            .addNetworkInterceptor(NetworkInterceptor())
            .addInterceptor(commonInterceptor)
            .build()

        // Registers the client with the web service env; every HttpClient.getInstance() call in
        // initServices depends on this having run.
        HttpClient.init(client, info)
    }

    private fun initServices() {
        // Initialized first because every service built below takes WebContext.getInstance().
        WebContext.init(this)
        val accountService = AccountServiceImpl(
            this,
            HttpClient.getInstance(),
            WebContext.getInstance()
        )
        val userRepository = UserServiceImpl(
            WebContext.getInstance(),
            UserDataSources.create(),
            HttpClient.getInstance()
        )
        val sessionService =
            SessionServiceImpl(
                WebContext.getInstance(),
                HttpClient.getInstance()
            )
        val deviceRepository = DeviceRepositoryImpl(
            WebContext.getInstance(),
            HttpClient.getInstance()
        )

        val requestRepository = RequestRepositoryImpl(
            HttpClient.getInstance().webServiceEnv, NoOpDomainCallback()
        )

        val httpService = HttpServiceAdapter(HttpClient.getInstance())
        // Built after userRepository, which it takes as a dependency.
        val deviceService = DeviceServiceImpl(
            this,
            userRepository
        )
        // From here on ServiceManager.getInstance() and the serviceManager property return these
        // services; initKidSdk and the main-process steps read the account service through it.
        ServiceManager.init(
            accountService,
            userRepository,
            sessionService,
            deviceRepository,
            httpService,
            deviceService,
            requestRepository
        )
    }

    private fun initXmLog() {
        val accountService = serviceManager.accountService
        // With no current account the log uploader is given user id 0.
        val userId = accountService.currentAccount?.id ?: 0L
        val okHttpClient = OkHttpClientProvider.newBuilder().build()
        val logService = AppLogUploader(this, okHttpClient, userId)

        XmLogger.init(
            this, XmLogConfig.Builder()
                .setSyncEnable(true)
                .setWritFileEnable(true)
                .setEncryptEnable(false)
                .setAppVersion("1.0.0")
                .setUploadHandler(LogUploadHandler(this, logService))
                .build()
        )

        // Debug builds keep the uploader's default threshold; all other builds set it to 100.
        if (!BuildFlags.isDebug()) {
            LogUploadHandler.setThreshold(100)
        }

        if (shouldUploadLog()) {
            LogUploadHandler.setForceUpload(true)
        }
    }

    private fun shouldUploadLog(): Boolean {
        return false
    }

    private fun initXmTrace() {
        // Maps the environment to the trace server type: 1 gives 2, 2 gives 1, any other value
        // gives 3, which differs from the DNS mapping for 1 and 2.
        val serverType = when (BuildFlags.getEnvironment()) {
            1 -> 2
            2 -> 1
            else -> 3
        }

        val isDebug = ConstantsOpenSdk.isDebug
        UtilLog.d("Application", "-----serverType " + serverType)

        val logService = TraceUploadHandlerImpl(
            this, serviceManager.accountService, OkHttpClientProvider.newBuilder().build()
        )
        val builder: TraceConfig = TraceConfig.Builder(this, logService)
            .setDeviceId(DeviceTypeHelper.getDeviceId(this)).setAppId("3333").setDebug(isDebug)
            .setChannel(DeviceTypeHelper.getChannelName(this)).setAppType(1).setServerType(serverType).build()
        // TraceManager is configured here and started only after XMPointTraceApi.getInstance has
        // run.
        TraceManager.getInstance().init(this, builder)

        XMPointTraceApi.getInstance(this)
        TraceManager.getInstance().start()
    }

    private fun initKidSdk() {
        // Relies on ServiceManager.init from initServices, since serviceManager reads that
        // singleton on each access.
        KidSdk.init(this, serviceManager, EnvProvider.getInstance(this).provideWebServiceEnv())
    }

    private fun initLoginService() {
        val accountService = ServiceManager.getInstance().accountService
        // Created before LoginService.init so the delegate's get and post have a handler to
        // forward to; while loginHandler is null they return null.
        loginHandler = LoginHandler(accountService, this)

        LoginService.getInstance().init(this,
            object : LoginRequestDelegate {
                override fun getContext(): Context {
                    return this@MainApplication
                }

                @Throws(LoginException::class)
                override fun get(extra: String, params: Map<String, String>?): String? {
                    return loginHandler?.get(extra, params)
                }

                @Throws(LoginException::class)
                override fun post(extra: String, params: Map<String, String>?): String? {
                    return loginHandler?.post(extra, params)
                }

            })
    }

    /**
     * Not cached: each access calls ServiceManager.getInstance().
     */
    val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    fun getConnectionLiveData(): ConnectionLiveData? {
        return connectionLiveData
    }

    @Synchronized
    fun logout(isBack: Boolean) {
        // Foreground means the process lifecycle is at least STARTED, so some activity is visible.
        val isForeground = ProcessLifecycleOwner.get().lifecycle
            .currentState.isAtLeast(Lifecycle.State.STARTED)

        // Without isBack a background app is left alone. For example, isBack false in the
        // background returns here, isBack false in the foreground with no user info does nothing
        // below, and isBack true always schedules the restart.
        if (!isBack && !isForeground)
            return

        // Only prints the caller's stack to the log; nothing is thrown.
        RuntimeException("---logout").printStackTrace()
        if (isBack || StoreManager.userInfo().value != null) {
            UtilLog.d("Application", "-----logout 111")

            // Posted to the main looper 100 ms later, so the store and activity work run on the
            // main thread whatever thread called logout; the steps run in order: restart signal,
            // fresh StoreViewModel, cleared login data, then the login screen.
            Handler(Looper.getMainLooper()).postDelayed({
                StoreManager.reStartSignal().value = "reStart"
                StoreManager.init(StoreViewModel(instance))
                Store.Login.cleanAll()
                MainActivity.openLogin(this, true)
            }, 100)

        }
    }

    fun getLoginHandler(): LoginHandler? {
        return loginHandler
    }

    //初始化一键登录
    private fun initQuickLogin(): Boolean {
        //quick login 初始化
        val resourceName = "QUICK_LOGIN_APP_ID"
        val info: MutableMap<String, String> = HashMap()
        info["appId"] = resourceName
        // Success or failure arrives later through QuickLoginCallback, which sets quickLoginReady;
        // the true returned below does not depend on it.
        QuickLoginManager.init(this, info, QuickLoginCallback())
        return true
    }

    fun getChannel(): String {
        // A non-empty cached value is returned at once; a null or empty one triggers a fresh read.
        val channel = channel
        if (!channel.isNullOrEmpty()) {
            return channel
        }

        var result = "default-dev"
        try {
            // The raw value is cached first and then replaced by its UTF-8 URL encoding, e.g. "a
            // b" becomes "a+b". If reading throws or yields null, "default-dev" is returned and
            // nothing is cached, so the next call reads again.
            this.channel = WalleChannelReader.getChannel(this)
            val readChannel = this.channel
            if (readChannel != null) {
                val encoded = URLEncoder.encode(readChannel, "UTF-8")
                this.channel = encoded
                result = encoded
            }
        } catch (e: Exception) {
            // channel not readable: fall back to the default
        }
        return result
    }
}
