/*
 * Binds a fixed list of teachers to rows showing each teacher's name, subject and photo. Each
 * holder looks up its views once. Binding fills those views and wires the row and its call button
 * to the listener; the row click also passes the row's current position.
 */
package com.valvirix.sactin.Teacher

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

/** A child's teachers with the subject each teaches; a tap on the row or on its call button goes to the listener. */
class TeachersAdapter(
    private val mValues: ArrayList<TeacherModel>,
    private val mListener: TeacherListActivity.OnListClickListener
) : RecyclerView.Adapter<TeachersAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_teachers, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewTeacherName.text = item.name
        holder.textViewSubject.text = item.subject_name
        // The photo path is appended to APIClient.BASE_URL, and the empty profile image shows
        // while the photo loads.
        Glide.with(holder.itemView.context).load(APIClient.BASE_URL + item.photo)
            .apply(RequestOptions().placeholder(R.drawable.empty_profile)).into(holder.imageViewProfile)

        holder.itemView.tag = item
        // adapterPosition is read at click time, so it reflects any moves since the row was bound.
        holder.itemView.setOnClickListener { mListener.onListClick(item, holder.adapterPosition) }
        holder.imageViewCall.setOnClickListener { mListener.onCallClicked(item) }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewTeacherName: TextView = mView.findViewById(R.id.textViewTeacherName)
        /**
         * The subject is shown in the view whose id is textViewDesignation.
         */
        val textViewSubject: TextView = mView.findViewById(R.id.textViewDesignation)
        val imageViewProfile: CircleImageView = mView.findViewById(R.id.imageViewProfile)
        val imageViewCall: View = mView.findViewById(R.id.imageViewCall)
    }
}
