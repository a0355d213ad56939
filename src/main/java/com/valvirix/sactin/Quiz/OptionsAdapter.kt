/*
 * Shows a list of OptionModel rows in a RecyclerView, each with a 1-based number, its text and a
 * remove icon, and passes row taps to an OnListClickListener. The adapter edits the caller's list
 * in place: removing, adding and checking options all change mValues and then notify the view.
 * setSelectedOption clears every checked flag before setting the one at the given position, so
 * getSelectedOption returns that option, or null when nothing is checked.
 */
package com.valvirix.sactin.Quiz

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.OnlineExam.OptionModel
import com.valvirix.sactin.R

class OptionsAdapter(
    private var mValues: ArrayList<OptionModel>,
    private var listener: OnListClickListener

) : RecyclerView.Adapter<OptionsAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_ediary_question_option, parent, false)
        return ViewHolder(view)
    }



    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // The number comes from the adapter position, so rows renumber after a removal; position 0
        // shows "1 )".
        holder.textViewOptionNumber.text = "${position + 1} )"
        holder.textViewOption.text = item.option

        //HANDLE REMOVE OPTION ROW
        holder.imageViewRemove.visibility = View.VISIBLE
        holder.imageViewRemove.setOnClickListener {
            // This uses the position captured at bind time; notifyDataSetChanged rebinds every row
            // so the captured positions match the list again.
            mValues.removeAt(position)
            notifyDataSetChanged()
        }


        holder.textViewOptionNumber.visibility = View.VISIBLE

        holder.itemView.setOnClickListener {
            listener.onClicked(item)
        }

    }


    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        val textViewOptionNumber: TextView = mView.findViewById(R.id.textViewOptionNumber)
        val textViewOption: TextView = mView.findViewById(R.id.textViewOption)
        val imageViewRemove: ImageView = mView.findViewById(R.id.imageViewRemove)

    }

    interface OnListClickListener {
        fun onClicked(item: OptionModel)
    }

    fun setSelectedOption(position: Int, ischecked: Boolean) {
        try {
            for (i in 0 until mValues.size) {
                if (mValues[i].isChecked) {
                    mValues[i].isChecked = false
                }
                notifyItemChanged(i)
            }
        }catch (e:Exception){}
        // This runs after the loop even if the loop threw; a position outside 0 until size throws
        // here.
        mValues[position].isChecked = ischecked

    }
    fun getSelectedOption():OptionModel?{
        for (modelOption in mValues){
            if (modelOption.isChecked){
                return modelOption
            }
        }
        return null
    }
    fun addOption(option: OptionModel){
        mValues.add(option)
        // The new option is appended, so its index is the last one, size - 1.
        notifyItemInserted(mValues.size-1)
    }

    fun getOptions():ArrayList<String>{
        val options = ArrayList<String>()
        for (modelOption in mValues){
            options.add(modelOption.option)
        }
        return options
    }
}
