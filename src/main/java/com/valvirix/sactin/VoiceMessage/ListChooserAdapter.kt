/*
 * Shows a checkable list of ListItemModel rows and treats each item's ischecked flag as the
 * selection state. Binding copies the name and flag into the row. Tapping a row notifies the
 * listener and flips the checkbox, whose change listener writes the new state back into the list
 * and calls onCheckChanged. checkIfAnySelected and getSelectedList read only those flags.
 */
package com.valvirix.sactin.VoiceMessage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

import java.util.ArrayList

class ListChooserAdapter(
    private var mValues: List<ListItemModel>,
    private val mListener: SelectUserFragment.OnListClickListener?
) : RecyclerView.Adapter<ListChooserAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_chooser, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewName.text = item.name
        holder.appCompatCheckBox.isChecked = item.ischecked
        with(holder.itemView) {
            tag = item
            setOnClickListener {
                mListener?.onListClick(item)
                // Only the checkbox is flipped here; the holder's change listener is what updates
                // item.ischecked.
                holder.appCompatCheckBox.isChecked = !holder.appCompatCheckBox.isChecked
            }
        }
    }

    override fun getItemCount(): Int = mValues.size
    fun setList(list: ArrayList<ListItemModel>) {
        // Replaces the whole list, so notifyDataSetChanged rebinds every row without any per-item
        // diff.
        this.mValues = list
        notifyDataSetChanged()
    }

    /**
     * Stops at the first checked item and returns false for an empty list.
     */
    fun checkIfAnySelected(): Boolean {
        var selecteditemcount = false
        for (item in mValues) {
            if (item.ischecked) {
                selecteditemcount = true
                break
            }
        }
        return selecteditemcount
    }

    /**
     * Collects ids in list order, so items with ids 3, 5 and 8 where only 5 and 8 are checked give
     * [5, 8].
     */
    fun getSelectedList(): ArrayList<Int> {
        val selectedlist = ArrayList<Int>()
        for (item in mValues) {
            if (item.ischecked) {
                selectedlist.add(item.id)
            }
        }
        return selectedlist
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewName = mView.findViewById<TextView>(R.id.textViewName)
        val appCompatCheckBox = mView.findViewById<AppCompatCheckBox>(R.id.appCompatCheckBox)
        // Keeps the bound item's checked state in sync with the checkbox
        val checkchangelistner = appCompatCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            mValues[adapterPosition].ischecked = isChecked
            // Runs both for row taps and for taps on the checkbox itself.
            mListener?.onCheckChanged()
        }

    }
}
