/*
 * Shows one visitor's details. onCreateView inflates the detail layout and looks up each text and
 * image view. It then reads the VisitorModel passed in the fragment arguments, copies its text
 * fields into the views and has Glide load the visitor photo and ID proof images. The views and
 * visitor are kept in lateinit fields, so they can be used only after onCreateView has run.
 */
package com.valvirix.sactin.VisitorRecord

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.R

class DetailFragment : Fragment() {

    /**
     * Set from the "subject" argument in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var visitor_details: VisitorModel
    lateinit var tvName: TextView
    lateinit var tvIntime:TextView
    lateinit var tvOuttime:TextView
    lateinit var tvDate:TextView
    lateinit var tvEmail:TextView
    lateinit var tvMobile:TextView
    lateinit var tvSource:TextView
    lateinit var tvPurpose:TextView
    lateinit var imageView: ImageView
    lateinit var imageView2: ImageView

    companion object {}

   override fun onCreateView(inflater: LayoutInflater,container: ViewGroup?,savedInstanceState: Bundle?): View {
       val view = inflater.inflate(R.layout.fragment_detail, container, false)
       tvName = view.findViewById(R.id.tv_name)
       tvIntime = view.findViewById(R.id.tv_intime)
       tvOuttime = view.findViewById(R.id.tv_outtime)
       tvDate = view.findViewById(R.id.tv_date)
       tvEmail= view.findViewById(R.id.tv_email)
       tvMobile = view.findViewById(R.id.tv_mobile)
       tvSource = view.findViewById(R.id.tv_source)
       tvPurpose = view.findViewById(R.id.tv_purpose)
       imageView = view.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.imageView)
       imageView2 = view.findViewById(R.id.imageView2)

       // requireArguments throws if the fragment was created without a Bundle, and the cast fails
       // unless "subject" holds a VisitorModel, so callers must put one there before the fragment
       // is shown.
       visitor_details = requireArguments().getSerializable("subject")as VisitorModel
       tvName.setText(visitor_details.visitor_name)
       tvIntime.setText(visitor_details.in_time)
       tvOuttime.setText(visitor_details.out_time)
       tvDate.setText(visitor_details.entry_date)
       tvEmail.setText(visitor_details.email)
       tvMobile.setText(visitor_details.visitor_mobile)
       tvSource.setText(visitor_details.source)
       tvPurpose.setText(visitor_details.purpose)

       // Photo and ID proof are served relative to the API base URL
       Glide.with(this).load(APIClient.BASE_URL+visitor_details.visitor_photo).into(imageView)
       // Glide.with(this) ties both image loads to this fragment's lifecycle, so they stop when
       // the fragment is destroyed.
       Glide.with(this).load(APIClient.BASE_URL+visitor_details.id_proof).into(imageView2)

        return view
    }

}
