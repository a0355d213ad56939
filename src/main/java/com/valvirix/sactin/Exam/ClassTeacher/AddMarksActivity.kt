/*
 * Hosts the add-marks navigation flow for one subject and fills a batch spinner from the server.
 * onCreate reads the subject from the launching intent, passes it in a bundle as arguments to a
 * navigation host built from the add-marks graph, and commits that host into the container. It
 * then starts the batch request. The callback replaces the companion list shared by all instances,
 * fills the spinner and preselects the active batch.
 */
package com.valvirix.sactin.Exam.ClassTeacher

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.navigation.fragment.NavHostFragment

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Exam.BatchModel
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddMarksActivity : AppCompatActivity() {

    lateinit var selected_subject: SubjectModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_exam_mark)
        setSupportActionBar(findViewById(R.id.toolbarLayout))

        // The cast throws if the extra is missing or is not a SubjectModel.
        selected_subject = intent.getSerializableExtra("subject") as SubjectModel

        val bundle = Bundle()
        bundle.putSerializable("subject", selected_subject)
        val graph = NavHostFragment.create(R.navigation.add_marks_navigation, bundle)
        val fragmentManager = supportFragmentManager
        // Making the host the primary navigation fragment lets it handle back presses for its own
        // back stack before the activity does.
        fragmentManager.beginTransaction().replace(R.id.fragment_container, graph)
            .setPrimaryNavigationFragment(graph).commit()

        getBatches()

        val spnr: AppCompatSpinner = findViewById(R.id.appCompatSpinnerBatch)
        // The user cannot change the batch; only the code below sets its selection.
        spnr.isEnabled = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Makes the toolbar up arrow act like the back button.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Each successful batch response overwrites this list.
         */
        var batches = ArrayList<BatchModel>()
    }

    private fun getBatches() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        val retrofit = APIClient.getClient(this)
        // The !! throws if the client factory returns null.
        val apiInterface = retrofit!!.create(APIInterface::class.java)
        val call = apiInterface.batch

        call.enqueue(object : Callback<APIInterface.Model.BatchResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.BatchResult>,
                response: Response<APIInterface.Model.BatchResult>
            ) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                // An unsuccessful response hides the progress bar but leaves the spinner empty and
                // the list unchanged, with no message.
                if (response.isSuccessful) {
                    // Throws if a successful response has no body.
                    batches = response.body()!!.data

                    // Index i here matches batches[i], so a spinner position is also a batch
                    // index.
                    val batch_names = arrayOfNulls<String>(batches.size)

                    for (i in batches.indices) {
                        batch_names[i] = batches[i].batchname
                    }

                    val adapter =
                        ArrayAdapter(
                            this@AddMarksActivity,
                            android.R.layout.simple_spinner_item,
                            batch_names
                        )
                    adapter.setDropDownViewResource(R.layout.spinner_item)
                    findViewById<AppCompatSpinner>(R.id.appCompatSpinnerBatch).adapter = adapter

                    // Picks the first batch whose status is 1, or null if none is.
                    val active_batch = batches.find { it.active_batch_status == 1 }

                    // indexOf(null) gives -1, and index 0 is already the spinner's default, so
                    // only positive indices need setSelection. For example, an active batch at
                    // index 2 selects position 2.
                    if (batches.indexOf(active_batch) > 0) {
                        findViewById<AppCompatSpinner>(R.id.appCompatSpinnerBatch).setSelection(
                            batches.indexOf(
                                active_batch
                            )
                        )
                    }

                    // Both callbacks are empty, so selection changes do nothing.
                    findViewById<AppCompatSpinner>(R.id.appCompatSpinnerBatch).onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*>,
                                view: View?,
                                position: Int,
                                id: Long
                            ) {

                            }

                            override fun onNothingSelected(parent: AdapterView<*>) {

                            }

                        }
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.BatchResult>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                call.cancel()
                Toasty.error(this@AddMarksActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }
        })
    }

}
