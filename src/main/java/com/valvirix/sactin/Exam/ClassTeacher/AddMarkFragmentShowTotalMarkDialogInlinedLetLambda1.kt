/*
 * Handles the confirm button of the total-mark dialog. An empty entry is rejected; otherwise the
 * total is stored on the fragment, shown, passed to the adapter and the dialog is closed.
 */
package com.valvirix.sactin.Exam.ClassTeacher

import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.valvirix.sactin.R

class AddMarkFragmentShowTotalMarkDialogInlinedLetLambda1(
    private val editTextTotal: EditText,

    private val mAlertDialog: AlertDialog,
    private val fragment : AddMarkFragment

) : View.OnClickListener {

    override fun onClick(view: View?) {



        val total = editTextTotal.text.toString()


        // The dialog stays open on empty input.
        if(total.length == 0){
            editTextTotal.error = "Please Enter Total Mark"
            editTextTotal.requestFocus()

        }else{
            fragment.total_mark = total

            val textView = fragment.view!!.findViewById<TextView>(R.id.textViewTotalMark)
            textView.text = fragment.total_mark
            if(fragment.mAdapter!= null){
                fragment.mAdapter!!.total_mark = fragment.total_mark
                // Rebinds every row; setText there re-triggers the mark watcher, so errors are
                // checked against the new total.
                fragment.mAdapter!!.notifyDataSetChanged()
            }


            mAlertDialog.dismiss()

        }






    }
}
