/*
 * Binds a list of BirthdayModel rows to RecyclerView cards, each showing the capitalised student
 * name, class plus division, and a photo loaded by Glide. Each bound card keeps its item as the
 * view tag and passes taps to the optional listener. The adapter reads the list by position and
 * never changes it, so the item count is the list size.
 */
package com.valvirix.sactin.Admin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

class BirthdaysAdapter(
    private val mValues: List<BirthdayModel>,
    private val mListener: PrincipalHomeFragment.OnBirthdayListClickListener?
) : RecyclerView.Adapter<BirthdaysAdapter.ViewHolder>() {
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val imageViewProfile: CircleImageView = mView.findViewById(R.id.imageViewProfile)
        val textViewName: TextView = mView.findViewById(R.id.textViewName)
        val textViewClass: TextView = mView.findViewById(R.id.textViewClass)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BirthdaysAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_student_birthday, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: BirthdaysAdapter.ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewName.text = SMSUtils.CapitaliseFirst(item.studname)
        // Class and division are joined by one space, so classname "5" and divname "A" give "5 A".
        holder.textViewClass.text = "".plus(item.classname).plus(" ").plus(item.divname)

        with(holder.itemView) {
            tag = item
            // The click listener is set again on every bind because holders are recycled across
            // items. With a null listener, taps do nothing.
            setOnClickListener { mListener?.onListClick(item) }
        }

        // The URL is BASE_URL followed directly by the stored photo path. The placeholder shows
        // until the image loads.
        Glide.with(holder.itemView.context).load(
            APIClient.BASE_URL + item.photo
        ).apply(RequestOptions().placeholder(R.drawable.empty_profile)).into(holder.imageViewProfile)
    }

    override fun getItemCount(): Int = mValues.size
}
