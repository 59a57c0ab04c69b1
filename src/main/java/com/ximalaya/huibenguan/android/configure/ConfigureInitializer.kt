/*
 * Sets up the configure center at startup. It picks an environment id from the app state and
 * switches the center to it. It then initialises the center with a signature factory built on the
 * shared web client, registers a callback that logs each configure update, and requests the
 * AppVersion and SDKControl groups.
 */
package com.ximalaya.huibenguan.android.configure

import android.content.Context
import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.huibenguan.android.signature.CreateSignatureFactory
import com.ximalaya.huibenguan.android.tool.StateUtils
import com.ximalaya.ting.android.configurecenter.ConfigureCenterImpl
import com.ximalaya.ting.android.configurecenter.base.ICreateSignature
import com.ximalaya.ting.kid.data.web.internal.http.WebClient

object ConfigureInitializer {
    private fun logConfigureRegistered(updated: Boolean) {
        UtilLog.d(TAG, "-----registerConfigure $updated")
    }

    fun init(context: Context) {
        val state = StateUtils.getState()
        // Maps the app state to the configure center's environment id
        val env = if (state != 0) {
            if (state != 1) {
                if (state == 2) 6 else 4
            } else {
                1
            }
        } else {
            4
        }

        val signatureFactory: ICreateSignature = CreateSignatureFactory(
            context, WebClient.getInstance()
        )
        val configureCenterImpl = ConfigureCenterImpl.getInstance()
        // The environment is set before init and before any update request is issued, so every
        // later call runs after the switch.
        configureCenterImpl.switchEnvironment(context, env)
        ConfigureCenterImpl.getInstance().init(context, signatureFactory)
        ConfigureCenterImpl.getInstance().registerConfigureCallback { updated: Boolean ->
            logConfigureRegistered(updated)
        }
        try {
            ConfigureCenterImpl.getInstance().update(context, "AppVersion")
            ConfigureCenterImpl.getInstance().update(context, "SDKControl")
        } catch (exception: Exception) {
        }
    }

    private const val TAG = "Application"
}
