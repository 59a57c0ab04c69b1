/*
 * Routes an action URL to a screen. http and https links open in the in-app web container,
 * qimiaohuiben URLs are dispatched by path to SchemaActions, and any other scheme goes to
 * SchemaController2. The Boolean result tells the caller whether the action was taken over: most
 * routes return true, while unknown paths, the photo and share paths, and the lock-dialog path
 * return false. Route arguments come from query parameters such as url, tel, path and userName.
 */
package com.ximalaya.huibenguan.android.schema

import android.app.Activity
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.ximalaya.huibenguan.android.childrenlock.ChildrenLockDialogFragment
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.Locale

class SchemaController {

    /**
     * @param replaced 拦截标记位
     * @param context 上下文
     * @param action 路由Url
     *
     */
    fun handleAction(replaced: Boolean, context: Activity, action: String): Boolean {
        // When replaced is set, the action counts as handled and nothing is parsed or opened.
        if (replaced) {
            return true
        }
        // A blank action is also reported as handled, so it never reaches SchemaController2.
        if (action.isBlank()) {
            return true
        }
        val uri = Uri.parse(action)
        // A missing scheme becomes "", which matches neither named branch and falls to
        // SchemaController2.
        val protocol = uri.scheme?.trim() ?: ""
        when {
            "http".equals(protocol, ignoreCase = true) || "https".equals(
                protocol,
                ignoreCase = true
            ) -> return openContainerUrl(context, action)

            "qimiaohuiben".equals(protocol, ignoreCase = true) -> {
                val schemePath = uri.path
                if (schemePath.isNullOrBlank()) return false
                return dispatchPath(schemePath, uri, context)
            }

            else -> return SchemaController2.handleScheme(context, action)
        }
    }

    fun isAppSchemeUrl(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        return try {
            // Decoding first lets percent-encoded links match; for example
            // "qimiaohuiben%3A%2F%2Fhome" decodes to text containing the scheme. The match is a
            // case-insensitive substring anywhere in the URL. Malformed escapes throw, which
            // yields false.
            val decoded = URLDecoder.decode(url, StandardCharsets.UTF_8.name())
            decoded.lowercase(Locale.getDefault()).contains(APP_SCHEME)
        } catch (_: Exception) {
            false
        }
    }

    fun dispatchPath(
        path: String,
        uri: Uri,
        context: Activity,
        originalUrl: String? = ""
    ): Boolean {
        // A path must match exactly, including the leading slash and its case. Anything else
        // returns false.
        return when (path) {
            "/web_logout" -> logout(context)

            "/system_web_browser" -> openSystemBrowser(uri)

            "/openApp" -> openApp(context)

            "/childInfo" -> openChildInfo(context)

            "/open_appmarket" -> openAppMarket()

            "/web_photo", "/web_share" -> false

            "/H5_Page_Encode", "/web" -> openWebPage(uri, context)

            "/home" -> openHome(context)

            "/parentsCenter" -> {
                // 带closeChildLock直接打开家长中心,不弹出弹窗
                if (uri.getQueryParameter("closeChildLock") == "1") {
                    launchParentCenter(context)
                    return true
                }
                // 弹窗验证
                if (context is FragmentActivity) {
                    // The parent center opens only from onUnLock, after the dialog is passed. This
                    // branch returns false whether it showed the dialog or launched directly,
                    // unlike the closeChildLock path, which returns true.
                    val dialog =
                        ChildrenLockDialogFragment.newInstance(object : ChildrenLockDialogFragment.OnUnlockListener {
                            override fun onUnLock() {
                                launchParentCenter(context)
                            }
                        })
                    val manager = context.supportFragmentManager
                    // "childrenLock" is the tag that identifies this dialog in the
                    // FragmentManager.
                    dialog.show(manager, "childrenLock")
                } else {
                    launchParentCenter(context)
                }
                false
            }

            "/cocos", "/great_eng" -> openNativeUri(context, uri)

            "/system_dial" -> openDialer(context, uri)

            "/open_wechat" -> openWechat(context)

            "/open_wechatmini" -> openWechatMini(uri)

            "/system_setting" -> openSystemSettings(context)

            else -> false
        }
    }

    private fun openNativeUri(activity: Activity, uri: Uri): Boolean {
        val actions = SchemaActions()
        actions.openDeepLink(activity, uri)
        return true
    }

    private fun openContainerUrl(activity: Activity, path: String): Boolean {
        val actions = SchemaActions()
        actions.openContainerAction(activity, path)
        return true
    }

    private fun openWebPage(uri: Uri, activity: Activity): Boolean {
        // queryParam turns a blank url into null, so an empty url reports not handled.
        val url = queryParam(uri, "url")
        if (url.isNullOrBlank()) return false
        return openContainerUrl(activity, url)
    }

    private fun openSystemBrowser(uri: Uri): Boolean {
        // Unlike queryParam, a blank url is still passed on here. Only a missing parameter returns
        // false.
        val url = uri.getQueryParameter("url") ?: return false
        val actions = SchemaActions()
        actions.openExternalWeb(url)
        return true
    }

    private fun openWechatMini(uri: Uri): Boolean {
        // Both values may be null; openPage chooses the no-argument call when path is absent.
        val path = queryParam(uri, "path")
        val userName = queryParam(uri, "userName")
        val actions = SchemaActions()
        actions.openPage(userName, path)
        return true
    }

    private fun openChildInfo(activity: Activity): Boolean {
        val actions = SchemaActions()
        actions.openUserInfo(activity)
        return true
    }

    private fun launchParentCenter(activity: Activity): Boolean {
        val actions = SchemaActions()
        actions.openParentCenter(activity)
        return true
    }

    private fun openWechat(activity: Activity): Boolean {
        val actions = SchemaActions()
        actions.openWechat(activity)
        return true
    }

    private fun openSystemSettings(activity: Activity): Boolean {
        val actions = SchemaActions()
        actions.openSystemSettings(activity)
        return true
    }

    private fun openDialer(activity: Activity, uri: Uri): Boolean {
        // A missing or blank tel still opens the dialer with an empty number and returns true.
        val phone = queryParam(uri, "tel")
        val actions = SchemaActions()
        actions.openDialer(activity, phone ?: "")
        return true
    }

    private fun openHome(activity: Activity): Boolean {
        val actions = SchemaActions()
        actions.openHome(activity)
        return true
    }

    private fun openApp(activity: Activity): Boolean {
        val actions = SchemaActions()
        actions.openMain(activity)
        return true
    }

    private fun openAppMarket(): Boolean {
        val actions = SchemaActions()
        actions.openAppMarket()
        return true
    }

    private fun logout(activity: Activity): Boolean {
        val actions = SchemaActions()
        actions.logout(activity)
        return true
    }

    private fun queryParam(uri: Uri, name: String): String? {
        return try {
            val value = uri.getQueryParameter(name)
            // Blank values count as absent, so callers only need a null check.
            if (value.isNullOrBlank()) null
            else value
        } catch (e: UnsupportedEncodingException) {
            (e as java.lang.Throwable).printStackTrace()
            null
        }
    }

    companion object {
        /**
         * isAppSchemeUrl compares this against lowercased text, so it has to stay lowercase to
         * match.
         */
        private const val APP_SCHEME = "qimiaohuiben"
    }
}
