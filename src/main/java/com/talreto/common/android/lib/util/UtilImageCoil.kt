/*
 * Keeps one Coil ImageLoader, taken in init, and uses it to enqueue image requests into an
 * ImageView. init must run before imageLoader or load is used, or the getter throws. load picks a
 * single data source from its nullable arguments. It then applies the optional crossfade,
 * placeholder, lifecycle, square size and rounded corners before enqueueing.
 */
package com.talreto.common.android.lib.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import coil.Coil
import coil.ImageLoader
import coil.request.Disposable
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation
import java.io.File

object UtilImageCoil {

    private lateinit var imageLoaderInstance: ImageLoader

    fun init(context: Context) {
        imageLoaderInstance = Coil.imageLoader(context) // 初始化 ImageLoader
    }

    /**
     * Checks isInitialized so the error names init instead of giving the plain lateinit failure.
     */
    val imageLoader: ImageLoader
        get() = if (this::imageLoaderInstance.isInitialized) {
            imageLoaderInstance
        } else {
            throw UninitializedPropertyAccessException("Must call UtilImageCoil.init(context) first!")
        }
    fun load(
        target: ImageView,
        url: String? = null,
        uri: Uri? = null,
        bitmap: Bitmap? = null,
        resId: Int? = null,
        drawable: Drawable? = null,
        file: File? = null,
        crossfade: Boolean = false,
        lifecycle: Lifecycle? = null,
        placeholderResId: Int? = null,
        sizePx: Int? = null,
        radius: Float? = null
    ): Disposable {
        // 优先级判断：url > uri > bitmap > resId > drawable > file
        val imgData = url ?: uri ?: bitmap ?: resId ?: drawable ?: file

        val context = target.context

        // The elvis chain takes the first non-null source: passing both url and file loads url,
        // and with every source null the request gets null data.
        val request = ImageRequest.Builder(context)
            .data(imgData)
            .target(target)
            .apply {
                crossfade(crossfade)
                placeholderResId?.let { placeholder(it) }
                lifecycle?.let { this.lifecycle(it) }
                // One value sets both sides, so 200 requests a 200×200 image.
                sizePx?.let {
                    size(it, it)
                }
                radius?.let {
                    transformations(RoundedCornersTransformation(it))
                }
            }
            .build()

        // The returned Disposable lets the caller cancel or check the request.
        return imageLoader.enqueue(request)
    }
}
