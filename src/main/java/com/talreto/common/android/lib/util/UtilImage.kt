/*
 * Collects Glide loading helpers for ImageView, bitmap file and Base64 conversions, MediaStore
 * saving, and builders for state drawables and colour lists. Most load helpers build a
 * RequestOptions with a placeholder and an error resource, then apply it to a Glide request into
 * the view. CustomGlideUrl keys Glide's cache by the URL up to "?Expires", so loadImage and
 * getGlideBitmap reuse cached images when only that query part changes. The only stored state is
 * SIZE, read from resources when the object is first used.
 */
package com.talreto.common.android.lib.util

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.SpannableString
import android.util.Base64
import android.util.StateSet
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.talreto.common.android.lib.R

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.ColorFilterTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

private const val TAG = "UtilImage"

object UtilImage {
    /**
     * Resolved once, on the first access to UtilImage, from the size_200 dimension.
     */
    val SIZE: Int = UtilResource.getDimensionPixelSize(R.dimen.size_200)//图片显示大小
    /**
     * Glide still downloads the full url; only the cache key is shortened.
     */
    class CustomGlideUrl(val url: String):GlideUrl(url){
        // 去掉 ?Expires 之后的部分作为缓存 key
        override fun getCacheKey(): String {
            // For "a.jpg?Expires=1" the key is "a.jpg". With no "?Expires", indexOf gives -1,
            // which becomes 0, so the prefix is empty and the full url is the key. The same
            // happens when the url starts with "?Expires".
            val cutUrlIndex =url.indexOf("?Expires")
            var trueUrl = ""
            val realIndex = Math.max(0,cutUrlIndex)
            trueUrl = this.url.substring(0,realIndex)
            return if (trueUrl.isNotEmpty()){
                trueUrl
            }else{
                url
            }
        }
    }

    /**
     * 圆角
     */
    fun loadImageRound(
        imageView: ImageView,
        url: String? = null,
        errorResId: Int,
        roundingRadius: Int,
        isCircleCrop: Boolean = true,
        placeholder: Drawable = ColorDrawable(Color.WHITE),
    ) {
        // When isCircleCrop is true, CenterCrop runs first so the image fills the view's bounds
        // before the corners are cut. When false, the corners are cut on the bitmap as loaded.
        val transformation: Transformation<Bitmap> = if (isCircleCrop) {
            MultiTransformation(
                CenterCrop(),
                RoundedCornersTransformation(
                    roundingRadius,
                    0,
                    RoundedCornersTransformation.CornerType.ALL
                )
            )
        } else {
            RoundedCornersTransformation(
                roundingRadius,
                0,
                RoundedCornersTransformation.CornerType.ALL
            )
        }


        // this. makes the call resolve to the RequestOptions method and not to the placeholder
        // parameter of the same name.
        RequestOptions().apply {
            transform(transformation)
            this.placeholder(placeholder)
            error(errorResId)
        }.run {
            // A null or blank url loads errorResId itself as the image, so the error drawable also
            // goes through the rounding transformation.
            Glide.with(imageView.context)
                .load(if (url.isNullOrBlank()) errorResId else url)
                .apply(this)
                .into(imageView)
        }
    }

    /**
     * Here cornerRadius is passed as the colour argument of ColorFilterTransformation, and
     * textMarker is drawn by TextMarkTransformation.
     */
    fun loadImageWithRoundMask(
        imageView: ImageView,
        url: String?,
        errorResId: Int,
        roundingRadius: Int,
        cornerRadius: Int,
        textMarker: SpannableString?,
        placeholder: Int? = null,
        placeholderRes: Int = errorResId,
    ) {
        // MultiTransformation applies these in order: crop, round, tint. The text mark is drawn
        // last, so the tint does not cover it.
        val transformation = MultiTransformation(
            CenterCrop(),
            RoundedCornersTransformation(
                roundingRadius,
                0,
                RoundedCornersTransformation.CornerType.ALL
            ),
            ColorFilterTransformation(cornerRadius),
            TextMarkTransformation(textMarker)
        )
        RequestOptions().apply {
            transform(transformation)
            error(errorResId)
            // A colour placeholder wins when given; otherwise placeholderRes is used, which
            // defaults to errorResId.
            if (placeholder != null) {
                this.placeholder(ColorDrawable(placeholder))
            } else {
                this.placeholder(placeholderRes)
            }
        }.run {
            Glide.with(imageView.context)
                .load(if (url.isNullOrBlank()) errorResId else url)
                .apply(this)
                .into(imageView)
        }
    }

