/*
 * Extends a custom-font text view so that its relative compound drawables can be loaded from
 * resources, given a fixed size per side and tinted with one shared color. Each setter stores its
 * value in fields, then passes the current four-slot array (start, top, end, bottom) to
 * updateDrawables. That method sizes each drawable through setImageSize, tints it, and writes the
 * array back to the view. Size and color are kept as state, so they are applied again on every
 * later update, and a value set after a drawable is already shown takes effect at once.
 */
package com.talreto.common.android.lib.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.graphics.drawable.DrawableCompat
import com.talreto.common.android.lib.util.UtilBuild

class DrawableTextView : CustomFontTextView {
    /**
     * For every side, -1 in the width or height field means no size was given for that side.
     */
    private var mTopHeight: Int = -1
    private var mTopWidth: Int = -1

    private var mBottomHeight: Int = -1
    private var mBottomWidth: Int = -1

    private var mStartHeight: Int = -1
    private var mStartWidth: Int = -1

    private var mEndHeight: Int = -1
    private var mEndWidth: Int = -1

    /**
     * The value -1 means no shared tint is set.
     */
    private var mDrawableColor = -1

    constructor(context: Context) : super(context) {
    }

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr)
    }

    private fun init(context: Context, set: AttributeSet, defStyleAttr: Int) {
    }

    fun setDrawableColor(@ColorInt drawableColor: Int) {
        mDrawableColor = drawableColor
        // Re-runs sizing and tinting on the drawables already shown, so a new color reaches them
        // without resetting them.
        updateDrawables(compoundDrawablesRelative)
    }

    /**
     * Values become drawable bounds in pixels, for example (48, 40) gives bounds 0, 0, 48, 40 for
     * the start drawable.
     */
    fun setDrawableStartSize(width: Int, height: Int) {
        mStartWidth = width
        mStartHeight = height
        updateDrawables(compoundDrawablesRelative)
    }

    /**
     * The per-call tintColor is set first; a shared color from setDrawableColor is applied after
     * it in updateDrawables.
     */
    fun setDrawableStart(@DrawableRes resId: Int, @ColorInt tintColor: Int? = null) {
        val drawables = compoundDrawablesRelative
        val drawable = resources.getDrawable(resId)
        if (tintColor != null) {
            drawable.setTint(tintColor)
        }
        drawables[DIR_START] = drawable
        updateDrawables(drawables)
    }

    fun setDrawableTop(@DrawableRes resId: Int, @ColorInt tintColor: Int? = null) {
        val drawables = compoundDrawablesRelative
        val drawable = resources.getDrawable(resId)
        if (tintColor != null) {
            drawable.setTint(tintColor)
        }
        drawables[DIR_TOP] = drawable
        updateDrawables(drawables)
    }

    /**
     * setCompoundDrawablesRelative uses each drawable's current bounds, which is why setImageSize
     * must run on every slot before the array is written back.
     */
    private fun updateDrawables(drawables: Array<Drawable>) {
        val size = drawables.size
        for (i in 0 until size) {
            val drawable = drawables[i]
            setImageSize(drawable, i)
            // The tint is applied through DrawableCompat.wrap, and only when a color was set;
            // -1 means no tint, so the color 0xFFFFFFFF (also -1) can never be applied.
            if (drawable != null && mDrawableColor != -1) {
                val tintDrawable = DrawableCompat.wrap(drawable)
                DrawableCompat.setTint(tintDrawable, mDrawableColor)
            }
        }
        setCompoundDrawablesRelative(
            drawables[DIR_START], drawables[DIR_TOP], drawables[DIR_END], drawables[DIR_BOTTOM]
        )
    }

    /**
     * The index is the slot in the relative array and picks which side's stored size applies; a
     * null slot is skipped.
     */
    private fun setImageSize(drawable: Drawable?, index: Int) {
        drawable ?: return
        var h = -1
        var w = -1
        when (index) {
            DIR_BOTTOM -> {
                h = mBottomHeight
                w = mBottomWidth
            }
            DIR_END -> {
                h = mEndHeight
                w = mEndWidth
            }
            DIR_START -> {
                h = mStartHeight
                w = mStartWidth
            }
            DIR_TOP -> {
                h = mTopHeight
                w = mTopWidth
            }
        }
        // Bounds change only when both width and height were given; a -1 in either keeps the
        // drawable's existing bounds, or uses its intrinsic size when it has none yet.
        if (w != -1 && h != -1) {
            drawable.setBounds(0, 0, w, h)
        } else if (drawable.bounds.isEmpty) {
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        }
    }

    /**
     * These are slot indices in the array returned by compoundDrawablesRelative: start, top, end,
     * bottom.
     */
    companion object {
        private const val DIR_END = 2
        private const val DIR_START = 0
        private const val DIR_BOTTOM = 3
        private const val DIR_TOP = 1
    }
}
