/*
 * Turns a list of SubjectModel entries into RecyclerView rows that show class, division and
 * subject names. Each row's ViewHolder looks up its three text views once. Binding fills them and
 * gives the optional listener the bound item when the row or the take-class text is tapped.
 */
package com.valvirix.sactin.Conference

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

/**
 * [RecyclerView.Adapter] that lists class rooms and forwards item and take-class clicks to the listener.
 */
class ClassRoomsAdapter(
        private var mValues: List<SubjectModel>,
        private val mListener: ChooseClassRoomActivity.OnListClickListener?) :
        RecyclerView.Adapter<ClassRoomsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_item_class_room, parent, false)
                return ViewHolder(view)


    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]

        // Joins class and division names with one space, so "8" and "B" show as "8 B".
        holder.textViewClassName.text = item.class_name+" "+item.division_name

        holder.textViewSubjectName.text = item.subject_name

        // Handlers are set again on every bind, so a recycled row reports its current item.
        // Without a listener, taps do nothing.
        holder.itemView.setOnClickListener {
            mListener?.onListClick(item)
        }

        holder.textViewTakeClass.setOnClickListener {
            mListener?.onTakeClassClicked(item)
        }

    }

    override fun getItemCount(): Int = mValues.size

    /**
     * Each item supplies its own view type, but onCreateViewHolder ignores it and inflates the
     * same layout for every type.
     */
    override fun getItemViewType(position: Int): Int {
        return mValues[position].viewType
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewClassName: TextView = mView.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.textViewClassName)
        val textViewSubjectName: TextView = mView.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.textViewSubjectName)
        val textViewTakeClass: TextView = mView.findViewById(R.id.textViewTakeClass)

    }

}
