/*
 * Binds teachers to RecyclerView rows and can add one extra loading row after them. View type 1 is
 * the loading row and type 2 is a teacher row. Both are inflated into the same ViewHolder, whose
 * views stay null for the loading layout. Callers append pages with addData and switch the
 * trailing row on or off with setHasLoading. A tap on a teacher row is passed to the activity's
 * listener.
 */
package com.valvirix.sactin.Chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.R
import com.valvirix.sactin.Teacher.TeacherModel

class TeacherListAdapter(private val mListener: TeachersListAdminChatActivity.OnListClickListener?) :
    RecyclerView.Adapter<TeacherListAdapter.ViewHolder>() {

    private var hasLoading = false
    fun setHasLoading(hasLoading: Boolean) {
        // the loading row comes or goes after the teachers
        if (this.hasLoading != hasLoading) {
            this.hasLoading = hasLoading
            // Position mValues.size is the slot just after the last teacher. With 5 teachers, the
            // loading row is inserted at or removed from position 5.
            if (hasLoading) notifyItemInserted(mValues.size) else notifyItemRemoved(mValues.size)
        }
    }
    private val mValues: ArrayList<TeacherModel> = ArrayList()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = if (viewType == 1) {
            LayoutInflater.from(parent.context).inflate(R.layout.layout_loading, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_choose_teacher, parent, false)
        }
        return ViewHolder(view)
    }

    fun getList(): ArrayList<TeacherModel>{
        return mValues
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Loading rows have nothing to bind.
        if (holder.itemViewType == 2) {
            val item :TeacherModel=mValues[position]
            holder.textViewTeacherName!!.text = item.name
            holder.textViewDesignation!!.text = item.designation

            val context = holder.itemView.context
            val options = RequestOptions().placeholder(R.drawable.empty_profile)

            // The photo path is appended to BASE_URL, and the placeholder shows until the image
            // loads or if it fails.
            Glide.with(context).load(APIClient.BASE_URL+item.photo).apply(options).into(holder.imageViewProfile!!)

            with(holder.itemView) {
                tag = item
                setOnClickListener {
                    mListener?.onListClick(item)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // One extra position is counted for the loading row while it is shown.
        return if(hasLoading) mValues.size + 1 else mValues.size
    }

    override fun getItemViewType(position: Int): Int {
        // With 5 teachers and loading on, positions 0 to 4 are teachers and position 5 is the
        // loading row.
        return if ((mValues.size == position) && hasLoading) {
            1
        } else {
            2
        }
    }
    fun getCount(): Int {
        return mValues.size
    }

    fun addData(listItems: ArrayList<TeacherModel>) {
        val size: Int = mValues.size
        mValues.addAll(listItems)
        // The notice starts at the old size. For example, 5 existing teachers plus 3 new ones
        // announces positions 5 to 7, which pushes a shown loading row down.
        notifyItemRangeInserted(size, listItems.size)
    }

    fun clearData() {
        mValues.clear()
        // This leaves hasLoading unchanged, so a caller that wants no loading row must also call
        // setHasLoading(false).
        notifyDataSetChanged()
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        // Views are absent in the loading layout, so they stay nullable
        val textViewTeacherName: TextView? = mView.findViewById(R.id.textViewTeacherName)
        val textViewDesignation: TextView? = mView.findViewById(R.id.textViewDesignation)
        val imageViewProfile: CircleImageView? = mView.findViewById(R.id.imageViewProfile)
        val context: Context = itemView.context

    }

}
