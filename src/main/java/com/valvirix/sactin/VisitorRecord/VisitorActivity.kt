/*
 * Loads the visitor records once, on creation, and shows them in a RecyclerView. The activity is
 * the list's click listener, and it opens a tapped visitor's details as a fragment over the list.
 */
package com.valvirix.sactin.VisitorRecord

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GetVisitorsResult
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The visitor records: the list (VisitorAdapter); a visitor's DetailFragment opens over it. */
class VisitorActivity : AppCompatActivity(), VisitorAdapter.OnListClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_visitor)
        title = "Visitor Records"
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        APIClient.getInstance()!!.getClient(this).create(APIInterface::class.java).visitors
            .enqueue(object : Callback<GetVisitorsResult> {
                override fun onResponse(call: Call<GetVisitorsResult>, response: Response<GetVisitorsResult>) {
                    // The adapter is set only on a successful reply, and its body must then be
                    // present for the !!. An error reply shows its HTTP message and leaves the
                    // list empty.
                    if (response.isSuccessful) recyclerView.adapter = VisitorAdapter(response.body()!!.data, this@VisitorActivity)
                    else Toasty.error(this@VisitorActivity, response.message()).show()
                }

                override fun onFailure(call: Call<GetVisitorsResult>, t: Throwable) {
                    Toasty.error(this@VisitorActivity, R.string.no_network_message).show()
                }
            })
    }

    override fun onlistclicked(item: VisitorModel) {
        // The visitor goes under the key "subject". The transaction joins the back stack, so Back
        // returns to the list.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, DetailFragment().apply { arguments = bundleOf("subject" to item) })
            .addToBackStack(null)
            .commit()
    }
}
