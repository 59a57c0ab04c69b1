/*
 * Sends the result of a JavaScript share task to a Cocos bridge callback. After the base
 * post-execute step, a one-shot broadcast receiver waits for the share action. It turns the extras
 * into a code and message, wraps them with the request's callback data in a NativeResponse, and
 * passes that to the bridge's static callback method by reflection. invokeCallback relies on
 * receiving the NativeResponse built by obtainCallbackResponse.
 */
package com.ximalaya.huibenguan.android.share

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import com.albera.xmdisney.module.XMCocosBridgeActivity
import com.albera.xmdisney.module.model.NativeResponse
import org.json.JSONObject

class CocosShareTask(val mActivity: Activity, private val mCallback: String) : ShareJsTask(mActivity) {

    override fun obtainCallbackResponse(code: Int, msg: String, data: JSONObject): Any {
        // Each top-level JSON key is copied into a map with its value, so the response carries a
        // plain map instead of a JSONObject.
        return NativeResponse(code, msg, data.keys().asSequence().associateWith { data.get(it) })
    }

    override fun invokeCallback(response: Any) {
        // With no callback name there is nothing to call, so the response is dropped.
        if (TextUtils.isEmpty(mCallback)) {
            return
        }
        try {
            // The method is found by name and parameter types and invoked with a null receiver, so
            // it must be static; any lookup or call failure is only printed.
            val method = XMCocosBridgeActivity::class.java.getDeclaredMethod(
                "runJsCallbackSafety",
                String::class.java,
                NativeResponse::class.java
            )
            method.setAccessible(true)
            // A response that is not a NativeResponse fails this cast and ends in the catch block.
            method.invoke(null, mCallback, response as NativeResponse<*>)
        } catch (e: Exception) {
            (e as java.lang.Throwable).printStackTrace()
        }
    }

    override fun onPostExecute(shareRequest: ShareRequest) {
        super.onPostExecute(shareRequest)
        val action = "com.ximalaya.ting.kid.cocos.share"
        val intentFilter = IntentFilter(action)
        mActivity.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (action == intent.action) {
                    // The receiver unregisters on the first matching broadcast, so each share
                    // delivers one result.
                    mActivity.unregisterReceiver(this)
                    val bundle = intent.extras
                    val resp = if (bundle == null) {
                        val jsRequest = getJsCallbackRequest(shareRequest)
                        obtainCallbackResponse(-1, "empty bundle", jsRequest)
                    } else {
                        val isSuccess = bundle.getBoolean("success")
                        val msg= bundle.getString("result") ?: ""
                        val errorCode = bundle.getInt("code")
                        if (isSuccess) {
                            // 没有错误码的情况下 给个 0
                            val jsRequest = getJsCallbackRequest(shareRequest)
                            obtainCallbackResponse(0, "", jsRequest)
                        } else { // 有 errorCode 的时候直接带上
                            // getInt gives 0 when the code is missing. Example: a failure with
                            // code 0 or no code becomes -1, and code 3 is passed on as 3.
                            val resultCode = if (errorCode != 0) errorCode else -1
                            val jsRequest = getJsCallbackRequest(shareRequest)
                            obtainCallbackResponse(resultCode, msg, jsRequest)
                        }
                    }
                    invokeCallback(resp)
                }
            }
        }, intentFilter)
    }

    fun allowShareDescAd(): Boolean {
        return false
    }
}
