/*
 * Shows a parent's view of one child's assessments. When the activity is created, the fragment
 * reads the student passed in its "student" argument. It then asks the API for the parent's
 * children and for the assessments of that student's class and division. The results fill a
 * horizontal list backed by a fixed string list and a vertical list backed by mValues. Tapping an
 * assessment opens a dialog whose continue button moves to the description screen. Choosing
 * another child from the popup swaps selected_student and reloads the assessments.
 */
package com.valvirix.sactin.Assessment

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.transition.Slide
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.Feeds.StudentAdapter
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import com.google.android.material.snackbar.Snackbar

import es.dmoral.toasty.Toasty

import java.util.ArrayList

import kotlin.jvm.JvmStatic

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentAssessmentListFragment : Fragment() {

  private var networkSnackbar: Snackbar? = null
  /**
   * Built once in setupGraph and attached to the horizontal recyclerviewAssessmentList.
   */
  private lateinit var subjectsAdapter: StudentAssessmentOverallAdapter
  /**
   * Rebuilt on every call to setupRecyclerView, so it always wraps the mValues list current at
   * that moment.
   */
  private lateinit var subjectListAdapter: StudentAssessmentListAdapter
  /**
   * Empty until getParentChildren succeeds, then replaced with the server list. While it holds one
   * entry or none, the switch-user tap does nothing.
   */
  private var childrenList: ArrayList<StudentModel> = ArrayList()
  /**
   * Kept so showPopupList can close a window that is still showing before making a new one, and so
   * the item click can close the window it opened.
   */
  internal var popupWindow: PopupWindow? = null
  lateinit var user: SharedPrefManager.User
  /**
   * Assigned from the arguments first, then replaced by the matching entry from childrenList or by
   * the child picked in the popup. Its class_id and division_id decide which assessments
   * getAllAssessment requests.
   */
  lateinit var selected_student: StudentModel
  lateinit var selected_subject: SubjectModel
  /**
   * Fixed data for the horizontal list; nothing in this class changes it.
   */
  private val student_overall = arrayListOf("hhh", "jjj", "jjj", "hhh", "jbh", "jbh", "hgv")
  /**
   * Replaced as a whole on each successful assessment response, not appended to.
   */
  internal var mValues = arrayListOf<AssessmentModel>()


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_student_assessment_list_upgraded, container, false)
  }

  /**
   * Order matters here: selected_student must be set before getParentChildren and getAllAssessment
   * run. Their requests and callbacks read its id, class_id and division_id.
   */
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    activity?.findViewById<Toolbar>(R.id.toolbarLayoutUpgraded)?.setNavigationOnClickListener(object :
      View.OnClickListener {
      override fun onClick(v: View) {
        activity?.onBackPressed()
      }

    })

    // Hides the activity's other toolbar, so only the upgraded toolbar wired to back navigation
    // above stays visible.
    activity?.findViewById<Toolbar>(com.valvirix.sactin.stthomaskuruppampady.R.id.toolbarLayout)?.visibility = View.GONE

    requireView().findViewById<ConstraintLayout>(R.id.layoutSwitchUser).setOnClickListener(object : View.OnClickListener{
      override fun onClick(v: View) {
        // Switching only makes sense with at least two children. Before the children request
        // finishes, the list is empty and the tap is ignored.
        if(childrenList.size>1){
          //show children list
          context?.let { showPopupList(it) }
        }

      }
    })

    // The caller must supply a serializable StudentModel under "student". requireArguments throws
    // when no arguments are set.
    selected_student = requireArguments().getSerializable("student") as StudentModel

    requireView().findViewById<TextView>(R.id.textViewProfileName).setText(selected_student.student_name)


    getParentChildren()

    setupGraph()

    getAllAssessment()
  }

  /**
   * Builds a dropdown under the profile image listing childrenList; picking an entry changes the
   * child in view.
   */
  private fun showPopupList(context: Context) {

    // Closes any popup still showing, so repeated taps do not stack windows.
    popupWindow?.dismiss()

    val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    val customView = layoutInflater.inflate(R.layout.popup_list_layout, null)

    popupWindow = PopupWindow(customView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)

    popupWindow!!.isFocusable = true

    popupWindow!!.isOutsideTouchable = true

    // An empty background drawable is set together with isOutsideTouchable, so that a touch
    // outside the popup closes it.
    popupWindow!!.setBackgroundDrawable(BitmapDrawable())

    // The enter and exit transition setters on PopupWindow exist only from API 23, so older
    // devices show the popup without the slide.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      val slideIn = Slide()
      slideIn.slideEdge = Gravity.TOP
      popupWindow!!.enterTransition = slideIn

      val slideOut = Slide()
      slideOut.slideEdge = Gravity.TOP
      popupWindow!!.exitTransition = slideOut
    }

    val recyclerView = customView.findViewById<RecyclerView>(com.valvirix.sactin.stthomaskuruppampady.R.id.recyclerView)

    val listClickListener = object : StudentAdapter.OnStudentListClickListener{
      override fun onListClick(item: StudentModel) {

        // Updates the header photo, name and assessment list for the picked child. The popup is
        // closed only after the reload request is queued.
        Glide.with(context).load(APIClient.BASE_URL+item.photo).apply(RequestOptions().placeholder(R.drawable.empty_profile)).into(requireView().findViewById<CircleImageView>(R.id.imageViewProfile))

        selected_student = item
        requireView().findViewById<TextView>(R.id.textViewProfileName).setText(item.student_name)

        getAllAssessment()
        popupWindow!!.dismiss()
      }

    }
    recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    recyclerView.adapter = StudentAdapter(childrenList, listClickListener)

    popupWindow!!.showAsDropDown(requireView().findViewById<CircleImageView>(R.id.imageViewProfile))

  }

  /**
   * Sets up the horizontal list over student_overall with a listener object built here.
   */
  private fun setupGraph() {

    val listClickListener = StudentAssessmentListFragmentSetupGraphListenerClosure()

    requireView().findViewById<RecyclerView>(R.id.recyclerviewAssessmentList)?.layoutManager =
      LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

    subjectsAdapter = StudentAssessmentOverallAdapter(student_overall, listClickListener)

    requireView().findViewById<RecyclerView>(R.id.recyclerviewAssessmentList)?.adapter = subjectsAdapter

  }


  /**
   * Loads the parent's children through the cache client, shows the progress bar until a callback
   * runs, and then updates the header photo.
   */
  private fun getParentChildren() {

    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

    val retrofit = if (context != null) APIClient.getInstance()!!.getCacheClient(context!!) else null
    val apiInterface = retrofit!!.create(APIInterface::class.java)


    apiInterface.children.enqueue(object : Callback<APIInterface.Model.ParentStudentListResult> {
      override fun onResponse(
        call: Call<APIInterface.Model.ParentStudentListResult>,
        response: Response<APIInterface.Model.ParentStudentListResult>
      ) {
        // The callback can arrive after the view is destroyed. requireView would then throw, so
        // the method returns early.
        if (view == null) return
        if(requireView().findViewById<ProgressBar>(R.id.progressBar)!=null) {
          requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }
        if(response.isSuccessful) {

          // A null body or null data becomes an empty list, which sends control to the no-children
          // toast below.
          childrenList = response.body()?.data ?: arrayListOf()

          if(childrenList.size>0){

            // Swaps the student from the arguments for the result of looking up its id in the
            // loaded list, so the photo below comes from that result.
            selected_student = SMSUtils.findSelectedStudent(childrenList, selected_student.id)

            if(requireView().findViewById<CircleImageView>(R.id.imageViewProfile)!=null) {
              Glide.with(context!!).load(APIClient.BASE_URL+selected_student.photo).apply(RequestOptions().placeholder(R.drawable.empty_profile)).into(requireView().findViewById<CircleImageView>(R.id.imageViewProfile))
            }
          }
          else{
            if(context!=null)
              Toasty.error(context!!, "No Children Data Found....Try to refresh or contact us for support", Toasty.LENGTH_LONG).show()
          }
        }
        else{
          // An HTTP error response reveals the no-network layout. A transport failure, handled in
          // onFailure, only shows a toast.
          requireView().findViewById<View>(R.id.layout_no_network).visibility = View.VISIBLE
        }
      }

      override fun onFailure(
        call: Call<APIInterface.Model.ParentStudentListResult>, t: Throwable) {
        if (view == null) return
        if(requireView().findViewById<ProgressBar>(R.id.progressBar)!=null) {
          requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }
        Toasty.error(context!!, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
        call.cancel()


      }
    })

  }

  /**
   * Opens a dialog describing one assessment. Continue navigates to the description screen with
   * the assessment under "Assessment" and the current student under "student".
   */
  fun showSubmitConfirmation(context: Context, item: AssessmentModel) {

    val bottomSheetView: View =
      LayoutInflater.from(activity)
        .inflate(R.layout.dialog_assessment,null)

      val dialog: AlertDialog = AlertDialog.Builder(context)
          .setView(bottomSheetView).create()
      dialog.show()

      val textViewSubject: TextView? =
        bottomSheetView.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.textViewSubjectName)
      val imageViewSubject: ImageView? =
        bottomSheetView.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.imageViewIcon)
      val textViewDescription: TextView? =
        bottomSheetView.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.textViewDescription)
      val textViewDate: TextView? =
        bottomSheetView.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.textViewSubmitDate)
    val textViewClass: TextView? =
      bottomSheetView.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.textViewClass)
    val textViewTotalMark: TextView? =
      bottomSheetView.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.textViewTotalMark)

      textViewSubject?.text = item.subject.subject_name
      textViewDescription?.text = item.vchr_assessment_title
    textViewTotalMark?.text = item.int_exam_total_mark.toString()
    // The class and division names are joined with nothing between them; for example, "8" and "A"
    // give "8A".
    textViewClass?.text = item.classes.class_name + "" + item.division.division_name
      textViewDate!!.text =
          SMSUtils.changeDateFormat("yyyy-MM-dd HH:ss:mm", "dd MMM, hh:ss a", item.date_start_date) + " - "+SMSUtils.changeDateFormat("yyyy-MM-dd HH:ss:mm", "hh:ss a", item.date_end_date)
      imageViewSubject?.setBackgroundResource(SubjectUtils.getSubjectBackgroundResource(item.subject.subject_name)
      )

      imageViewSubject?.setImageResource(SubjectUtils.getSubjectIconResource(item.subject.subject_name))


      // Cancel gets the dialog so it can act on that instance.
      bottomSheetView.findViewById<TextView>(R.id.textViewCancel).setOnClickListener(StudentAssessmentListFragmentShowSubmitConfirmationClosure(dialog))

      bottomSheetView.findViewById<TextView>(R.id.textViewContinue).setOnClickListener(object : View.OnClickListener{
        override fun onClick(v: View?) {
          val bundle = Bundle()
          bundle.putSerializable("Assessment",item)
          bundle.putSerializable("student",selected_student)
          findNavController().navigate(R.id.action_studentAssessmentListFragment_to_studentAssessmentDescriptionFragment, bundle)
          // The dialog is closed after navigate has been called, and it uses the dialog object
          // captured from the enclosing method.
          dialog.dismiss()
        }
      })
    }

  /**
   * Called after every assessment response, successful or not. It shows the empty-state text when
   * mValues is empty and attaches a new adapter anyway, which clears rows left over from an
   * earlier student.
   */
  private fun setupRecyclerView(){
    if (mValues.size == 0) {
      val textView = requireView().findViewById<TextView>(R.id.textViewNoData)
      textView?.visibility = View.VISIBLE
    }

    val listClickListener = object: StudentAssessmentListAdapter.OnListClickListener {
      override fun onListClick(item: AssessmentModel) {

        context?.let { showSubmitConfirmation(it,item) }

      }

    }

    requireView().findViewById<RecyclerView>(R.id.recyclerAssessmentList)?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

    subjectListAdapter = StudentAssessmentListAdapter(mValues, listClickListener)

    requireView().findViewById<RecyclerView>(R.id.recyclerAssessmentList)?.adapter = subjectListAdapter

  }

  /**
   * Requests the selected student's assessments through the non-cached client. It resets the
   * empty-state text and starts the refresh spinner, and the callbacks later undo both.
   */
  private fun getAllAssessment(){
    requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE

    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true

    val retrofit = if (activity != null) APIClient.getInstance()!!.getClient(activity!!) else null
    val apiInterface: APIInterface = retrofit!!.create(APIInterface::class.java)
    val call =

      apiInterface.getAllAssessment(selected_student.class_id,selected_student.division_id)
    call.enqueue(object : Callback<APIInterface.Model.GetAllAssessment> {
      override fun onResponse(
        call: Call<APIInterface.Model.GetAllAssessment>,
        response: Response<APIInterface.Model.GetAllAssessment>
      ) {
        if (view == null) return
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        // On an HTTP error mValues keeps its old contents, and setupRecyclerView below shows them
        // again.
        if (response.isSuccessful) {
          mValues = response.body()!!.data
        }
        setupRecyclerView()
      }

      override fun onFailure(
        call: Call<APIInterface.Model.GetAllAssessment>,
        t: Throwable
      ) {

        // On a transport failure the spinner stops and a toast appears; the list is left
        // unchanged.
        if (view != null) {
          requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
          if (context != null) {
            Toasty.error(
              context!!,
              R.string.no_network_message,
              Toasty.LENGTH_SHORT,
              true
            ).show()
          }
          call.cancel()
        }

      }
    })
  }


  /**
   * newInstance creates the fragment without arguments. A "student" argument must still be added
   * before display, because onActivityCreated requires it.
   */
  companion object {

    @JvmStatic
    fun newInstance() = StudentAssessmentListFragment()
  }
}