    /**
     * 加载圆形图片
     */
    fun loadImageCircle(
        imageView: ImageView,
        url: String?,
        errorResId: Int,
    ) {
        // Unlike the rounded loaders, a null or blank url is passed to Glide unchanged rather than
        // replaced by errorResId.
        RequestOptions().apply {
            circleCrop()
            this.placeholder(ColorDrawable(Color.WHITE))
            error(errorResId)
        }.run {
            val loadUrl = url
            Glide.with(imageView.context)
                .load(loadUrl)
                .apply(this)
                .into(imageView)
        }
    }

    /**
     * 加载图片
     * useCacheKey 是否可以使用子金钥缓存图片
     */
    fun loadImage(imageView: ImageView, url: String, errorResId: Int, placeholder: Int? = null, useCacheKey:Boolean = true) {
        // The white placeholder is set first and replaced by the resource placeholder when one is
        // given. useCacheKey = true wraps the url in CustomGlideUrl, so the cache key drops
        // "?Expires"; false keys on the full string.
        RequestOptions().apply {
            this.placeholder(ColorDrawable(Color.WHITE))
            error(errorResId)
        }.run {
            placeholder?.let {
                this.placeholder(it)
            }
            Glide.with(imageView.context)
                .load(if (useCacheKey) CustomGlideUrl(url) else url)
                .apply(this)
                .into(imageView)
        }
    }

    /**
     * Loads with no placeholder, error or transformation options.
     */
    fun loadImageRes(
        imageView: ImageView,
        resId: Int,
    ) {
        Glide.with(imageView.context)
            .load(resId)
            .into(imageView)
    }

    /*
      获取图片
       */
    fun getGlideBitmap(context: Context?, url: String?): File? {
        // target.get() blocks until the load ends. On the main thread Glide throws instead, and
        // the catch below turns that into null.
        if (context == null) {
            return null
        }
        if (url == null) {
            return null
        }
        // CustomGlideUrl lets a url that differs only after "?Expires" reuse Glide's cached image.
        val target = Glide.with(context)
            .asBitmap()
            .load(CustomGlideUrl(url))
            .submit()
        val bitmap = try {
            target.get()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return try {
            // The file name comes from url.hashCode(), so loading the same url again overwrites
            // the same file. It is written as JPEG at quality 100.
            val path =
                UtilFile.getCacheDirectoryNew(type = "face_rec") + "/" + url.hashCode() + ".jpg"
            UtilLog.d("sss", "-----bitmap $path")
            val fos = FileOutputStream(path)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
            // The request is cleared after writing and the bitmap must not be used again. If
            // writing throws, it is not cleared.
            Glide.with(context).clear(target)
            File(path)
        } catch (e: Exception) {
            e.printStackTrace()
            UtilLog.d("sss", "-----bitmap ${bitmap.height}")
            null
        }
    }


    /**
     * BlurTransformation(10, 3) blurs with radius 10 after downsampling by 3. A file is loaded
     * with the memory and disk caches skipped, so a file rewritten at the same path is read again
     * each time.
     */
    fun loadImageBlur(context: Context, imageView: ImageView, file: File? = null, placeholder: Int? = null) {
        val options = RequestOptions.bitmapTransform(BlurTransformation(10, 3))
        if (file != null) {
            Glide.with(context)
                .load(file)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(options)
                .into(imageView)
        } else {
            Glide.with(context)
                .load(placeholder)
                .apply(options)
                .into(imageView)
        }
    }

    /**
     * Same loading as loadImageBlur without the blur; a file again bypasses both Glide caches.
     */
    fun loadImage(context: Context, imageView: ImageView, file: File? = null, placeholder: Int? = null) {
        if (file != null) {
            Glide.with(context)
                .load(file)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView)
        } else {
            Glide.with(context)
                .load(placeholder)
                .into(imageView)
        }
    }

    /**
     * Glide requires clearMemory to be called on the main thread.
     */
    fun clearMemory(context: Context) {
        Glide.get(context.applicationContext).clearMemory()
    }

    /**
     * Glide requires clearDiskCache to be called on a background thread.
     */
    fun clearDiskCache(context: Context) {
        Glide.get(context.applicationContext).clearDiskCache()
    }


