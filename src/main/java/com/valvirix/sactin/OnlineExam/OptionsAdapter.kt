/*
 * Lists the answer options of a question and can show remove buttons (iseditable) or single-choice
 * checkboxes (isCheckable). A checkbox change in a ViewHolder calls setSelectedOption, which
 * unchecks every option and then sets the tapped one, and after that it tells the listener.
 * addOption appends an option, getOptions returns the option texts and getSelectedOption returns
 * the checked model.
 */
package com.valvirix.sactin.OnlineExam

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

class OptionsAdapter(
    private var mValues: ArrayList<OptionModel>,
    private var iseditable:Boolean = true,
    private var isCheckable:Boolean = false,
    private var listener: OnSelectionChangeListener? = null) : RecyclerView.Adapter<OptionsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_option,
                parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // Numbering is 1-based, so position 0 shows "1 )".
        holder.textViewOptionNumber.text=(position+1).toString()+" )"
        holder.textViewOption.text = item.option
        if (iseditable) {
            holder.imageViewRemove.visibility=View.VISIBLE
            // The remove button drops the option at this bound position and refreshes the whole
            // list so that the numbers are recomputed.
            holder.imageViewRemove.setOnClickListener {
                mValues.removeAt(position)
                notifyDataSetChanged()
            }
        } else {
            holder.imageViewRemove.visibility=View.GONE
        }
        // In checkable mode the checkbox takes the place of the number, and its state comes from
        // the model.
        if(isCheckable){
            holder.appCompatCheckBox.visibility=View.VISIBLE
            holder.appCompatCheckBox.isChecked=item.isChecked
            holder.textViewOptionNumber.visibility=View.GONE
        }else{
            holder.appCompatCheckBox.visibility=View.GONE
            holder.textViewOptionNumber.visibility=View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewOptionNumber = mView.findViewById<TextView>(R.id.textViewOptionNumber)
        val textViewOption = mView.findViewById<TextView>(R.id.textViewOption)
        val imageViewRemove = mView.findViewById<ImageView>(R.id.imageViewRemove)
        val appCompatCheckBox = mView.findViewById<AppCompatCheckBox>(R.id.appCompatCheckBox)
        /**
         * The listener is registered once per holder and reads adapterPosition when the event
         * fires, not when the holder is bound.
         */
        val checkchangelistener =
            appCompatCheckBox.setOnCheckedChangeListener{ compoundButton: CompoundButton, ischecked: Boolean ->
                if (ischecked == mValues[adapterPosition].isChecked) return@setOnCheckedChangeListener // bound, not tapped
                // The model is updated before the callback, so getSelectedOption already reflects
                // the new choice.
                setSelectedOption(adapterPosition, ischecked)
                listener?.onSelectionChanged(mValues[adapterPosition])
            }
    }
    /**
     * Clears every flag and refreshes each row, then sets the given position; with 3 options and a
     * tap on index 2, the flags become false, false, true, and passing false leaves none checked.
     */
    public fun setSelectedOption(position: Int, ischecked: Boolean){
        try {
            for (i in 0 until mValues.size){
                if(mValues[i].isChecked)
                    mValues[i].isChecked=false
                notifyItemChanged(i)
            }
        }catch (e:Exception){}
        mValues[position].isChecked=ischecked
    }
    public fun getSelectedOption():OptionModel?{
        // Returns the first checked option, or null when none is checked.
        return mValues.find { it.isChecked }
    }
    public fun addOption(option:OptionModel){
        mValues.add(option)
        // After the append, the new option sits at the last index, size minus 1.
        notifyItemInserted(mValues.size-1)
    }
    public fun getOptions():ArrayList<String>{
        val list=ArrayList<String>()
        for (item in mValues)
            list.add(item.option)
        return list
    }
    public interface OnSelectionChangeListener {
        fun onSelectionChanged(item: OptionModel)
    }
}
