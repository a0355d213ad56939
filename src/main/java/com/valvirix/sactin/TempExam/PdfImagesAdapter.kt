/*
 * Shows a list of image URIs as numbered pages that the user can reorder by dragging. Touching an
 * image asks the start-drag listener to begin a drag. The item-move callback then calls
 * onRowMoved, which reorders the shared list in place, and onRowClear, which reports the end of
 * the drag and rebinds every row. Because Collections.swap mutates mValues, the caller must pass a
 * mutable list.
 */
package com.valvirix.sactin.TempExam

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.R
import java.util.Collections

/**
 * [RecyclerView.Adapter] that can display a [android.net.Uri].
 */
class PdfImagesAdapter(private val mValues: List<Uri>, private val startDragListener: ItemMoveCallbackListener.OnStartDragListener) :
        RecyclerView.Adapter<PdfImagesAdapter.ViewHolder>(), ItemMoveCallbackListener.Listener {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.list_item_answer_image, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.image.setImageURI(mValues[position])
        // Page numbers are one-based, so position 0 shows "1". They change only when a row is
        // rebound.
        holder.textViewPageNumber.text = (position+1).toString()

        holder.itemView.findViewById<ImageView>(R.id.image).setOnTouchListener(View.OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                startDragListener.onStartDrag(holder)

            }
            // Consume every touch so dragging starts from anywhere on the image
            true
        })

        holder.image.setOnClickListener { }

    }

    override fun getItemCount(): Int = mValues.size

    /**
     * Moves the item by adjacent swaps so the rows in between shift by one. Moving 0 to 2 swaps
     * (0,1), then (1,2), turning [A,B,C] into [B,C,A].
     */
    override fun onRowMoved(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(mValues, i, i + 1)
            }
        } else {
            // Moving 2 to 0 swaps (2,1), then (1,0), turning [A,B,C] into [C,A,B].
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(mValues, i, i - 1)
            }
        }
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onRowSelected(itemViewHolder: ViewHolder) {
    }

    override fun onRowClear(itemViewHolder: ViewHolder, removeFlag: Boolean) {
        startDragListener.onDragEnd(itemViewHolder, removeFlag)
        // A full rebind renumbers the shifted rows, because notifyItemMoved leaves their old page
        // labels.
        notifyDataSetChanged()
    }

    class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val image: ImageView = mView.findViewById(R.id.image)
        val context: Context = itemView.context
        val textViewPageNumber: TextView = mView.findViewById(R.id.textViewPageNumber)
    }


}
