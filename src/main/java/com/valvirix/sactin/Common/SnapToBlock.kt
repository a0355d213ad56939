/*
 * Snaps a list to the first item of a block and reports each snap twice: snap stores the chosen
 * position and calls onBlockSnap, and the scroll listener added on attach calls onBlockSnapped
 * with it once scrolling goes idle, then clears it. Both finders cast the layout manager to
 * LinearLayoutManager, so it must be one or a subclass such as GridLayoutManager.
 */
package com.valvirix.sactin.Common

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/** Snaps a grid to whole blocks of [blockColumns] columns (a page), telling the callback where it snaps and where it came to rest. */
class SnapToBlock(private val blockColumns: Int) : SnapHelper() {

    interface SnapBlockCallback {
        fun onBlockSnap(snapPosition: Int)
        fun onBlockSnapped(snapPosition: Int)
    }

    private var callback: SnapBlockCallback? = null
    /**
     * NO_POSITION between snaps, so the idle listener reports each stored snap only once.
     */
    private var snapPosition = RecyclerView.NO_POSITION

    fun setSnapBlockCallback(callback: SnapBlockCallback?) {
        this.callback = callback
    }

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        super.attachToRecyclerView(recyclerView)
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && snapPosition != RecyclerView.NO_POSITION) {
                    callback?.onBlockSnapped(snapPosition)
                    snapPosition = RecyclerView.NO_POSITION
                }
            }
        })
    }

    /**
     * Items per block: in a grid each column holds spanCount items, so blockColumns 2 with
     * spanCount 3 gives 6, and a plain list gives blockColumns.
     */
    private fun blockSize(layoutManager: RecyclerView.LayoutManager) =
        blockColumns * ((layoutManager as? GridLayoutManager)?.spanCount ?: 1)

    private fun helper(layoutManager: RecyclerView.LayoutManager) =
        if (layoutManager.canScrollHorizontally()) OrientationHelper.createHorizontalHelper(layoutManager)
        else OrientationHelper.createVerticalHelper(layoutManager)

    /** The first view of the block nearest to the start. */
    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        val first = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        if (first == RecyclerView.NO_POSITION) return null
        val block = blockSize(layoutManager)
        // Rounds down to the block's first position: with block 6, first visible 8 gives 6, and
        // the next block starts at 12.
        val start = layoutManager.findViewByPosition(first - first % block)
        val helper = helper(layoutManager)
        val next = layoutManager.findViewByPosition(first - first % block + block)
        // The next block wins when its first view starts within the first half of the space, e.g.
        // 400 px in from 1000 px, or when the current block's first view is not laid out; with
        // neither laid out there is no snap.
        val target = if (next != null && (start == null || helper.getDecoratedStart(next) - helper.startAfterPadding < helper.totalSpace / 2)) next
            else start ?: return null
        snap(layoutManager.getPosition(target))
        return target
    }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        // Pixels from the target's start to the padded start; positive scrolls forward, and only
        // the scrolling axis gets a value.
        val distance = helper(layoutManager).let { it.getDecoratedStart(targetView) - it.startAfterPadding }
        return if (layoutManager.canScrollHorizontally()) intArrayOf(distance, 0) else intArrayOf(0, distance)
    }

    /** A fling moves one block on or back. */
    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        val first = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        if (first == RecyclerView.NO_POSITION) return RecyclerView.NO_POSITION
        val block = blockSize(layoutManager)
        val forward = (if (layoutManager.canScrollHorizontally()) velocityX else velocityY) > 0
        // Positive velocity goes to the next block's first item, zero or negative to the current
        // block's first; clamped to the last item, so 10 items, block 6, first visible 7 forward
        // gives 12, then 9.
        val position = first - first % block + if (forward) block else 0
        return snap(minOf(position, layoutManager.itemCount - 1))
    }

    private fun snap(position: Int): Int {
        snapPosition = position
        callback?.onBlockSnap(position)
        return position
    }
}
