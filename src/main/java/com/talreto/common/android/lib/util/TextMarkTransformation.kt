/*
 * Draws a white text mark over a bitmap as a Glide bitmap transformation, centred horizontally and
 * vertically on the image. Glide passes in the bitmap from the earlier steps and gets back a
 * pooled copy with the text drawn on it. equals, hashCode and updateDiskCacheKey depend only on
 * the ID and the plain string of the text. So two marks with the same characters but different
 * spans count as one transformation for caching.
 */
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

class TextMarkTransformation(private val spannableString: SpannableString?) : BitmapTransformation() {
    companion object {
        /**
         * Mixed into hashCode and the disk cache key so this transformation's keys differ from
         * those of other transformations.
         */
        const val ID = "com.finelab.android.store.TextMarkTransformation"
    }

    /**
     * Instances with the same text hash to the same value and equal each other.
     * So Glide's caches keep one transformation per mark text.
     */
    override fun hashCode(): Int {
        return ID.hashCode() * 31 + (spannableString?.toString()?.hashCode() ?: 0)
    }

    override fun equals(other: Any?): Boolean {
        return other is TextMarkTransformation && other.spannableString?.toString() == spannableString?.toString()
    }

    /**
     * The ID and the text go into the disk cache key.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // A null text adds only the ID, so null and empty text give the same key, matching
        // transform, which leaves the bitmap unchanged in both cases.
        messageDigest.update((ID + spannableString?.toString().orEmpty()).toByteArray())
    }

    override fun transform(context: Context, pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Returning the input as it is means no pooled bitmap is taken when there is nothing to
        // draw.
        if (spannableString == null || spannableString.isBlank()) {
            return toTransform
        }

        val source = toTransform
        val width = source.width
        val height = source.height

        // Bitmap.getConfig can return null, in which case ARGB_8888 is used for the output.
        val config = source.config ?: Bitmap.Config.ARGB_8888
        val textPaint = TextPaint()

        // The output has the source's own size, not outWidth and outHeight, and the source is
        // copied onto it before the text goes on top.
        return pool[width, height, config].also {
            val canvas = Canvas(it)

            textPaint.isAntiAlias = true
            canvas.drawBitmap(source, 0f, 0f, textPaint)

            // With CENTER on the paint, each layout line is drawn centred on the layout's left
            // edge, which the translate below moves to width / 2.
            textPaint.textAlign = Paint.Align.CENTER
            textPaint.typeface = FineLib.getCustomFontTf()
            textPaint.color = Color.WHITE
            textPaint.textSize = UtilResource.getDimensionPixelSize(R.dimen.font_12).toFloat()

            // Wraps the text to the bitmap width. For a 300 px high bitmap and a 40 px high
            // layout, the translate below shifts y by (300 - 40) / 2 = 130.
            val staticLayout = StaticLayout(spannableString, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false)

            // Center the text block on the bitmap
            canvas.translate(width / 2.0f, (height - staticLayout.height) / 2.0f)

            staticLayout.draw(canvas)
        }
    }
}
