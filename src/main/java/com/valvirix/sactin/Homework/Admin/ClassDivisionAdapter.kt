/*
 * Shows a list of classes, each row holding the class name and a nested three-column grid of that
 * class's divisions, built by DivisionsAdapter. Tapping a row passes its ClassModel to the
 * fragment's listener, if one is set. The listener given to DivisionsAdapter opens
 * CompleteHomeWorkListActivity with the chosen ClassDivisionModel as the "class" extra.
 */
package com.valvirix.sactin.Homework.Admin

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

class ClassDivisionAdapter(private val mValues: List<ClassModel>, private val mListener: CompleteClassListFragment.OnListClickListener?) : RecyclerView.Adapter<ClassDivisionAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_class_new, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]

        holder.textViewClassName.text = item.mClass.class_name

        // A fresh listener and nested adapter are built on every bind, so a recycled holder never
        // keeps the previous row's divisions.
        var listner = object : OnListClickListener {
            override fun onListClick(item: ClassDivisionModel) {
                val intent = Intent(holder.context, CompleteHomeWorkListActivity::class.java)
                // Passed as Serializable under the key "class"; the receiving activity must read
                // that same key.
                intent.putExtra("class", item)
                holder.context.startActivity(intent)
            }
        }
        holder.listner = listner

        holder.mAdapter = DivisionsAdapter(item.divisions, listner)
        // Three spans per row, so seven divisions fill three grid rows laid out 3, 3 and 1.
        holder.recyclerView.layoutManager = GridLayoutManager(holder.context, 3)
        holder.recyclerView.adapter = holder.mAdapter



        with(holder.itemView) {
            // Stores the bound ClassModel on the view for code that reads the tag.
            tag = item
            setOnClickListener {
                mListener?.onListClick(item)
            }
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        val recyclerView: RecyclerView = mView.findViewById(R.id.recyclerView)
        val textViewClassName: TextView = mView.findViewById(R.id.textViewClassName)
        var listner:OnListClickListener? = null
        var mAdapter: DivisionsAdapter? = null
        val context = mView.context
    }

    interface OnListClickListener {
        fun onListClick(item: ClassDivisionModel)
    }
}