    /**
     * 按目标宽高计算 inSampleSize，最小为 1
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int? = null,
        reqHeight: Int? = null,
    ): Int {
        // Each ratio is rounded and the result is at least 1. For 4000x3000 with a 1000x1000
        // request, widthRatio = 4 and heightRatio = 3, giving 4. A ratio of 1.4 rounds to 1. With
        // no request size the result is 1.
        val originalWidth = options.outWidth.toFloat()
        val originalHeight = options.outHeight.toFloat()
        var inSampleSize = 1
        if (reqWidth != null && reqHeight != null) {
            val heightRatio = Math.round(originalHeight / reqHeight)
            val widthRatio = Math.round(originalWidth / reqWidth)
            inSampleSize = heightRatio.coerceAtLeast(widthRatio)
            inSampleSize = inSampleSize.coerceAtLeast(1)
        } else if (reqWidth != null) {
            inSampleSize = Math.round(originalWidth / reqWidth)
            inSampleSize = inSampleSize.coerceAtLeast(1)
        } else if (reqHeight != null) {
            inSampleSize = Math.round(originalHeight / reqHeight)
            inSampleSize = inSampleSize.coerceAtLeast(1)
        }
        return inSampleSize
    }

    /**
     * 按目标宽高采样加载压缩后的图片
     */
    fun getSmallBitmap(
        filePath: String,
        reqWidth: Int? = null,
        reqHeight: Int? = null,
    ): Bitmap? {

        // The first decode, with inJustDecodeBounds, only fills outWidth and outHeight without
        // allocating pixels. The second decodes downsampled. The decoder rounds inSampleSize down
        // to a power of two, so 3 acts as 2. An unreadable path yields null.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
        options.inJustDecodeBounds = false

        return BitmapFactory.decodeFile(filePath, options)
    }

    /**
     * The data URI prefix that bitmap2Base64 adds and base64ToBitmap strips.
     */
    private const val IMAGE_BASE64_PREFIX = "data:image/jpeg;base64,"

