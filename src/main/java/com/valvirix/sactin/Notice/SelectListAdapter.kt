/*
 * Binds a list of selectable names to checkbox rows and keeps track of which rows are ticked. Each
 * row's checkbox writes its state back into the matching ListItemModel and notifies
 * SelectUserFragment's listener. Because of this, the model list stays the source that
 * checkIfAnySelected and getSelectedList read from.
 */
package com.valvirix.sactin.Notice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.R
import com.valvirix.sactin.VoiceMessage.ListItemModel
import com.valvirix.sactin.VoiceMessage.SelectUserFragment

class SelectListAdapter(private var mValues: List<ListItemModel>,private val mListener: SelectUserFragment.OnListClickListener) : RecyclerView.Adapter<SelectListAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_chooser_notice, parent, false)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewName.text = item.name
        // Restores the stored tick when a recycled row is bound.
        holder.appCompatCheckBox.isChecked=item.ischecked
        holder.itemView.tag = item
        // A tap anywhere on the row first reports the item, then flips the checkbox, which in turn
        // fires the change listener set in ViewHolder.
        holder.itemView.setOnClickListener {
            mListener.onListClick(item)
            holder.appCompatCheckBox.isChecked= !holder.appCompatCheckBox.isChecked
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewName: TextView = mView.findViewById(R.id.textViewName)
        val appCompatCheckBox: AppCompatCheckBox = mView.findViewById(R.id.appCompatCheckBox)
        /**
         * The listener is declared as a property so that it is registered once, when the holder is
         * built. adapterPosition gives the row the holder is currently bound to.
         */
        val checkchangelistner:Unit=appCompatCheckBox.setOnCheckedChangeListener { compoundButton, b ->
            mValues[adapterPosition].ischecked=b
            mListener.onCheckChanged()
        }
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    fun setList(list: ArrayList<ListItemModel>){
        mValues=list
        notifyDataSetChanged()
    }

    /**
     * Returns true if at least one item is checked, and false for an empty list.
     */
    fun checkIfAnySelected(): Boolean {
        var status=false
        mValues.forEach {
            if(it.ischecked){
                status=true
                return@forEach
            }
        }
        return status
    }

    /**
     * Collects the ids of checked items in list order. For example, if the items with ids 3 and 7
     * are ticked, the result is [3, 7], and it is empty when none are ticked.
     */
    fun getSelectedList(): ArrayList<Int> {
        var list=ArrayList<Int>()
        mValues.forEach {
            if(it.ischecked){
                list.add(it.id)
            }
        }
        return list
    }
}
