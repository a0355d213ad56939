// Replacement for littlemango's StackLayoutManager (com.littlemango:stacklayoutmanager, JCenter only, not served),
// with the members the app calls: a RecyclerView.LayoutManager that shows the items as a stack of cards, the
// current one on top and the next ones behind it, each [setItemOffset] further along; scrolling to a position
// brings that card on top and tells the item-changed listener.
package com.littlemango.stacklayoutmanager

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class StackLayoutManager(orientation: ScrollOrientation, private val visibleCount: Int) :
    RecyclerView.LayoutManager() {

    /** Which way the cards leave the stack; the ones behind peek out on the other side. */
    enum class ScrollOrientation { RIGHT_TO_LEFT }

    fun interface ItemChangedListener {
        fun onItemChanged(position: Int)
    }

    private var itemOffset = 0
    private var current = 0
    private var listener: ItemChangedListener? = null

    fun setItemOffset(offset: Int) {
        itemOffset = offset
        requestLayout()
    }

    fun setItemChangedListener(listener: ItemChangedListener) {
        this.listener = listener
    }

    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        if (itemCount == 0) return
        current = current.coerceIn(0, itemCount - 1)
        val behind = minOf(visibleCount, itemCount - current) - 1
        for (depth in behind downTo 0) { // the current card last, so that it is drawn on top
            val card = recycler.getViewForPosition(current + depth)
            addView(card)
            measureChildWithMargins(card, (visibleCount - 1) * itemOffset, 0)
            val left = paddingLeft + depth * itemOffset
            layoutDecoratedWithMargins(card, left, paddingTop, left + getDecoratedMeasuredWidth(card),
                paddingTop + getDecoratedMeasuredHeight(card))
        }
    }

    override fun scrollToPosition(position: Int) {
        if (position !in 0 until itemCount) return
        current = position
        requestLayout()
        listener?.onItemChanged(position)
    }

    /**
     * Jumps to the card with no animation, unlike the library. Cards cannot be swiped either,
     * since no scrolling is overridden.
     */
    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) =
        scrollToPosition(position)
}