    // Bitmap 压缩为 JPEG 后转为带 data URI 前缀的 Base64 字符串
    fun bitmap2Base64(bitmap: Bitmap, quantity:Int = 80): String {
        // quantity is the JPEG quality from 0 to 100. Base64.DEFAULT inserts line breaks into the
        // encoded text.
        var result = IMAGE_BASE64_PREFIX
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quantity, byteArrayOutputStream)
        val byteArray = byteArrayOutputStream.toByteArray()
        UtilLog.d("UtilImage","压缩后的大小=${byteArray.size}")
        result += Base64.encodeToString(byteArray, Base64.DEFAULT)
        return result
    }

    /**
     * base64转为bitmap
     */
    fun base64ToBitmap(base64Data: String): Bitmap? {
        // Everything up to the first comma is dropped, so both the data URI from bitmap2Base64 and
        // bare Base64 work. Bare Base64 has no comma, indexOf gives -1, and substring(0) keeps it
        // whole. Bytes that are not an image give null.
        val newStr = base64Data.substring(base64Data.indexOf(",") + 1)
        val bytes = Base64.decode(newStr, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /**
     * 创建按钮的颜色变化
     */
    fun createStateDrawable(
        context: Context,
        idNormal: Int,
        idPressed: Int,
    ): StateListDrawable {
        // StateListDrawable uses the first matching entry, and the empty state set matches
        // everything, so the pressed entry must be added before it.
        val drawable = StateListDrawable()
        drawable.addState(intArrayOf(android.R.attr.state_pressed), context.resources.getDrawable(idPressed, null))//按下
        drawable.addState(intArrayOf(),
            context.resources.getDrawable(idNormal, null)) //默认（未选中按下时的颜色）
        return drawable
    }

    fun createColorStateList(
        enabled: Int, pressed: Int = enabled, disabled: Int = enabled, unchecked: Int = enabled,
    ): ColorStateList {
        // ColorStateList also takes the first match, so pressed wins over enabled, and enabled
        // over disabled.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf(-android.R.attr.state_enabled),
            intArrayOf(-android.R.attr.state_checked)
        )
        val colors = intArrayOf(pressed, enabled, disabled, unchecked)
        return ColorStateList(states, colors)
    }

    fun createColorStateListByColorResId(
        enabledRes: Int, pressedRes: Int = enabledRes, disabledRes: Int = enabledRes, uncheckedRes: Int = enabledRes,
    ): ColorStateList {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf(-android.R.attr.state_enabled),
            intArrayOf(-android.R.attr.state_checked)
        )
        // Resource ids are resolved to colours through UtilResource, then placed in the same order
        // as states.
        val enabled = UtilResource.getColor(enabledRes)
        val pressed = UtilResource.getColor(pressedRes)
        val disabled = UtilResource.getColor(disabledRes)
        val unchecked = UtilResource.getColor(uncheckedRes)
        val colors = intArrayOf(pressed, enabled, disabled, unchecked)
        return ColorStateList(states, colors)
    }

    /**
     * WILD_CARD goes last as the fallback, because entries are matched in the order they were
     * added.
     */
    fun createStateDrawable(
        normal: Drawable, pressed: Drawable, focused: Drawable? = null, disabled: Drawable? = null,
    ): StateListDrawable {
        val drawable = StateListDrawable()
        drawable.addState(intArrayOf(android.R.attr.state_pressed), pressed)
        drawable.addState(intArrayOf(android.R.attr.state_focused), focused)
        drawable.addState(intArrayOf(-android.R.attr.state_enabled), disabled)
        drawable.addState(StateSet.WILD_CARD, normal)
        return drawable
    }

    /**
     * Builds on getRectDrawable and sets the corner radius in pixels.
     */
    fun getRadiusRectDrawable(color: Int, radius: Float, strokeWidth: Int = 0, strokeColor: Int = 0): GradientDrawable {
        val drawable = getRectDrawable(color, strokeWidth, strokeColor)
        drawable.cornerRadius = radius
        return drawable
    }

    /**
     * With the default strokeWidth of 0 no border is visible.
     */
    fun getRectDrawable(color: Int, strokeWidth: Int = 0, strokeColor: Int = 0): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.setColor(color)
        drawable.setStroke(strokeWidth, strokeColor)
        return drawable
    }

    /**
     * 截取
     */
    fun capturePicture(context: Context?, mBitmap: IntArray?, w: Int, h: Int) :Boolean{
        // mBitmap holds ARGB pixels with row stride w. Too few values make createBitmap throw,
        // which returns false. The bitmap is inserted into MediaStore with a fixed title, a media
        // scan of DCIM is broadcast, and the bitmap is recycled because only the stored copy is
        // needed.
        return if ((mBitmap == null) || context == null) {
            false
        } else try {
            val modifyBitmap = Bitmap.createBitmap(mBitmap, 0, w, w, h, Bitmap.Config.ARGB_8888)
            MediaStore.Images.Media.insertImage(
                context.applicationContext.contentResolver, modifyBitmap, "title", "description")
            context.applicationContext.sendBroadcast(Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM)),
            ))
            modifyBitmap.recycle()
            true
        } catch (e: Exception) {
            UtilLog.d("capture", "------capture picture $e")
            false
        }
    }

    /**
     * 保存图片到相册
     */
    fun saveImageMediaStore(
        context: Context?, bitmap: Bitmap, onSuccess:()->Unit = {}, onFailed:(String)->Unit = {},
    ) {
        // A null context calls onFailed and returns before anything is inserted. If
        // openFileDescriptor returns null, neither callback runs.
        val contentResolver: ContentResolver = (context?.applicationContext?.contentResolver) ?: run {
            onFailed("context is null")
            return
        }
        // When UtilBuild.isUpP() is true, MediaStore.VOLUME_EXTERNAL_PRIMARY is used; otherwise
        // the literal "external" volume is used.
        val volume: String = if (UtilBuild.isUpP()) MediaStore.VOLUME_EXTERNAL_PRIMARY else "external"
        val imageUri: Uri = MediaStore.Images.Media.getContentUri(volume)
        val values = ContentValues().apply {
            // The name has one-second precision, so two saves within the same second ask for the
            // same display name.
            put(MediaStore.Images.ImageColumns.DISPLAY_NAME, UtilDate.getCurrentTime("yyyyMMddHHmmss") + ".jpeg")
            put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis())
        }
        val toSafeUrl = contentResolver.insert(imageUri, values) ?: run {
            onFailed("toSafeUrl is null")
            return
        }
        UtilLog.d("UtilImage", "-----save image ----- $volume")
        // use closes the descriptor after the JPEG (quality 90) is written and a callback has run.
        contentResolver.openFileDescriptor(toSafeUrl, "w", null)?.use { it ->
            try {
                val fd = it.fileDescriptor
                val imgOut = FileOutputStream(fd)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, imgOut)
                onSuccess.invoke()
            } catch (e: Exception) {
                onFailed.invoke(e.toString())
                e.printStackTrace()
            }
        }
    }

    /**
     * 保存视频
     */
    fun saveVideoMediaStore(
        context: Context?, file: File?, onSuccess: () -> Unit = {}, onFailed: (String) -> Unit = {},
    ) {
        // The new row is inserted with IS_PENDING = 1, the file is copied into it in 4 KB chunks,
        // and the flag is then cleared. A null file makes FileInputStream throw, which reports
        // through onFailed.
        UtilLog.d("UtilImage", "-------save video 00 $file")
        val contentResolver: ContentResolver = (context?.applicationContext?.contentResolver) ?: run {
            onFailed("context is null")
            return
        }
        val volume: String = if (UtilBuild.isUpP()) MediaStore.VOLUME_EXTERNAL_PRIMARY else "external"
        val imageUri: Uri = MediaStore.Video.Media.getContentUri(volume)
        UtilLog.d("UtilImage", "------save 111 $imageUri || ${MediaStore.Images.Media.getContentUri(volume)}")
        val values = ContentValues().apply {
            put(MediaStore.Images.ImageColumns.DISPLAY_NAME, UtilDate.getCurrentTime("yyyyMMddHHmmss") + ".mp4")
            // IS_PENDING keeps the entry hidden from other apps until it is set back to 0 below.
            put(MediaStore.Video.Media.IS_PENDING, 1)
            put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis())
        }
        val toSafeUrl = contentResolver.insert(imageUri, values) ?: run {
            onFailed("toSafeUrl is null")
            return
        }
        UtilLog.d("UtilImage", "-----save video ----- $volume")
        contentResolver.openFileDescriptor(toSafeUrl, "w", null)?.use { it ->
            try {
                val fd = it.fileDescriptor
                val fileOut = FileOutputStream(fd)
                val fileIn = FileInputStream(file)
                val buffer = ByteArray(1024 * 4)
                var bytes = fileIn.read(buffer)
                // read returns -1 at end of file, which ends the loop.
                while (bytes > 0) {
                    fileOut.write(buffer, 0, bytes)
                    bytes = fileIn.read(buffer)
                }
                fileOut.flush()
                fileOut.close()
                onSuccess.invoke()
            } catch (e: Exception) {
                onFailed.invoke(e.toString())
                e.printStackTrace()
            }
        }
        // IS_PENDING is cleared after the block whether the copy succeeded, failed, or the
        // descriptor was null.
        values.clear()
        values.put(MediaStore.Video.Media.IS_PENDING, 0)
        contentResolver.update(toSafeUrl, values, null, null)
    }

    /**
     * 截取
     */
    fun capturePictureAuto(mBitmap: IntArray?, w: Int, h: Int, sn:String) :Boolean{
        // The bitmap is scaled to a quarter per side before saving: 1280x720 becomes 320x180. A w
        // or h below 4 gives a zero size, which makes createScaledBitmap throw and returns false.
        return if (mBitmap == null) {
            false
        } else try {
            UtilLog.d("capture", "------capture $sn")

            val modifyBitmap = Bitmap.createBitmap(mBitmap, 0, w, w, h, Bitmap.Config.ARGB_8888)
            val modifyBitmapCompress = Bitmap.createScaledBitmap(modifyBitmap, w/4, h/4, false)
            // Saved as JPEG quality 80 under the sn name in the cache directory, overwriting any
            // earlier capture with the same sn.
            val bitmapPath = UtilFile.getCacheDirectoryNew() + "/$sn.jpg"
            val saveFile = File(bitmapPath)
            val out = FileOutputStream(saveFile)
            modifyBitmapCompress.compress(Bitmap.CompressFormat.JPEG, 80, out)
            out.flush()
            out.close()

            // Both bitmaps are recycled only after the file is closed, because compress still
            // reads from the scaled one.
            modifyBitmap.recycle()
            modifyBitmapCompress.recycle()
            UtilLog.d("capture", "-----capture $bitmapPath")
            true
        } catch (e: Exception) {
            UtilLog.d("capture", "-----capture $e")

            false
        }
    }
}
