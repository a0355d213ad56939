/*
 * Backs a RecyclerView list of library members that can end with an optional loading row. When
 * hasLoading is true, getItemCount reports one extra position past the last member.
 * getItemViewType marks that position as type 1, which inflates the loading layout, and every
 * other position as type 2, which binds one member. Type 2 rows show the member's text fields and
 * a Glide-loaded photo, and pass the member to the listener when tapped. addData appends further
 * pages and clearData empties the list.
 */
package com.valvirix.sactin.Library.Librarian

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.R

import java.util.ArrayList

class MemberSearchAdapter(
    val mValues: ArrayList<LibraryMemberModel>,
    val listener: OnListClickListener
) :
    androidx.recyclerview.widget.RecyclerView.Adapter<MemberSearchAdapter.ViewHolder>() {
    /**
     * Setting this only changes what getItemCount and getItemViewType report; the adapter is not
     * notified. For example, 10 members with the flag set give a count of 11, and position 10 is
     * the loading row.
     */
    var hasLoading: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View
        if (viewType == 1) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.layout_loading, parent, false)
        } else {
            view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_search_member, parent, false)
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Type 1 rows get no binding, because their position equals mValues.size and mValues.get
        // would be out of range there.
        if (holder.itemViewType == 2) {
            val item = mValues.get(position)
            holder.textViewStudentName!!.text = item.vchr_student_name
            holder.textViewDivision!!.text = item.vchr_division_name
            holder.textViewClass!!.text = item.vchr_class_name
            // An issued_books_count of 3 shows as "issued books count: 3".
            holder.textViewIssuedBookCount!!.text = "issued books count: " + item.issued_books_count.toString()

            // The image URL is APIClient.BASE_URL joined directly with the student_photo path, and
            // the empty_profile drawable is the placeholder.
            Glide.with(holder.itemView.context)
                .load(APIClient.BASE_URL + item.student_photo)
                .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                .into(holder.imageViewProfile!!)


            // The listener receives the item captured when this row was bound.
            holder.itemView.setOnClickListener { listener.onlistclicked(item) }
        }
    }

    override fun getItemCount(): Int {
        if (hasLoading) {
            return mValues.size + 1
        } else {
            return mValues.size
        }
    }

    /**
     * The lookups are nullable so one holder class can wrap both layouts; the !! accesses run only
     * for type 2 rows.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewStudentName: TextView? = mView.findViewById(R.id.textViewStudentName)
        val textViewDivision: TextView? = mView.findViewById(R.id.textViewDivision)
        val textViewClass: TextView? = mView.findViewById(R.id.textViewClass)
        val imageViewProfile: ImageView? = mView.findViewById<CircleImageView>(R.id.imageViewProfile)
        val textViewIssuedBookCount: TextView? = mView.findViewById(R.id.textViewIssuedBookCount)
        val context: Context = itemView.context
    }

    /**
     * Appends a new page after the existing members and keeps the rows already shown.
     */
    fun addData(items: ArrayList<LibraryMemberModel>) {
        val previousSize = mValues.size
        mValues.addAll(items)
        // notify from the first appended position once the data are added
        notifyItemRangeChanged(previousSize, mValues.size)
    }

    /**
     * hasLoading is left as it is, so a loading row can still appear when the list is empty.
     */
    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Only the index just past the last member can be the loading row.
        if (mValues.size == position && hasLoading) {
            return 1
        } else return 2
    }

    interface OnListClickListener {
        fun onlistclicked(item: LibraryMemberModel)
    }
}
