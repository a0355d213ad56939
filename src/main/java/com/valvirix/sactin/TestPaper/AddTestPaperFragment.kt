/*
 * Fills and saves a test paper form. A "testpaper" argument edits that paper and seeds its date
 * and description; otherwise a "selected_subject" starts a new paper dated today. The chosen date
 * lives in the year, month and day references, which the date listener writes to through
 * AddTestPaperFragmentSetupDateClosure before calling showDate. date() formats them for both the
 * label and the save request. After a save the list is flagged to reload and the back stack pops
 * to it.
 */
package com.valvirix.sactin.TestPaper

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Assessment.saveCallback
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

import java.util.Calendar
import java.util.concurrent.atomic.AtomicReference

/** A teacher's new test paper for the subject chosen (argument `selected_subject`), or a change to one (`testpaper`):
 *  its date, picked from today on, and its description; saved, the list of test papers shows again. */
class AddTestPaperFragment : Fragment() {
    val year = AtomicReference<Int?>()
    /**
     * Calendar months are zero-based, so the writers shown here add one and date() uses the value
     * as it stands.
     */
    val month = AtomicReference<Int?>() // one-based
    val day = AtomicReference<Int?>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_add_test_paper, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val subject = arguments?.getSerializable("selected_subject") as SubjectModel?
        val testPaper = arguments?.getSerializable("testpaper") as TestPaperModel?
        activity?.findViewById<Toolbar>(R.id.toolbarLayout)?.title = if (testPaper == null) "Add TestPaper" else "Edit TestPaper"
        // One of the two arguments must be present; with neither, the !! on testPaper throws.
        view.findViewById<TextView>(R.id.textViewSubject).text = subject?.run { "$subject_name | $class_name $division_name" }
            ?: testPaper!!.run { "$subject_name | $class_name $division_name" }
        val calendar = Calendar.getInstance()
        val picked = Calendar.getInstance()
        // The !! throws if getDate returns null for the stored testpaper_date.
        testPaper?.let { picked.time = SMSUtils.getDate("yyyy-MM-dd", it.testpaper_date)!! }
        year.set(picked.get(Calendar.YEAR))
        month.set(picked.get(Calendar.MONTH) + 1)
        day.set(picked.get(Calendar.DAY_OF_MONTH))
        showDate()
        // calendar still holds the current time and goes to the closure separately from picked,
        // which may hold the edited paper's date.
        view.findViewById<View>(R.id.textViewDate).setOnClickListener(AddTestPaperFragmentSetupDateClosure(this, year, day, month, calendar))
        val description = view.findViewById<EditText>(R.id.editTextDescription)
        testPaper?.let { description.setText(it.testpaper_description) }

        view.findViewById<View>(R.id.buttonSave).setOnClickListener {
            APIClient.getInstance()!!.getClient(view.context).create(APIInterface::class.java)
                .saveTestPaper(testPaper?.id, subject?.teacher_subject_id, date(), description.text.toString().trim())
                .enqueue(saveCallback(view) {
                    // The flag is set before the pop, so the list's onViewCreated sees it and
                    // fetches again.
                    TestPaperListFragment.setShouldReload(true)
                    findNavController().popBackStack(R.id.testPapersFragment, false)
                })
        }
    }

    /**
     * Zero-pads to yyyy-MM-dd: year 7, month 3 and day 5 give "0007-03-05".
     */
    private fun date() = "%04d-%02d-%02d".format(year.get(), month.get(), day.get())

    fun showDate() {
        // view is null before the view exists or after it is destroyed, and then the label is left
        // alone.
        view?.findViewById<TextView>(R.id.textViewDate)?.text = SMSUtils.changeDateFormat("yyyy-MM-dd", "dd MMM, yyyy", date())
    }
}
