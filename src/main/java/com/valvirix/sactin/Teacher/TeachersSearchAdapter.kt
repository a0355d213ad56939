/*
 * Shows teacher search results in a RecyclerView, with an optional loading row after the last
 * teacher. Callers add pages with addData, reset with clearData and switch hasLoading; each change
 * sends the matching notify call. getItemViewType picks the loading type only for the extra
 * position at mValues.size. Teacher rows load their photo from the API base URL and report taps to
 * the listener.
 */
package com.valvirix.sactin.Teacher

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

class TeachersSearchAdapter(private val mListener: TeacherSearchActivity.OnListClickListener?): RecyclerView.Adapter<TeachersSearchAdapter.ViewHolder>(){

    var hasLoading : Boolean = false
        set(value) { // the loading row comes or goes after the teachers
            // Same-value writes are ignored, so the row is never inserted or removed twice.
            if (field != value) {
                field = value
                // The field is set first, so getItemCount already counts the row when notified;
                // with 10 teachers, enabling inserts position 10.
                if (value) notifyItemInserted(mValues.size) else notifyItemRemoved(mValues.size)
            }
        }

    private val mValues: ArrayList<TeacherModel> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeachersSearchAdapter.ViewHolder {
        val view = if (viewType == 1) { LayoutInflater.from(parent.context).inflate(R.layout.layout_loading, parent, false)} else{LayoutInflater.from(parent.context).inflate(R.layout.list_item_choose_teacher, parent, false)}
        return ViewHolder(view)
    }

    inner class ViewHolder(mView: View): RecyclerView.ViewHolder(mView) {
        // Nullable because the loading layout has none of these views
        val textViewTeacherName: TextView? = mView.findViewById(R.id.textViewTeacherName)
        val textViewDesignation: TextView? = mView.findViewById(R.id.textViewDesignation)
        val imageViewProfile: CircleImageView? = mView.findViewById(R.id.imageViewProfile)
        val context: Context = itemView.context
    }

    fun getList(): ArrayList<TeacherModel> {
        // Returns the backing list itself, so edits made through it send no notify calls.
        return mValues
    }

    override fun onBindViewHolder(holder: TeachersSearchAdapter.ViewHolder, position: Int) {

        if(holder.itemViewType == 2) {
            // The position indexes mValues directly, because the loading row only ever sits after
            // all teachers.
            val item: TeacherModel = mValues[position]
            holder.textViewTeacherName!!.text = item.name
            holder.textViewDesignation!!.text = item.designation
            Glide.with(holder.itemView.context).load(APIClient.BASE_URL + item.photo).apply(RequestOptions().placeholder(R.drawable.empty_profile)).into(holder.imageViewProfile!!)

            holder.itemView.tag = item
            holder.itemView.setOnClickListener {
                // A null listener means taps do nothing.
                mListener?.onListClick(item, holder.imageViewProfile)
            }
        }
    }
    override fun getItemCount(): Int {
        return if(hasLoading){
            mValues.size + 1;
        }else{
            mValues.size
        }
    }
    // 1 = loading footer after the last item, 2 = teacher row
    override fun getItemViewType(position: Int): Int {
        return if(mValues.size == position && hasLoading){
            1;
        }else{
            2;
        }
    }
    fun getCount(): Int{
        return mValues.size;
    }
    fun addData(listItems: ArrayList<TeacherModel>){
        // The old size is the start of the new range; 20 existing plus 10 added inserts positions
        // 20 to 29.
        val index = mValues.size;
        mValues.addAll(listItems);
        notifyItemRangeInserted(index, listItems.size);
    }
    fun clearData(){
        mValues.clear();
        // Every position is gone, so the whole list is refreshed.
        notifyDataSetChanged();
    }
}
