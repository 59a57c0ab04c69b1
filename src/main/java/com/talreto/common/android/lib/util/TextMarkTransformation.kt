package com.talreto.common.android.lib.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import android.text.SpannableString
import android.text.StaticLayout
import android.text.TextPaint

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.talreto.common.android.lib.FineLib
import com.talreto.common.android.lib.R

import java.security.MessageDigest

import jp.wasabeef.glide.transformations.BitmapTransformation

/**
 * Draws the given text, centered in white, over a copy of the loaded bitmap. A null or blank text
 * returns the source bitmap unchanged.
 */
class TextMarkTransformation(private val spannableString: SpannableString?) : BitmapTransformation() {
    companion object {
        const val ID = "com.finelab.android.store.TextMarkTransformation"
    }

    /**
     * Every instance hashes to the same value and equals every other instance, whatever its text.
     * So Glide's caches treat all marks as one transformation.
     */
    override fun hashCode(): Int {
        return ID.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return other is TextMarkTransformation
    }

    /**
     * Only the ID goes into the disk cache key, not the text.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray())
    }

    override fun transform(context: Context, pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        if (spannableString == null || spannableString.isBlank()) {
            return toTransform
        }

        val source = toTransform
        val width = source.width
        val height = source.height

        // A source bitmap can report a null config; ARGB_8888 is the fallback so the pooled bitmap
        // still has a valid format.
        val config = source.config ?: Bitmap.Config.ARGB_8888
        val textPaint = TextPaint()

        // The output has the source's own size, not outWidth/outHeight, so the source is copied
        // pixel for pixel at 0,0.
        return pool[width, height, config].also {
            val canvas = Canvas(it)

            textPaint.isAntiAlias = true
            canvas.drawBitmap(source, 0f, 0f, textPaint)

            // CENTER alignment draws each line around x = 0, which is why the canvas is later
            // moved to width / 2. Example: a 200 px wide bitmap puts the text axis at x = 100.
            textPaint.textAlign = Paint.Align.CENTER
            textPaint.typeface = FineLib.getCustomFontTf()
            textPaint.color = Color.WHITE
            textPaint.textSize = UtilResource.getDimensionPixelSize(R.dimen.font_12).toFloat()

            // Lines wrap at the full bitmap width. The vertical offset below depends on the
            // block's total height.
            val staticLayout = StaticLayout(spannableString, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false)

            // Center the text block on the bitmap
            canvas.translate(width / 2.0f, (height - staticLayout.height) / 2.0f)

            staticLayout.draw(canvas)
        }
    }
}
