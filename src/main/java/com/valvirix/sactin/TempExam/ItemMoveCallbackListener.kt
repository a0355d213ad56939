/*
 * Drives drag-and-drop reordering of PdfImagesAdapter rows and detects when a released row lands
 * on removeView. Moves go to the adapter as they happen. removeFlag is cleared whenever a row
 * moves or the selection changes, and is set in onChildDraw when the released row overlaps
 * removeView while it settles. clearView then hands the flag to the adapter when the interaction
 * ends. Swipes and long-press drags are off, so a drag begins only when the caller invokes
 * ItemTouchHelper.startDrag.
 */
package com.valvirix.sactin.TempExam

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class ItemMoveCallbackListener(val adapter: PdfImagesAdapter, val removeView: View) : ItemTouchHelper.Callback() {

    /**
     * True only when the last released row was drawn over removeView after its latest move or
     * selection change.
     */
    var removeFlag: Boolean = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Drag is allowed in all four directions, and the swipe flags passed are 0.
        val drag = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        return ItemTouchHelper.Callback.makeMovementFlags(drag, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Returning true tells ItemTouchHelper the move was accepted, so it keeps tracking the row
        // at its new position.
        adapter.onRowMoved(viewHolder.adapterPosition, target.adapterPosition)
        removeFlag = false
        return true
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun isLongPressDragEnabled(): Boolean {
        return false
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float,
                             dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        // isCurrentlyActive is false once the user has let go, so the check runs during the settle
        // animation rather than mid-drag.
        if (!isCurrentlyActive) {
            if (removeView.isOverlap(viewHolder.itemView)) { // its place on the screen has the drag's offset in it

                removeFlag = true
            }
        }
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {

        // Only non-idle states with the adapter's own holder type count as a selection; a release
        // arrives here as idle and still resets removeFlag.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder is PdfImagesAdapter.ViewHolder) {
            adapter.onRowSelected(viewHolder)
        }
        removeFlag = false

        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (viewHolder is PdfImagesAdapter.ViewHolder) {
            // clearView runs after the interaction and its animation end, so the adapter gets the
            // final removeFlag.
            adapter.onRowClear(viewHolder, removeFlag)
        }
    }

    /**
     * The screen rectangles of both views must share area, with other shifted by deltaX and
     * deltaY: a 100x100 view at (0,0) overlaps a 50x50 view at (90,90), but not one at (100,0)
     * whose edge only touches.
     */
    fun View.isOverlap(other: View, deltaX: Int = 0, deltaY: Int = 0): Boolean {
        val viewPosArray = IntArray(2)
        this.getLocationOnScreen(viewPosArray)
        val viewRect = Rect(viewPosArray[0], viewPosArray[1],
                viewPosArray[0] + this.width,
                viewPosArray[1] + this.height)

        val dragPosArray = IntArray(2)
        other.getLocationOnScreen (dragPosArray)
        dragPosArray[0] += deltaX
        dragPosArray[1] += deltaY
        val dragRect = Rect(dragPosArray[0], dragPosArray[1],
                dragPosArray[0] + other.width,
                dragPosArray[1] + other.height)

        return viewRect.intersect(dragRect)
    }

    /**
     * Contract for whoever starts drags; onDragEnd carries the same removeFlag meaning as
     * onRowClear.
     */
    interface OnStartDragListener {
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
        fun onDragEnd(viewHolder: RecyclerView.ViewHolder, removeFlag: Boolean)
    }

    /**
     * Callbacks matching the three adapter calls made by this callback.
     */
    interface Listener {
        fun onRowMoved(fromPosition: Int, toPosition: Int)
        fun onRowSelected(itemViewHolder: PdfImagesAdapter.ViewHolder)
        fun onRowClear(itemViewHolder: PdfImagesAdapter.ViewHolder, removeFlag: Boolean)
    }
}
