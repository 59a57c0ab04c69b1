/*
 * Replaces a run of text with the same text drawn on a rounded, colored background. getSize and
 * draw each build a TextPaint copy through getCustomTextPaint, which may carry an overriding font
 * size, so the width reserved at layout matches the width drawn. draw fills a rect spanning the
 * line from top to bottom and as wide as the text plus paddingStart on each side, then centers the
 * text inside it. The margin is only added to the reported size, which leaves empty space after
 * the background. The fields hold values from the last measure or draw call.
 */
package com.talreto.common.android.lib.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.text.style.ReplacementSpan

class RadiusBackgroundSpan : ReplacementSpan {
    var fontSize = -1 //默认为-1，标识以当前span的字体大小为准，如果需要设置，非-1
    var isSp = true // 默认为字体sp,当fontSize为-1，此参数不生效
    var paddingStart = 0 // 内间距
    var paddingTop = 0 // 内间距：上下
    var margin = 0 // 外间距
    var radius = 0 // 圆角尺寸
    var bgColor = 0 // 背景色
    var textColor = 0 // 字体颜色
    var offsetX = 0 // padding + left
    var offsetY = 0 // top
    var textWidth = 0 // 考虑字体定制对文字长度的影响
    var padding = 0
    var rectF = RectF() // span预绘制区域
    var newPaint: Paint? = null
    var newPaint2: Paint? = null
    var fontMetrics: Paint.FontMetrics? = null

    /**
     *
     * @param fontSize 以sp为单位
     * @param paddingStart 水平方向padding
     * @param paddingTop 上下padding
     * @param margin 外间距
     * @param spRadius 圆角半径
     * @param textColor 文字颜色
     * @param bgColor 背景颜色
     */
    constructor(
        fontSize: Int,
        paddingStart: Int,
        paddingTop: Int,
        margin: Int,
        spRadius: Int,
        textColor: Int,
        bgColor: Int
    ) {
        this.fontSize = fontSize
        this.paddingStart = paddingStart
        this.paddingTop = paddingTop
        this.margin = margin
        // Used directly as the corner radius in drawRoundRect, with no unit conversion.
        radius = spRadius
        this.textColor = textColor
        this.bgColor = bgColor
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        newPaint = getCustomTextPaint(paint)
        if (newPaint == null) {
            return 0
        }
        val textWidth =
            newPaint!!.measureText(text, start, end).toInt() // 考虑到了字体定制，Paint系列有关尺寸处理都必须使用我们的画笔，而非onDraw中的paint
        // For example, text measuring 40 with paddingStart 6 and margin 4 reserves 40 + 12 + 4 =
        // 56.
        return textWidth + paddingStart * 2 + margin
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        newPaint2 = getCustomTextPaint(paint)
        if (newPaint2 != null) {
            textWidth =
                newPaint2!!.measureText(text, start, end).toInt() // 考虑到了字体定制，Paint系列有关尺寸处理都必须使用我们的画笔，而非onDraw中的paint
            // The rect excludes the margin, so the remaining part of the width reported by getSize
            // stays unpainted.
            rectF.let {
                it.top = top.toFloat()
                it.bottom = bottom.toFloat()
                it.left = x
                it.right =
                    it.left + textWidth + paddingStart * 2
            }
            // The background uses the layout's paint with its color replaced; the text uses the
            // separate copy.
            paint.color = bgColor
            canvas.drawRoundRect(rectF, radius.toFloat(), radius.toFloat(), paint)
            newPaint2!!.color = textColor
            fontMetrics =
                newPaint2!!.fontMetrics // 考虑到了字体定制，Paint系列有关尺寸处理都必须使用我们的画笔，而非onDraw中的paint
            // Because the rect is textWidth + 2 * paddingStart wide, this works out to
            // paddingStart, for example 6.
            offsetX = ((rectF.right - rectF.left - textWidth) / 2).toInt()
            if (fontMetrics == null) {
                return
            }
            // This is the distance from the glyphs' vertical center to the line's center. For
            // example, with ascent -30, descent 8, y 40, top 0 and bottom 50: (-30 + 80 + 8) / 2 =
            // 29, minus 25, gives 4. The baseline moves to 36, which puts the glyph center at 25.
            offsetY =
                ((fontMetrics!!.ascent + y.toFloat() + y.toFloat() + fontMetrics!!.descent) / 2 - (top + bottom) / 2).toInt()
            if (text != null) {
                canvas.drawText(
                    text,
                    start,
                    end,
                    (x + offsetX),
                    (y - offsetY).toFloat(),
                    newPaint2!!
                )
            }
        }
    }

    /**
     * TextPaint(srcPaint) copies the source paint's settings, and a new object is returned on each
     * call. With isSp, fontSize 12 and density 3, the text size becomes 36.
     */
    fun getCustomTextPaint(srcPaint: Paint): TextPaint {
        val paint = TextPaint(srcPaint)
        if (fontSize != -1) {
            paint.textSize =
                if (isSp) fontSize * paint.density else fontSize.toFloat()
        }

        return paint
    }
}
