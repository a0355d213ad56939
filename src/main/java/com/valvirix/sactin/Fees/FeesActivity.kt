/*
 * Fetches a student's fees and only then starts the fees navigation graph, passing the fees in as
 * its "fees" argument. There is no fees data, the graph is not set. An empty list ends the
 * activity with a "No fees due" message. The activity also hands the payment gateway's result on
 * to the fragment being shown.
 */
package com.valvirix.sactin.Fees

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** A child's ("student_id") fees: the fees due, reviewed and paid in the graph fees_navigation. */
class FeesActivity : AppCompatActivity() {

    /**
     * Looked up on every use; the cast throws when the layout has no NavHostFragment under that
     * id.
     */
    private val navHost get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_navigation_host)

        // A missing "student_id" extra is sent as 0.
        APIClient.getInstance()!!.getClient(this).create(APIInterface::class.java)
            .getStudentFees(intent.getIntExtra("student_id", 0))
            .enqueue(object : Callback<APIInterface.Model.StudentFeesResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.StudentFeesResult>,
                    response: Response<APIInterface.Model.StudentFeesResult>
                ) {
                    val fees = response.body()?.data
                    // The three cases are: a missing body shows an error and leaves the screen
                    // empty; an empty list finishes the activity; otherwise the graph is set with
                    // the list as its argument.
                    when {
                        fees == null -> Toasty.error(this@FeesActivity, "Failed ! Please Try Again Later", Toasty.LENGTH_SHORT, true).show()
                        fees.isEmpty() -> {
                            Toasty.success(this@FeesActivity, "No fees due", Toasty.LENGTH_SHORT, true).show()
                            finish()
                        }
                        else -> navHost.navController.setGraph(R.navigation.fees_navigation, bundleOf("fees" to fees))
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.StudentFeesResult>, t: Throwable) {
                    Toasty.error(this@FeesActivity, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
                }
            })
    }

    // the payment gateway answers this activity, which PayFeesFragment started it with: hand the answer on to the screen
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result goes to the primary navigation fragment, which is the fragment currently
        // shown by the host. When there is none, the result is dropped.
        navHost.childFragmentManager.primaryNavigationFragment?.onActivityResult(requestCode, resultCode, data)
    }
}
