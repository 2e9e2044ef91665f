/*
 * Reserves room under each row, or to the right of each column, through getItemOffsets, and paints
 * the theme's listDivider drawable into that room in onDraw. Both methods use the drawable's
 * intrinsic size, so the gap and the painted line always agree. When the theme has no listDivider,
 * nothing is reserved or drawn.
 */
package com.lansatra.simbox.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * The theme's list divider between rows, inset by leftPx and rightPx (by top and bottom for a
 * horizontal list).
 */
class DividerItemDecoration(context: Context, private val orientation: Int, private val leftPx: Int, private val rightPx: Int) :
    RecyclerView.ItemDecoration() {

    private val divider: Drawable?

    init {
        val attrs = context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider))
        // Read once from the context's theme; it may be null.
        divider = attrs.getDrawable(0)
        // Attribute arrays must be recycled after use.
        attrs.recycle()
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (orientation == LinearLayoutManager.VERTICAL) {
                // E.g. parent 1080 wide, no padding, leftPx 16, rightPx 24: the line spans x 16 to
                // 1056, just below the child's bottom margin.
                val top = child.bottom + params.bottomMargin
                divider.setBounds(parent.paddingLeft + leftPx, top, parent.width - parent.paddingRight - rightPx, top + divider.intrinsicHeight)
            } else {
                val left = child.right + params.rightMargin
                // In a horizontal list, leftPx and rightPx inset the line from the top and the
                // bottom.
                divider.setBounds(left, parent.paddingTop + leftPx, left + divider.intrinsicWidth, parent.height - parent.paddingBottom - rightPx)
            }
            divider.draw(c)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider ?: return
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Every row gets the gap, the last one included.
            outRect.set(0, 0, 0, divider.intrinsicHeight)
        } else {
            outRect.set(0, 0, divider.intrinsicWidth, 0)
        }
    }
}
