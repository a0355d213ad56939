/*
 * Shows the teachers of one student, picked from a parent's children, and lets the user open the
 * dialer for a teacher. The children come from the launching intent's "childrenList" extra or,
 * without it, from the children API call. Either way the student matching "student_id" is resolved
 * through SMSUtils.findSelectedStudent, its photo is loaded into imageViewStudent, and getTeachers
 * fetches that student's teachers. Tapping the photo opens a drop-down to switch children, which
 * refetches the teachers. Pull-to-refresh repeats the teacher fetch, and the retry button repeats
 * the children fetch.
 */
package com.valvirix.sactin.Teacher

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.transition.Slide
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Attendance.AttendanceViewActivity
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Parent.StudentAdapter
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.activity_teacher_list.*
import kotlinx.android.synthetic.main.popup_list_layout.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeacherListActivity : AppCompatActivity() {
    /**
     * Replaced by the intent extra or by the children response. Its size decides whether the photo
     * tap opens the picker.
     */
    private var childrenList: ArrayList<StudentModel> = ArrayList()
    /**
     * Kept so that opening the picker again first dismisses the earlier popup, and so the item
     * click can close it.
     */
    private var popupWindow: PopupWindow? = null

    lateinit var mAdapter: TeachersAdapter

    /**
     * Starts as the intent's "student_id", or -1 if there is none. It is then overwritten with the
     * resolved student's id, and is the only input to getTeacherList.
     */
    var selected_student_id = -1

    /**
     * Cleared at the start of each fetch and replaced by the response data, which the freshly
     * built adapter then displays.
     */
    var mValues = ArrayList<TeacherModel>()

    /**
     * Assigned inside each teacher response before the adapter is built, so it must not be read
     * before the first response arrives.
     */
    lateinit var listener: TeacherListActivity.OnListClickListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_list)

        imageViewBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        imageViewStudent.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With a single child there is nothing to switch to, so the tap does nothing.
                if (childrenList.size > 1)
                    showPopupList()
            }
        })

        buttonRetry.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getParentChildren()
            }
        })

        // Read before the branch so both the extra path and DisplayData can match it against the
        // children list.
        selected_student_id = intent.getIntExtra("student_id", -1)

        if (intent.hasExtra("childrenList")) {
            childrenList =
                intent.getSerializableExtra("childrenList") as ArrayList<StudentModel>
            // If the extra list is empty, no refresh listener is set and no fetch starts, so the
            // screen stays blank.
            if (childrenList.size > 0) {
                val mSelectedStudent =
                    SMSUtils.findSelectedStudent(
                        childrenList,
                        selected_student_id
                    )

                swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                    override fun onRefresh() {
                        getTeachers();
                    }
                })

                // Stores the id of the student actually returned, so later fetches and the picker
                // use it instead of the raw extra value.
                selected_student_id = mSelectedStudent.id
                getTeachers()
                Glide.with(this)
                    .load(APIClient.BASE_URL + mSelectedStudent.photo)
                    .apply(RequestOptions().placeholder(R.drawable.empty_profile)).into(
                        imageViewStudent
                    )
            }
        } else {
            // The children list is fetched instead, and DisplayData finishes the setup once a
            // non-empty list arrives.
            getParentChildren()
        }
    }

    private fun showPopupList() {
        // Only one popup is shown at a time; a new one is built on each open.
        if (popupWindow != null) {
            popupWindow!!.dismiss()
        }


        val inflater =
            this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflate the custom layout/view
        val customView: View = inflater.inflate(R.layout.popup_list_layout, null)

        /* public PopupWindow (View contentView, int width, int height)
                                    Create a new popup window which will display contentView and
                                    is width wide and height high. */
        popupWindow = PopupWindow(
            customView,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Focusable plus outside-touchable lets a tap outside the popup close it.
        popupWindow!!.setFocusable(true)
        popupWindow!!.setOutsideTouchable(true)

        popupWindow!!.setBackgroundDrawable(BitmapDrawable())
        // Animate pop up window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val slideIn = Slide()
            slideIn.slideEdge = Gravity.TOP
            popupWindow!!.enterTransition = slideIn
            val slideOut = Slide()
            slideOut.slideEdge = Gravity.TOP
            popupWindow!!.exitTransition = slideOut
        }

        val recyclerView = customView.recyclerView
        val studentAdapter =
            StudentAdapter(childrenList, object : AttendanceViewActivity.OnStudentListClickListener {
                // The id is set before getTeachers so the request uses the newly picked child. The
                // photo and the list update together, and then the popup closes.
                override fun onListClick(item: StudentModel) {
                    selected_student_id = item.id
                    Glide.with(this@TeacherListActivity)
                        .load(
                            APIClient.BASE_URL + item.photo
                        )
                        .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                        .into(
                            imageViewStudent
                        )
                    getTeachers()
                    popupWindow!!.dismiss()

                }
            })
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.adapter = studentAdapter


        popupWindow!!.showAsDropDown(
            imageViewStudent
        )
    }


    private fun getTeachers() {
        // Resets the empty and offline placeholders and shows the spinner before the request, so
        // stale states don't linger.
        mValues.clear()
        textViewNoData.visibility = View.GONE
        layout_no_network.visibility = View.GONE
        swipeRefreshLayout.isRefreshing = true

        // A Retrofit service is created from the cache client on every fetch.
        val mAPIService =
            APIClient.instance!!.getCacheClient(this)!!.create(APIInterface::class.java)
        val call = mAPIService.getTeacherList(selected_student_id)

        call.enqueue(object : Callback<APIInterface.Model.TeacherListResult> {

            override fun onResponse(
                call: Call<APIInterface.Model.TeacherListResult>,
                response: Response<APIInterface.Model.TeacherListResult>
            ) {
                swipeRefreshLayout.isRefreshing = false
                // On an unsuccessful response mValues stays the empty list cleared above, so the
                // no-data text is shown below.
                if (response.isSuccessful) {
                    mValues = response.body()!!.data
                }

                // The listener is rebuilt on each response. Only the call action does anything;
                // the row click just logs.
                listener = object : OnListClickListener {
                    override fun onCallClicked(item: TeacherModel) {
                        try {
                            val intent = Intent(Intent.ACTION_DIAL)
                            // ACTION_DIAL with a tel: URI opens the dialer with the number filled
                            // in, without placing the call. If no activity can handle it, the
                            // catch shows a toast.
                            intent.data = Uri.parse("tel:" + item.teacher_number)
                            startActivity(intent)
                        } catch (exception: Exception) {
                            Toast.makeText(
                                this@TeacherListActivity,
                                "Unable to make a call",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    override fun onListClick(item: TeacherModel, position: Int) {
                        Log.d("clicked", "clicked")
                    }
                }

                if (mValues.size == 0) {
                    textViewNoData.visibility = View.VISIBLE
                }

                // The layout manager and adapter are recreated on every response, rather than the
                // existing adapter being notified.
                recyclerViewTeacher.layoutManager =
                    LinearLayoutManager(this@TeacherListActivity, RecyclerView.VERTICAL, false)
                recyclerViewTeacher.setHasFixedSize(true)
                mAdapter = TeachersAdapter(mValues, listener)
                recyclerViewTeacher.adapter = mAdapter


            }

            // On failure the spinner stops and a toast shows. The no-data and offline views stay
            // hidden, so the user can only retry by pulling to refresh.
            override fun onFailure(call: Call<APIInterface.Model.TeacherListResult>, t: Throwable) {
                swipeRefreshLayout.isRefreshing = false
                Toasty.error(
                    this@TeacherListActivity,
                    R.string.no_network_message,
                    Toast.LENGTH_SHORT,
                    true
                ).show()

                call.cancel()
            }
        })
    }


    /**
     * Finishes setup once the children come from the API, mirroring the extra path in onCreate. It
     * registers refresh, resolves the selected student, fetches teachers and loads the photo.
     */
    private fun DisplayData() {
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getTeachers();
            }
        })

        val mSelectedStudent =
            SMSUtils.findSelectedStudent(
                childrenList,
                selected_student_id
            )

        selected_student_id = mSelectedStudent.id
        getTeachers()

        // The response may arrive after the activity has started finishing, so the image load is
        // skipped then.
        if (!isFinishing) {
            Glide.with(this)
                .load(APIClient.BASE_URL + mSelectedStudent.photo)
                .apply(RequestOptions().placeholder(R.drawable.empty_profile)).into(
                    imageViewStudent
                )
        }
    }


    /**
     * Loads the parent's children. A non-empty success continues in DisplayData, and an empty
     * success shows a toast. An error status or a network failure shows the offline layout, whose
     * retry button calls this method again.
     */
    private fun getParentChildren() {
        progressBar.visibility = View.VISIBLE

        val mAPIService =
            APIClient.instance!!.getCacheClient(this)!!.create(APIInterface::class.java)
        val call =
            mAPIService.children

        call.enqueue(object : Callback<APIInterface.Model.ParentStudentListResult> {

            override fun onResponse(
                call: Call<APIInterface.Model.ParentStudentListResult>,
                response: Response<APIInterface.Model.ParentStudentListResult>
            ) {
                progressBar.visibility = View.GONE
                if (response.isSuccessful) {
                    // A null body becomes an empty list, which leads to the "No Children" toast
                    // rather than a crash.
                    childrenList =
                        response.body()?.data ?: ArrayList()

                    if (childrenList.size > 0)
                        DisplayData()
                    else
                        Toasty.error(
                            this@TeacherListActivity,
                            "No Children Data Found....Try to refresh or contact us for support",
                            Toast.LENGTH_LONG
                        ).show()
                } else {
                    layout_no_network.visibility = View.VISIBLE
                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.ParentStudentListResult>,
                t: Throwable
            ) {
                progressBar.visibility = View.GONE
                layout_no_network.visibility = View.VISIBLE
                call.cancel()
            }
        })
    }

    /**
     * Callbacks handed to TeachersAdapter, with one for a row click and one for the call action on
     * a teacher.
     */
    interface OnListClickListener {
        fun onListClick(item: TeacherModel, position: Int)
        fun onCallClicked(item: TeacherModel)
    }
}
