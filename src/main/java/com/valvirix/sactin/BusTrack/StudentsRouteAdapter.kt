/*
 * Adapter that shows a fixed list of StudentModel entries in a RecyclerView, one row per student,
 * built from the list_item_student_route layout. When a row is bound, it fills in the name and a
 * class line, and loads the photo through Glide by appending the item's photo path to
 * APIClient.BASE_URL, showing empty_profile until the image arrives. A tap on a row passes that
 * row's StudentModel to the optional listener. ViewHolder looks up its views once when it is
 * created, so binding only assigns values.
 */
package com.valvirix.sactin.BusTrack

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

class StudentsRouteAdapter(
    private val mValues: List<StudentModel>,
    private val mListener: StudentsListRouteFragment.OnListClickListener?
) :
    RecyclerView.Adapter<StudentsRouteAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_student_route,
                parent,
                false
            )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        with(holder) {
            textViewName.text = item.student_name
            // Class and division are joined with one space, so class "5" and division "A" show as
            // "5 A".
            textViewClassName.text = item.class_name + " " + item.division_name
            Glide.with(itemView.context)
                .load(APIClient.BASE_URL + item.photo)
                .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                .into(imageViewProfile)

            with(itemView) {
                // The row view keeps its current StudentModel as its tag.
                tag = item
                // With a null listener, taps on the row do nothing.
                setOnClickListener { mListener?.onListClick(item) }
            }
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val imageViewProfile: CircleImageView
                        val textViewName: TextView
                        val textViewClassName: TextView
                        val textViewIsAbsent: TextView


        init {
            imageViewProfile = mView.findViewById(R.id.imageViewProfile)
            textViewName = mView.findViewById(R.id.textViewStudentName)
            textViewClassName = mView.findViewById(R.id.textViewClassName)
            textViewIsAbsent = mView.findViewById(R.id.textViewIsAbsent)
        }
    }

}
