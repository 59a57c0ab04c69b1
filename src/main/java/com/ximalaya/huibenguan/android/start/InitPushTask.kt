/*
 * Sets up push messaging when run as a Runnable. The first step builds a PushConfig from package,
 * device and session data and gives it to the XmPushManager singleton, together with a request
 * header provider and a handler factory. The second step binds the app when no user is logged in
 * and registers with the push service unless it is already registered. This order puts the config,
 * headers and listener in place before register is called.
 */
package com.ximalaya.huibenguan.android.start

import android.content.Context
import com.ximalaya.huibenguan.android.push2.PushConfig
import com.ximalaya.huibenguan.android.schema.ServiceGenerator
import com.ximalaya.huibenguan.android.tool.AppFlags
import com.ximalaya.huibenguan.android.tool.DeviceUtils
import com.ximalaya.huibenguan.android.tool.StateUtils
import com.ximalaya.ting.android.xmpushservice.PushMessageHandler
import com.ximalaya.ting.android.xmpushservice.RequestHeaderProvider
import com.ximalaya.ting.android.xmpushservice.XmPushManager
import com.ximalaya.ting.android.xmutil.BaseDeviceUtil
import com.ximalaya.ting.kid.data.web.UserSession
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Request

class InitPushTask(private val context: Context) : Runnable {

    override fun run() {
        registerPush()
        refreshPushBinding()
    }

    private fun registerPush() {
        val session = UserSession.getInstance()
        val config = PushConfig.Builder()
            .setCategory(context.packageName)
            .setRegId("1.5.4")
            .setTopic(DeviceUtils.getManufacturer())
            .setChannel(DeviceUtils.getUuid(context))
            .setAlias(DeviceUtils.getChannel(context))
            .setNotifyEnabled(AppFlags.isNotificationEnabled(context))
            .apply {
                // Only a logged-in session supplies the account id; otherwise no message id is
                // set.
                if (session.isLoggedIn) {
                    val account = session.account
                    setMessageId(account?.id)
                }
                // State zero maps to mode 2, state two to mode 3, and every other state to mode 1.
                if (StateUtils.isStateZero()) {
                    setMode(2)
                } else if (StateUtils.isStateTwo()) {
                    setMode(3)
                } else {
                    setMode(1)
                }
            }
            .build()
        XmPushManager.getInstance().setConfig(config, object : RequestHeaderProvider {

            // A new map is built on every call, so the headers follow the current login state
            // rather than the state at setup time.
            override fun getHeaders(): MutableMap<String, String> {
                val headers = ConcurrentHashMap<String, String>()
                val channel = DeviceUtils.getChannel(context)
                // A null or blank channel is left out rather than sent empty.
                if (channel.isNullOrBlank().not()) {
                    headers["channel"] = channel
                }
                if (session.isLoggedIn) {
                    val account = session.account
                    val uid = account?.id
                    val token = account?.basicInfo?.token
                    // A logged-in session without an account or token still sends uid and token,
                    // as empty strings.
                    headers["uid"] = uid?.toString() ?: ""
                    headers["token"] = token ?: ""
                }
                headers["device"] = "android"
                val deviceId = BaseDeviceUtil.getAndroidId(context)
                headers["deviceId"] = deviceId
                headers["version"] = "1.5.4"
                val impl = context.packageName
                headers["impl"] = impl
                return headers
            }

            override fun applyHeaders(
                builder: Request.Builder,
                url: String?
            ): Request.Builder {
                // Returns the builder unchanged, so this hook adds nothing to the request.
                return builder
            }
        })
        // The listener acts as a factory: each call creates a new handler.
        XmPushManager.getInstance().setListener { createPushService() }
        XmPushManager.getInstance().registerVivoReceiver(context)
    }

    private fun refreshPushBinding() {
        // Binding is requested only when no user is logged in.
        if (UserSession.getInstance().isLoggedIn.not()) {
            XmPushManager.getInstance().bindAppAsync(context)
        }
        // When the manager reports that it is already registered, the task stops here, so running
        // it again does not register a second time.
        if (XmPushManager.getInstance().isRegistered) {
            return
        }
        /*
         * 获取push接口用的okhttp
         *
         * @see ServiceGenerator.getClientBuilder()
         */
        XmPushManager.getInstance().register(context, ServiceGenerator.getClientBuilder().build(), false)
    }

    companion object {

        /**
         * Uses the full name because the imported PushMessageHandler is the library type, and this
         * returns the app's own handler class.
         */
        private fun createPushService(): PushMessageHandler {
            return com.ximalaya.huibenguan.android.push.PushMessageHandler()
        }
    }
}
