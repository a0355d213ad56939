/*
 * Shows a list of StudentModel items as rows with a name and a profile photo, and forwards row
 * taps to an optional listener. Rows are inflated in onCreateViewHolder, and each ViewHolder looks
 * up its two views once, so onBindViewHolder only fills in content.
 */
package com.valvirix.sactin.Feeds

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
import com.valvirix.sactin.Student.StudentModel

class StudentAdapter(
    private val mValues: List<StudentModel>,
    private val mListener: OnStudentListClickListener?
) : RecyclerView.Adapter<StudentAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_student, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewName.text = item.student_name

        // The photo URL is BASE_URL followed by item.photo, and the placeholder image is shown
        // while the photo loads.
        Glide.with(holder.itemView.context)
            .load(APIClient.BASE_URL + item.photo)
            .apply(RequestOptions().placeholder(R.drawable.empty_profile))
            .into(holder.imageViewProfile)

        with(holder.itemView) {
            // The row's tag and its click listener are both reset on every bind, so a recycled row
            // always reports the item it currently shows. If the listener is null, taps do
            // nothing.
            tag = item

            setOnClickListener {
                mListener?.onListClick(item)
            }
        }
    }

    /**
     * The row count is the size of the list given at construction, and onBindViewHolder indexes
     * that list directly by position.
     */
    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewName: TextView = mView.findViewById(R.id.textViewTitle)
        val imageViewProfile: CircleImageView = mView.findViewById(R.id.imageViewProfile)
    }

    /**
     * The caller implements this to receive the StudentModel of the tapped row.
     */
    interface OnStudentListClickListener {
        fun onListClick(item: StudentModel)
    }

}
