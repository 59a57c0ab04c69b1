/*
 * Spaces items evenly by giving each one the same inset on every side.
 */
package com.ximalaya.huibenguan.android.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the given space, in px, around each item of a list or grid.
 */
class MarginDecoration(private val margin: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Two neighbours' halves add up to the full gap: 16 gives 8 per side, an odd 15 gives 7,
        // and the outer edges of the list get only half.
        outRect.set(margin / 2, margin / 2, margin / 2, margin / 2)
    }
}
