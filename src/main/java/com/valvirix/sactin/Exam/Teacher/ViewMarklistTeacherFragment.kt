/*
 * Shows a teacher a paged list of mark lists for one class and division, chosen from a spinner. On
 * the first setup it fetches the teacher's subjects, reduces them to unique class and division
 * pairs, and fills the spinner with a "Choose Class" placeholder followed by those pairs. Choosing
 * an entry or swiping to refresh calls reloadData, which clears the adapter, resets paging and
 * asks for page 1. Later pages are requested by a PaginationScrollListener, which reads the
 * isLoading and isLastPage flags. Tapping a row opens the subject mark screen with that MarksModel
 * in the bundle.
 */
package com.valvirix.sactin.Exam.Teacher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.Exam.MarksModel
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ViewMarklistTeacherFragment : Fragment() {
    /**
     * Kept across onCreateView calls, so a recreated view reuses the same inflated layout, and the
     * spinner and list keep their contents.
     */
    var mView: View? =  null
    var itemDecoration: DividerItemDecoration? = null
    lateinit var mAdapter: ViewMarkListTeacherAdapter
    var markList = ArrayList<MarksModel>()

    /**
     * Starts empty. onActivityCreated reads its size to decide whether the list setup and the
     * subject fetch still have to run.
     */
    var teacher_subjects: List<SubjectModel> = ArrayList<SubjectModel>()
    /**
     * Unique class and division entries in spinner order. Spinner position p maps to classes[p -
     * 1].
     */
    val classes = ArrayList<SubjectModel>()

    val options: NavOptions = navOptions(ViewMarklistTeacherFragmentOptionsClosure)

    /**
     * The 1-based page to request next. After each successful response it is replaced by the
     * server's current_page, and last_page and page_count are copied from the same response.
     */
    var current_page = 1
    var last_page = 0
    var page_count = 0

    /**
     * The scroll listener's overrides read both flags. isLoading blocks a second request while one
     * is running, and isLastPage stops further paging.
     */
    var isLastPage:Boolean = false
    var isLoading: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated only once per fragment instance.
        if (mView == null) {
            mView =  inflater.inflate(R.layout.fragment_view_exam_marks, container, false)
        }
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            reloadData()
        }

        // If subjects are already loaded, the retained view already holds the adapter and spinner,
        // so setup is skipped. If the subject fetch failed or returned nothing, the size stays 0
        // and setup runs again next time.
        if(teacher_subjects.size == 0){
            setUpRecyclerView()
            getTeacherSubjects()
        }

        requireView().findViewById<Toolbar>(R.id.toolbarLayout).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }


    /**
     * Needs mAdapter, which setUpRecyclerView assigns. Clearing the adapter and the flags before
     * requesting page 1 keeps rows from an earlier class out of the new list.
     */
    fun reloadData(){
        mAdapter.clearData()
        isLastPage = false
        isLoading = false

        current_page = 1
        getMarksAdded()
    }


    /**
     * Builds the adapter, a vertical layout manager, a divider and the paging scroll listener. It
     * must run before anything calls reloadData.
     */
    private fun setUpRecyclerView() {

        val onItemClickListener = object : OnListClickListener{
            override fun onListClick(item: MarksModel) {
                val bundle = Bundle()
                bundle.putSerializable("selected_marklist", item)
                this@ViewMarklistTeacherFragment.findNavController().navigate(R.id.action_ViewMarksTeacherFragment_to_ViewSubjectMarkFragment, bundle, options)
            }
        }

        mAdapter = ViewMarkListTeacherAdapter(onItemClickListener)
        val layoutManager: LinearLayoutManager = LinearLayoutManager(this.activity , LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).hasFixedSize()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        // itemDecoration outlives a single setup, so a divider left from an earlier run is removed
        // before being added again. Without this, each row would draw two dividers.
        if(itemDecoration != null)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).removeItemDecoration(itemDecoration!!)
        else {
            itemDecoration = DividerItemDecoration(this.activity , DividerItemDecoration.VERTICAL)
            itemDecoration!!.setDrawable(resources.getDrawable(R.drawable.table_divider))
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLastPage() = this@ViewMarklistTeacherFragment.isLastPage
            override fun isLoading() = this@ViewMarklistTeacherFragment.isLoading

            // isLoading is set before the request so the listener does not fire again while the
            // next page is loading.
            override fun loadMoreItems() {
                this@ViewMarklistTeacherFragment.isLoading = true
                current_page += 1
                getMarksAdded()
            }
        })
    }

    private fun getMarksAdded(){

        // Position 0 is the placeholder. No request is sent: the refresh indicator stops and the
        // alert asks for a class. The adapter has already been cleared by reloadData.
        if( requireView().findViewById<AppCompatSpinner>(R.id.appCompatSpinnerClass).selectedItemPosition == 0){
            requireView().findViewById<AppCompatSpinner>(R.id.appCompatSpinnerClass).requestFocus()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            requireView().findViewById<TextView>(R.id.textViewAlert).visibility = View.VISIBLE
            return
        }

        requireView().findViewById<TextView>(R.id.textViewAlert).visibility = View.GONE

        // Spinner position 0 is the placeholder entry, so classes are offset by one
        val class_id = classes[requireView().findViewById<AppCompatSpinner>(R.id.appCompatSpinnerClass).selectedItemPosition - 1].class_id
        val division_id = classes[requireView().findViewById<AppCompatSpinner>(R.id.appCompatSpinnerClass).selectedItemPosition - 1].division_id

        isLoading = true
        // Only the first page shows the pull-to-refresh indicator. Later pages rely on the
        // adapter's hasLoading row.
        if( current_page == 1)
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE

        // Throws if the fragment is not attached to an activity.
        val retro = APIClient.getInstance()!!.getClient(this.activity!!)
        val apiService = retro.create(APIInterface::class.java)
        val call = apiService.getSubjectwiseMarkList(class_id, division_id, current_page)
        call.enqueue(object : Callback<APIInterface.Model.GetMarkListTeacherResult> {
            override fun onResponse(call: Call<APIInterface.Model.GetMarkListTeacherResult>, response: Response<APIInterface.Model.GetMarkListTeacherResult>) {
                if( current_page == 1)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                isLoading = false

                if (response.isSuccessful) {
                    if (response.body()!!.success) {
                        markList = response.body()!!.data.data
                        page_count = response.body()!!.data.page_count
                        current_page = response.body()!!.data.current_page
                        last_page = response.body()!!.data.last_page

                        // Example: with page_count 10, current_page 1 and last_page 3, ten
                        // returned rows keep the loading row and allow more paging. Seven rows, or
                        // current_page equal to last_page, set isLastPage instead.
                        if(current_page != last_page && (markList.size >= page_count)){
                            mAdapter.hasLoading = true
                        }else{
                            isLastPage = true
                            mAdapter.hasLoading = false
                        }

                        mAdapter.addData(markList)
                        // "No data" is shown only when nothing has been added at all and no more
                        // pages remain.
                        if(mAdapter.getCount() == 0 && isLastPage) {
                            requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
                        }

                    }
                }else if (response.code() == 500) {
                    // A 500 status shows a toast and leaves the list unchanged. A successful
                    // response whose success flag is false changes nothing either.
                    context?.let {
                        Toasty.error(it, "Server Error", Toast.LENGTH_SHORT, true).show()
                    }
                }else {
                    // Any other unsuccessful status shows the "no data" text.
                    requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
                }
            }

            // The flags are reset so the user can refresh or scroll again. A toast is shown only
            // while a context is available.
            override fun onFailure(call: Call<APIInterface.Model.GetMarkListTeacherResult>, t: Throwable) {
                if( current_page == 1)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                isLoading = false

                context?.let {
                    Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
                call.cancel()
            }
        })
    }



    /**
     * Runs once the subject response arrives. It sorts the subjects, keeps one entry per class and
     * division pair, and attaches the spinner adapter and its listener.
     */
    fun setTeacherClasses(){
        teacher_subjects = teacher_subjects.sortedWith(compareBy<SubjectModel>(ViewMarklistTeacherFragmentSetTeacherClassesClosure, ViewMarklistTeacherFragmentSetTeacherClassesClosure2))

        // Duplicates are skipped only when they sit next to each other, so the sort order must
        // group equal pairs. Example: (5,A),(5,A),(5,B) gives two entries. -1 acts as a "nothing
        // seen yet" marker.
        var tempClassId = -1
        var tempDivisionId = -1
        for(sub in teacher_subjects){
            if(tempClassId == sub.class_id && tempDivisionId == sub.division_id ) continue
            tempClassId = sub.class_id
            tempDivisionId = sub.division_id
            classes.add(sub)
        }

        // One extra slot holds the placeholder at index 0. For example, two classes give three
        // spinner labels.
        var class_divisions : Array<String> = Array(classes.size + 1){""}
        class_divisions[0] = "Choose Class"
        for (i in 0 until classes.size) {
            class_divisions[i+1] = classes[i].class_name + " " + classes[i].division_name
        }

        // Without a context the spinner gets no adapter or listener, and no marks can be loaded.
        context?.let {
            val adapter = ArrayAdapter(it, android.R.layout.simple_spinner_item, class_divisions)
            adapter.setDropDownViewResource(R.layout.spinner_item)
            requireView().findViewById<AppCompatSpinner>(R.id.appCompatSpinnerClass).adapter = adapter

            requireView().findViewById<AppCompatSpinner>(R.id.appCompatSpinnerClass).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                // Every selection, including the placeholder, calls reloadData. For the
                // placeholder, getMarksAdded only shows the alert.
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    reloadData()
                }
                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
        }
    }

    /**
     * Shows the progress bar, resets teacher_subjects, and requests the teacher's subject list.
     */
    private fun getTeacherSubjects(){
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        teacher_subjects = ArrayList<SubjectModel>()
        val retro = APIClient.getInstance()!!.getClient(this.activity!!)
        val apiService = retro.create(APIInterface::class.java)
        val call = apiService.getTeacherSubjectList()
        call.enqueue(object : Callback<APIInterface.Model.TeacherSubjectResult> {
            override fun onResponse(call: Call<APIInterface.Model.TeacherSubjectResult>, response: Response<APIInterface.Model.TeacherSubjectResult>) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                requireView().findViewById<ProgressBar>(R.id.progressBar)!!.visibility = View.GONE
                // An unsuccessful response leaves teacher_subjects empty. setTeacherClasses still
                // runs, and the spinner then holds only the placeholder.
                if (response.isSuccessful) {
                    teacher_subjects = response.body()!!.data
                }
                setTeacherClasses()
            }

            override fun onFailure(call: Call<APIInterface.Model.TeacherSubjectResult>, t: Throwable) {
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                context?.let {
                    Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
                call.cancel()
            }
        })
    }

    /**
     * Lets the adapter pass a tapped row back to the fragment, which handles navigation.
     */
    interface OnListClickListener{
        fun onListClick(item: MarksModel)
    }

    companion object{
        /**
         * Creates the fragment with no arguments. The class and division come from the spinner,
         * not from a bundle.
         */
        fun newInstance(): ViewMarklistTeacherFragment{
            return ViewMarklistTeacherFragment()
        }
    }

}
