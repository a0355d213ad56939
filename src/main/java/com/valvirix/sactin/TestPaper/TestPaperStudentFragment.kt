/*
 * Fetches the parent's list of students and shows one tab per student, each holding a
 * TestPaperListStudentFragment, then opens the tab of the student id passed in arguments.
 * onActivityCreated reads the id and starts the fetch. The fetch callback stores the list and
 * calls setTabwithChildren, which builds the pager and picks the tab. On errors an error layout is
 * shown, and its retry button runs the fetch again. The fragment instance is retained, so the view
 * and list survive configuration changes without refetching.
 */
package com.valvirix.sactin.TestPaper

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.CustomViewPagerAdapter
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import com.google.android.material.tabs.TabLayout

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class TestPaperStudentFragment: Fragment(){
    /**
     * Cached inflated view, returned again on later onCreateView calls so a retained instance
     * keeps its populated pager.
     */
    var mview:View?=null
    lateinit var viewpagerAdapter: CustomViewPagerAdapter
    var childrenList:ArrayList<StudentModel> =ArrayList()
    var selected_student_id=-1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps childrenList and mview alive across configuration changes, which lets the
        // empty-list check below skip a second fetch.
        retainInstance=true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (mview == null) {
            mview = inflater.inflate(R.layout.fragment_student_testpaper, container, false)
        }
        return mview
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpToolBar()
        val bundle = arguments
        // Without arguments the fragment stops here, after setting the title, with no fetch and no
        // retry handler.
        if (bundle == null)
            return
        selected_student_id = bundle.getInt("student_id", -1)
        if(childrenList.size==0){
            getParentChildren()
        }

        // Retry does not clear childrenList; a successful response replaces it, while an
        // unsuccessful one rebuilds tabs from the old list.
        view?.findViewById<Button>(R.id.buttonRetry)?.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                view?.findViewById<View>(R.id.layout_no_network)?.visibility=View.GONE
                getParentChildren()
            }
        })

    }
    private fun setUpToolBar() {
        activity?.apply {
            this.findViewById<Toolbar>(R.id.toolbarLayout)?.title="TestPaper"
        }
    }
    private fun setTabwithChildren() {
        // A new adapter on every call means a rebuild replaces the existing tabs instead of
        // appending to them.
        viewpagerAdapter= CustomViewPagerAdapter(childFragmentManager)
        for(child: StudentModel in childrenList){
            run {
                var fragment=TestPaperListStudentFragment()
                val args = Bundle()
                args.putSerializable("selected_student",child)
                fragment.arguments=args
                viewpagerAdapter.addFragment(fragment, SMSUtils.CapitaliseFirst(child.student_name))

            }
        }
        view?.findViewById<ViewPager>(R.id.viewPager)?.apply {
            adapter = viewpagerAdapter
        }
        view?.findViewById<ViewPager>(R.id.viewPager)?.apply {
            // Keeps up to ten pages on each side of the current one alive, so switching between
            // students does not recreate their lists.
            offscreenPageLimit = 10
        }
        view?.findViewById<TabLayout>(R.id.tablayout)?.setupWithViewPager(view?.findViewById<ViewPager>(R.id.viewPager))
        val selected_student=SMSUtils.findSelectedStudent(childrenList,selected_student_id)
        // If the returned student is not an element of the list, indexOf yields -1, which
        // ViewPager clamps to the first tab.
        var selected_student_index=childrenList.indexOf(selected_student)
        view?.findViewById<ViewPager>(R.id.viewPager)?.apply {
            currentItem=selected_student_index
        }
    }

    private fun getParentChildren() {
        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility=View.VISIBLE
        var retrofit:Retrofit?=null
        activity?.let{
            retrofit=APIClient.getInstance()!!.getCacheClient(it)
        }
        val apiInterface = retrofit!!.create(APIInterface::class.java)
        val call = apiInterface.getChildren()
        call.enqueue(object: Callback<APIInterface.Model.ParentStudentListResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.ParentStudentListResult>,
                response: Response<APIInterface.Model.ParentStudentListResult>
            ) {
                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility=View.GONE
                if(response.isSuccessful) {
                    // The list is replaced only on success; on an error response it keeps its
                    // previous contents.
                    childrenList=response.body()!!.data
                } else {
                    view?.findViewById<TextView>(R.id.textViewErrorContent)?.apply {
                        text=getString(R.string.something_went_wrong_content)
                    }
                    view?.findViewById<TextView>(R.id.textViewErrorTitle)?.apply {
                        text=getString(R.string.something_went_wrong_title)
                    }
                    view?.findViewById<ImageView>(R.id.imageViewError)?.apply {
                        setImageResource(R.drawable.ic_server_error)
                    }
                    view?.findViewById<View>(R.id.layout_no_network)?.apply {
                        visibility=View.VISIBLE
                    }
                }
                // This runs for both success and error responses, so tabs are rebuilt even when
                // the error layout is shown.
                setTabwithChildren()
            }

            // Network or parsing failures show the no-connection variant of the error layout and
            // leave the existing tabs untouched.
            override fun onFailure(call: Call<APIInterface.Model.ParentStudentListResult>, t: Throwable) {
                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility=View.GONE
                view?.findViewById<TextView>(R.id.textViewErrorContent)?.apply {
                    text=getString(R.string.no_connection_content)
                }
                view?.findViewById<TextView>(R.id.textViewErrorTitle)?.apply {
                    text=getString(R.string.no_connection_title)
                }
                view?.findViewById<ImageView>(R.id.imageViewError)?.apply {
                    setImageResource(R.drawable.ic_sad_kid)
                }
                view?.findViewById<View>(R.id.layout_no_network)?.apply {
                    visibility=View.VISIBLE
                }
                call.cancel()
            }
        })

    }
}
