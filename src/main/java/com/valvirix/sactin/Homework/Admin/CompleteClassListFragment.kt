/*
 * Fetches the list of complete class divisions from the server, groups them by class and shows one
 * row per class in a RecyclerView. The view is inflated first, then onActivityCreated wires the
 * swipe-to-refresh gesture and the add button and starts the first fetch. Each fetch resets the
 * shared classDivisionList, and the async callback replaces it on success before setupRecyclerView
 * rebuilds the grouped list and a fresh adapter. The add button opens ChooseSubjectsActivity for a
 * result.
 */
package com.valvirix.sactin.Homework.Admin

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Homework.Teacher.ChooseSubjectsActivity
import com.valvirix.sactin.R
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CompleteClassListFragment : Fragment() {

    companion object {
        fun newInstance(): CompleteClassListFragment {
            return CompleteClassListFragment()
        }
    }

     /**
      * Created anew on every rebuild in setupRecyclerView, so it is only initialised after the
      * first response arrives.
      */
     lateinit var mAdapter: ClassDivisionAdapter
    /**
     * Holds the raw divisions from the last fetch; it is emptied before each request, so a failed
     * or unsuccessful call leaves it empty.
     */
    var classDivisionList: List<ClassDivisionModel> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_classes, container, false)
    }

    /**
     * The listeners need the inflated view, which is why this runs after onCreateView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getAllClasses()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getAllClasses()
            }
        })

        requireView().findViewById<ExtendedFloatingActionButton>(R.id.fabAdd).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(context, ChooseSubjectsActivity::class.java)
                // REQ_CODE identifies this request when the started activity returns a result.
                startActivityForResult(intent,REQ_CODE)
            }
        })
    }

     private fun setupRecyclerView() {
        val listner = object :OnListClickListener{
            override fun onListClick(item: ClassModel) {

            }
        }

        // The no-data label was hidden by getAllClasses, so it only reappears when this fetch
        // produced nothing.
        if(classDivisionList.size==0){
            requireView().findViewById<TextView>(R.id.textViewNoData).visibility= View.VISIBLE
        }

        val list = ArrayList<ClassModel>()
        // sortedBy is stable, so divisions of one class keep their server order while equal
        // class_ids become adjacent, which the single-pass grouping below relies on.
        classDivisionList = classDivisionList.sortedBy {
            it.class_id
        }
        var classId = -1

        // Group the sorted divisions by class; the first division of a class also serves as the class entry
        classDivisionList.forEach {
            // For class_ids 1, 1, 2 this makes two entries: the first holds divisions one and two,
            // the second holds division three.
            if (classId != it.class_id){
                classId = it.class_id
                val model = ClassModel(it,ArrayList<ClassDivisionModel>())

                model.divisions.add(it)
                list.add(model)
            }
            else{
                list[list.size - 1].divisions.add(it)

            }
        }

        mAdapter = ClassDivisionAdapter(list, listner)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@CompleteClassListFragment.context, RecyclerView.VERTICAL, false)
            adapter = mAdapter
        }
    }



    private fun getAllClasses() {
        // The spinner is shown here for the first load as well as for pulls, and is cleared in
        // both callbacks.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = true
        requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.GONE

        classDivisionList = ArrayList()

        // The Retrofit client is built from the host activity, and the call is queued so the
        // results arrive later in the callbacks.
        activity?.let { APIClient.getInstance()!!.getClient(it) }!!.create(APIInterface::class.java).completeClasses
            .enqueue(object : Callback<APIInterface.Model.GetClassDivisionResult> {
                override fun onResponse(call: Call<APIInterface.Model.GetClassDivisionResult>, response: Response<APIInterface.Model.GetClassDivisionResult>) {
                    // The view may have been destroyed while the request was in flight, and
                    // requireView would throw then.
                    if (view == null) return
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                    if (response.isSuccessful)
                        // On an unsuccessful response the list stays empty, so the rebuild shows
                        // the no-data label.
                        classDivisionList = response.body()!!.data

                    setupRecyclerView()
                }

                override fun onFailure(call: Call<APIInterface.Model.GetClassDivisionResult>, t: Throwable) {
                    if (view != null) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                        Toasty.error(activity!!, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                    }
                }
            })
    }

    interface OnListClickListener {
        fun onListClick(item: ClassModel)
    }

    val REQ_CODE = 100
}
