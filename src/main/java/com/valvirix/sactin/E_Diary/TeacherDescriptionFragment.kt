/*
 * Shows one e-diary entry, passed as the serializable argument e_diary, and fills the class, date
 * and text views once the layout exists.
 */
package com.valvirix.sactin.E_Diary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

/** One of the teacher's e-diary entries ("e_diary"): its class, date and text. */
class TeacherDescriptionFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_teacher_description, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws when the fragment has no arguments, and the cast fails when
        // e_diary is missing or of another type.
        val eDiary = requireArguments().getSerializable("e_diary") as EdiaryModel
        view.findViewById<TextView>(R.id.textViewClass).text = "${eDiary.classes.class_name} ${eDiary.division.division_name}"
        // Unlike the list, this also shows the time of day with AM/PM; a date that cannot be
        // parsed is shown as stored.
        view.findViewById<TextView>(R.id.textViewDate).text =
            SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy hh:mm a", eDiary.created_at)
        view.findViewById<TextView>(R.id.textViewDetails).text = eDiary.description
    }
}
