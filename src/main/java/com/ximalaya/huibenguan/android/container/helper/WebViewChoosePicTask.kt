/*
 * Lets a web page pick a picture from the album or camera and receive it back in JavaScript as a
 * Base64 string. execute parses the page's request into a WebChoosePicBean, then opens the camera
 * or album helper on the UI thread. Each helper is added as an observer of the activity lifecycle
 * before launch. Both paths end in startCropWithUri, which passes the image and the requested
 * width and height to CompressImageHelper. Its callback reads the output file on a background
 * dispatcher, posts the Base64 text to the WebView, and dismisses the loading indicator on the
 * main thread.
 */
package com.ximalaya.huibenguan.android.container.helper

import android.net.Uri
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.talreto.common.android.lib.util.UtilLog
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.tencent.smtt.sdk.WebView
import com.ximalaya.huibenguan.android.base.BaseActivity
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URI
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Desc: 选图
 **/
class WebViewChoosePicTask(
    private val activity: FragmentActivity,
    private val model: String,
    private val callBack: String,
    private val webView: WebView
) {

    fun execute() {
        val bean = parseChoosePicBean(model)
        // Any type other than "2" opens the album, including the default "1" that is kept when
        // parsing fails.
        if (bean.type == "2") {
            takePicWithCamera(bean)
        } else {
            selectPicFromAlbum(bean)
        }
    }

    /**
     * 从相册选图
     */
    private fun selectPicFromAlbum(choosePicBean: WebChoosePicBean) {
        activity.runOnUiThread {
            openSelectPicker(activity, choosePicBean)
        }
    }

    private fun openSelectPicker(activity: FragmentActivity, choosePicBean: WebChoosePicBean) {
        val inv = SelectPicHelper(activity) { uri, fileName ->
            startCropWithUri(uri, fileName, choosePicBean)
        }
        activity.lifecycle.addObserver(inv)
        inv.launch()
    }

    /**
     * 拍照并裁剪图片
     */
    private fun takePicWithCamera(choosePicBean: WebChoosePicBean) {
        activity.runOnUiThread {
            openCamera(activity, choosePicBean)
        }
    }

    private fun openCamera(activity: FragmentActivity, choosePicBean: WebChoosePicBean) {
        // 从相机选图
        val inv = TakePicWithCameraHelper(activity) { uri, fileName ->
            startCropWithUri(uri, fileName, choosePicBean)
        }
        activity.lifecycle.addObserver(inv)
        inv.launch()
    }

    private fun startCropWithUri(
        imageUri: Uri,
        imageName: String,
        choosePicBean: WebChoosePicBean
    ) {
        UtilLog.d(TAG, "-----startCrop uri $imageUri")
        (activity as? BaseActivity)?.setFullScreen()
        val cropHelper =
            CompressImageHelper(
                activity,
                imageUri,
                choosePicBean.width,
                choosePicBean.height,
                imageName
            ) { uri, code ->
                if (code == "0") {
                    // Reading and encoding the file run on Dispatchers.Default, away from the main
                    // thread, and only dismissLoading switches back to Main. Any code other than
                    // "0" only dismisses loading, and the page callback is not called.
                    activity.lifecycleScope.launch(Dispatchers.Default) {
                        val content = readFileBase64(uri)
                        postResult(content)
                        withContext(Dispatchers.Main) {
                            (activity as? BaseActivity)?.dismissLoading()
                        }
                    }
                } else {
                    (activity as? BaseActivity)?.dismissLoading()
                }
            }
        activity.lifecycle.addObserver(cropHelper)
        cropHelper.launch()
    }

    /**
     * Starts from type "1" and 640x640. An exception anywhere, such as a malformed escape, bad
     * JSON or a missing "width" key, is caught, and only values assigned before it survive. For
     * example, a valid width followed by a failing height leaves the new width with height 640.
     */
    private fun parseChoosePicBean(model: String): WebChoosePicBean {
        var type = "1"
        var width = 640
        var height = 640
        try {
            // The whole model is URL-decoded once here, and getQueryParam decodes each value a
            // second time.
            val queryParameter =
                Uri.parse(URLDecoder.decode(model, StandardCharsets.UTF_8.name()))

            type = getQueryParam(queryParameter, "type") ?: type

            // drop 形如 {"width":"16","height":"9"}
            val param = getQueryParam(queryParameter, "drop") ?: ""
            if (!param.isNullOrBlank()) {
                val json = JsonParser.parseString(param).asJsonObject
                // With drop {"width":"16","height":"9"}, asInt converts the string values, giving
                // 16 and 9.
                width = json.get("width").asInt
                height = json.get("height").asInt
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return WebChoosePicBean(type, width, height)
    }


    /**
     * Returns null for a missing or blank value. Other decoding exceptions propagate to the catch
     * in parseChoosePicBean.
     */
    private fun getQueryParam(uri: Uri, key: String): String? {
        try {
            val encodedString = uri.getQueryParameter(key)
            if (!encodedString.isNullOrBlank()) {
                return URLDecoder.decode(encodedString, "utf-8")
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The Uri must convert to a java.net.URI that File accepts, such as a file: URI. The buffer is
     * sized by available() and filled with a single read. Any exception yields null.
     */
    private fun readFileBase64(uri: Uri): String? {
        var input: FileInputStream? = null
        var data: ByteArray? = null
        val file = File(URI(uri.toString()))
        var result: String? = null
        try {
            input = FileInputStream(file)
            val buffer = ByteArray(input.available())
            input.read(buffer)
            data = buffer
            result = Base64.encodeToString(data, Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                input?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return result
    }


    private fun postResult(fileBase: String?) {
        // A blank callback name means the result is dropped and nothing is sent to the page.
        if (callBack.isBlank()) {
            return
        }
        // postResult runs on a Default dispatcher thread, so post queues loadUrl onto the
        // WebView's own thread.
        webView.post {
            callJsCallback(fileBase)
        }
    }


    private fun callJsCallback(jsonData: String?) {
        // A null jsonData becomes the text 'null' in the script. For example, callBack "a.b"
        // produces window.nativeCallBack["a"]["b"]('...').
        val url = "javascript:window.nativeCallBack" +
                jsCallbackTarget(callBack) + "('" + jsonData + "')"

        webView.loadUrl(url)
    }

    private fun jsCallbackTarget(name: String): String =
        name.split('.').joinToString("") {
            "[" + JsonPrimitive(it).toString().replace("%", "\\u0025") + "]"
        }

    /**
     * A type of "2" selects the camera, and any other value selects the album. width and height
     * are passed to CompressImageHelper.
     */
    data class WebChoosePicBean(
        val type: String, val width: Int, val height: Int
    )


    companion object {
        private const val TAG = "WebViewChoosePicTask"
    }
}
