/*
 * Shows one test paper, passed as a serialized "testpaper" argument, and offers edit and delete to
 * users whose stored role equals the teacher code. onActivityCreated sets the toolbar title, reads
 * the argument into test_paper and fills the views. The edit button navigates to the add screen
 * with the same paper. The delete menu item opens a confirmation dialog, which sends an
 * asynchronous delete call. A successful delete sets the list screen's reload flag and pops back.
 */
package com.valvirix.sactin.TestPaper

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.navOptions
import androidx.navigation.fragment.findNavController

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TestPaperDetailsFragment : Fragment() {


    lateinit var user: SharedPrefManager.User

    lateinit var test_paper: TestPaperModel

    /**
     * Slide animations used only for the navigation to the edit screen.
     */
    val options = navOptions {
        anim {
            enter = R.anim.side_in_left
            exit = R.anim.slide_out_left
            popEnter = R.anim.slide_in_right
            popExit = R.anim.slide_out_right

        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_test_paper_details, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
        setUpToolBar()


        // Without arguments the method stops after the toolbar setup, and the detail views are
        // never filled.
        if (arguments == null) {
            return
        }

        // setValues reads test_paper, so it must be assigned before that call.
        test_paper = arguments!!.getSerializable("testpaper") as TestPaperModel

        setValues()

        context?.let {
            // onCreateOptionsMenu makes the same teacher check to decide whether the delete item
            // appears, so the edit button and the delete action are shown under the same
            // condition.
            if (SharedPrefManager.getInstance(it).user.role == SMSUtils.TEACHER_CODE) {
                requireView().findViewById<FloatingActionButton>(R.id.fabEdit).visibility = View.VISIBLE
                requireView().findViewById<FloatingActionButton>(R.id.fabEdit).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        val bundle = Bundle()
                        // The paper is passed under the same "testpaper" key that this fragment
                        // reads.
                        bundle.putSerializable("testpaper", test_paper)
                        findNavController().navigate(R.id.action_testPaperDetailsFragment_to_AddTestPaperFragment, bundle, options)
                    }
                })
            }
        }

    }

    private fun setValues() {
        requireView().findViewById<TextView>(R.id.textViewDescription).text = test_paper.testpaper_description
        // Converts the stored year-month-day date into a day, abbreviated month and year form for
        // display.
        requireView().findViewById<TextView>(R.id.textViewDate).text = SMSUtils.changeDateFormat("yyyy-MM-dd", "dd MMM, yyyy", test_paper.testpaper_date)

        requireView().findViewById<TextView>(R.id.textViewSubject).text = test_paper.subject_name
        requireView().findViewById<TextView>(R.id.textViewClass).text = test_paper.class_name + "" + test_paper.division_name

        requireView().findViewById<ImageView>(R.id.ImageViewIcon).setImageResource(SubjectUtils.getSubjectIconResource(test_paper.subject_name))
        requireView().findViewById<ImageView>(R.id.ImageViewIcon).setBackgroundResource(SubjectUtils.getSubjectBackgroundResource(test_paper.subject_name))
    }

    private fun setUpToolBar() {
        activity?.let {
            val toolbar:Toolbar = it.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.toolbarLayout)
            toolbar.title="TestPaper Details"
        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        context?.let {
            if (SharedPrefManager.getInstance(it).user.role == SMSUtils.TEACHER_CODE) {
                inflater.inflate(R.menu.menu_delete, menu)
            }
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the delete item is handled here, and the result of super is returned for it as
        // well.
        if (item.itemId == R.id.action_delete) {
            showDeleteConfirmDialog()
        }

        return super.onOptionsItemSelected(item)
    }


    fun showDeleteConfirmDialog() {
        AlertDialog.Builder(context)
            .setMessage("Are sure to delete ? ")
            .setPositiveButton(android.R.string.yes, object:DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                    // Deletion starts only after the user confirms; the cancel button closes the
                    // dialog without doing anything else.
                    deleteTestPaper(test_paper.id)
                }
            })
            .setNegativeButton(android.R.string.cancel, object:DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface?, which: Int) {

                }
            })
            .show()
    }

    private fun deleteTestPaper(test_paper_id:Int) {

        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        // Builds the Retrofit service from the shared client for this fragment's context.
        val apiService = context?.let { APIClient.getInstance()!!.getClient(it) }!!.create(APIInterface::class.java)

        val call = apiService.deleteTestPaper(test_paper_id)
        // enqueue runs the request in the background and delivers the callbacks later, when the
        // fragment's view may already be destroyed.
        call.enqueue(object : Callback<APIInterface.Model.DeleteResult?> {
            override fun onResponse(call: Call<APIInterface.Model.DeleteResult?>, response: Response<APIInterface.Model.DeleteResult?>) {
                // Returning when the view is null keeps requireView below from throwing after the
                // user has left the screen.
                if (view == null) return
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                if (response.isSuccessful()) {
                    context?.let {
                        Toasty.success(it,"Delete Successful",Toast.LENGTH_SHORT,true).show()
                    }
                    // Sets the list screen's reload flag before popping back to that screen.
                    TestPaperListFragment.setShouldReload(true)
                    findNavController().popBackStack()
                } else {
                    context?.let {
                        Toasty.error(it, "Failed to Delete !", Toast.LENGTH_SHORT,true).show()
                    }
                }
            }

            // Retrofit sends network and conversion failures here, while non-2xx responses reach
            // the error branch of onResponse.
            override fun onFailure(call: Call<APIInterface.Model.DeleteResult?>, t: Throwable) {
                if (view == null) return
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.let {
                    it.visibility = View.GONE
                }
                context?.let {
                    Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT,true).show()
                }
            }
        })
    }


}
