/*
 * Lists the online classes for one subject and student, fetched page by page from the API into a
 * SubjectOnlineClassesAdapter. onActivityCreated reads the student and subject from the arguments
 * and requests page 1. It then wires swipe-to-refresh and the recycler view, whose
 * PaginationScrollListener checks isLastPage and isLoading and calls loadMoreItems for the next
 * page. current_page, isLoading and isLastPage are shared by the scroll listener, the refresh
 * handler and the Retrofit callbacks. Tapping a class opens OnlineClassPlayerNewActivity with the
 * student and that class.
 */
package com.valvirix.sactin.eLearn.student

import android.content.Intent
import android.os.Bundle
import android.util.Log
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
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnlineClassesStudentFragment : Fragment() {

    /**
     * Both are set from the arguments in onActivityCreated, and reading either before that throws.
     */
    lateinit var selected_subject : SubjectModel
    lateinit var selected_student : StudentModel

    companion object {
        fun newInstance(): OnlineClassesStudentFragment {
            return OnlineClassesStudentFragment()
        }
    }

    private lateinit var mAdapter :SubjectOnlineClassesAdapter
    /**
     * Page size reported by the server, compared with the item count of each page to detect the
     * end.
     */
    var page_count = 0
    /**
     * One-based page to request. loadMoreItems raises it, a successful response overwrites it with
     * the server's value, and a failure steps it back.
     */
    var current_page : Int = 1
    var last_page : Int = 0
    private var listener: OnListClickListener? = null
    private var isLastPage = false
    private var isLoading = false
    private var mValues : ArrayList<OnlineClassModel> = ArrayList()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_student_online_class_list, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Without arguments the method returns early, so no fetch is made and neither refresh nor
        // the list is set up.
        if (arguments != null) {

            selected_student = arguments!!.getSerializable("selected_student")
                    as StudentModel

            selected_subject = arguments!!.getSerializable("selected_subject")
                    as SubjectModel

            // The fetch starts before setupRecylerView creates mAdapter. This works because the
            // enqueued callback runs later on the main thread, after this method has finished.
            getOnlineClasses()

        }else{
            return
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {

            // A refresh empties the list, clears both flags and restarts from page 1.
            mAdapter.clearData()
            setLastPage(false)
            setLoading(false)
            current_page = 1
            getOnlineClasses()

        }

        setupRecylerView()

    }

    fun isLastPage() : Boolean {
        return isLastPage
    }

    fun setLastPage(status : Boolean) {
       isLastPage = status
    }

    fun isLoading() : Boolean {
        return isLoading
    }

    fun setLoading(status : Boolean){
        isLoading = status
    }


    interface OnListClickListener {
        fun onListClick(item: OnlineClassModel)
    }


    private fun setupRecylerView(){

        // Sends the selected student and the tapped class as extras named "student" and "class".
        listener = object : OnListClickListener {
            override fun onListClick(item : OnlineClassModel) {
                Log.d("clicked","clicked")
                val intent = Intent(context,OnlineClassPlayerNewActivity::class.java)
                intent.putExtra("student",selected_student)
                intent.putExtra("class",item)

                startActivity(intent)


            }
        }

        val mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = mLayoutManager
        mAdapter = SubjectOnlineClassesAdapter(listener)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter


        // The scroll listener reads the fragment's own flags, so it requests no new page while a
        // fetch is running or after the last page has arrived.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.addOnScrollListener(object : PaginationScrollListener(mLayoutManager) {
            override fun isLastPage(): Boolean {
                return this@OnlineClassesStudentFragment.isLastPage()
            }

            override fun isLoading(): Boolean {
                return this@OnlineClassesStudentFragment.isLoading()

            }

            override fun loadMoreItems() {
                this@OnlineClassesStudentFragment.setLoading(true)
                this@OnlineClassesStudentFragment.current_page += 1
                this@OnlineClassesStudentFragment.getOnlineClasses()
            }

        })



    }

    private fun getOnlineClasses(){

        // Set before the request so that further scrolling cannot start a second fetch at the same
        // time.
        isLoading =true

        // The refresh spinner is shown only for the first page, because later pages load while the
        // user scrolls.
        if(current_page == 1){
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        }

        requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.GONE

        // The Retrofit client is null when the fragment has no context, and the !! on the next
        // line then throws.
        val retrofit = context?.let {
            APIClient.getInstance()!!.getClient(it)
        }

        val apiInterface = retrofit!!.create(APIInterface::class.java)

        val call = apiInterface.getSubjectOnlineClasses(
            selected_subject.teacher_subject_id ,selected_student.id,current_page
        )
        call.enqueue(object : Callback<APIInterface.Model.GetSubjectOnlineClassResult> {
            override fun onResponse(call: Call<APIInterface.Model.GetSubjectOnlineClassResult>, response: Response<APIInterface.Model.GetSubjectOnlineClassResult>) {
                // The view may be destroyed before the response arrives, and requireView would
                // then throw.
                if (view == null) return

                if(current_page == 1){
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                }

                isLoading =false


                if (response.isSuccessful) {


                    if (response.body()!!.success) {


                        // mValues holds only this page's items, which are appended to the adapter
                        // below.
                        mValues =  response.body()!!.data.data

                        page_count = response.body()!!.data.page_count

                        current_page = response.body()!!.data.current_page
                        last_page = response.body()!!.data.last_page

                        // The end is reached when the server reports the last page or a page comes
                        // back short. For example, with page_count 10, a page of 7 items ends
                        // paging, and so does page 3 of 3 with 10 items.
                        if (current_page == last_page || mValues.size < page_count) {
                            this@OnlineClassesStudentFragment.setLastPage(true)
                            mAdapter.hasLoading = false
                        } else {
                            mAdapter.hasLoading = true
                        }


                        mAdapter.addData(mValues)

                        // The empty message appears only when nothing was loaded and no further
                        // page can be requested.
                        if(mAdapter.getCount() == 0){

                            if(isLastPage()){
                                requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
                            }


                        }

                    }


                }else{

                    // On an HTTP error the message appears only if no earlier page is on screen.
                    if(mAdapter.getCount() == 0){

                        requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
                    }

                }
            }

            override fun onFailure(call: Call<APIInterface.Model.GetSubjectOnlineClassResult>, t: Throwable) {
                if (view == null) return

                if(current_page == 1){
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                }

                isLoading =false
                // Stepping the page back means the next scroll asks again for the page that
                // failed. For example, loadMoreItems moved 2 to 3, the failure sets it back to 2,
                // and the next call requests 3 again.
                if (current_page > 1) current_page -= 1



                context?.let {
                    Toasty.error(it,R.string.no_network_message, Toast.LENGTH_SHORT,true).show()
                }

                call.cancel()
            }
        })
    }




}
