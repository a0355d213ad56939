/*
 * Supplies RecyclerView rows from a fixed list of VisitorModel items. Each row inflates
 * list_item_teacher into a plain ViewHolder, and the row count follows the list size.
 */
package com.valvirix.sactin.VisitorRecord

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

class TempAdapter(private val mValues: List<VisitorModel>) : RecyclerView.Adapter<TempAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_teacher, parent, false)

        return ViewHolder(view)

    }



    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = mValues[position]
    }



    /**
     * An empty list gives zero rows.
     */
    override fun getItemCount(): Int = mValues.size



    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView)

}
