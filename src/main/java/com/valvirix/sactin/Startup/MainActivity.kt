/*
 * Runs the home screen: the user's name, a flash-news line, a bottom navigation bar, a list of
 * entries chosen by role, and the feeds. The bottom bar either shows the home layout or swaps a
 * notices or chats fragment into a container. Tapping an entry starts its activity with the title
 * and, for parents, the child picked in the tab bar. The children and their tabs arrive
 * asynchronously, so until then no child is passed. Other code can post to flash_news_content and
 * call showCountBadge to update this screen.
 */
package com.valvirix.sactin.Startup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Admin.PrincipalHomeFragment
import com.valvirix.sactin.Assessment.StudentAssessmentActivity
import com.valvirix.sactin.Assessment.TeacherAssessmentActivity
import com.valvirix.sactin.Attendance.AttendanceViewActivity
import com.valvirix.sactin.Attendance.SearchAttendanceActivity
import com.valvirix.sactin.BusTrack.BusTrackActivity
import com.valvirix.sactin.BusTrack.TrackMapActivity
import com.valvirix.sactin.Chat.ChatsFragment
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Conference.ChooseClassRoomActivity
import com.valvirix.sactin.Conference.ConferenceHomeActivity
import com.valvirix.sactin.Conference.JoinClassRoomActivity
import com.valvirix.sactin.Conference.JoinConferenceActivity
import com.valvirix.sactin.E_Diary.E_DiaryStudentActivity
import com.valvirix.sactin.E_Diary.E_DiaryTeacherActivity
import com.valvirix.sactin.Exam.Student.ExamMarksActivity
import com.valvirix.sactin.Feedback.FeedbacksActivity
import com.valvirix.sactin.Exam.Teacher.GradeBookTeacherActivity
import com.valvirix.sactin.Feeds.FeedsFragment
import com.valvirix.sactin.Feeds.PostReviewActivity
import com.valvirix.sactin.Feeds.ProfileFeedActivity
import com.valvirix.sactin.Fees.Admin.FeesDetailActivity
import com.valvirix.sactin.Fees.FeesActivity
import com.valvirix.sactin.Homework.Admin.CompleteClassListActivity
import com.valvirix.sactin.Homework.Student.StudentHomeworksActivity
import com.valvirix.sactin.Homework.Teacher.HomeWorkListActivity
import com.valvirix.sactin.IDcard.StudentIDActivity
import com.valvirix.sactin.IDcard.TeacherIDActivity
import com.valvirix.sactin.Library.LibraryActivity
import com.valvirix.sactin.LiveClass.liveMediaPlayer.StudentOnlineClassesActivity
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassListActivity
import com.valvirix.sactin.Notice.NoticeActivity
import com.valvirix.sactin.Notification.CreateNoticeActivity
import com.valvirix.sactin.Notification.NotificationFragment
import com.valvirix.sactin.OnlineExam.OnlineExamListStudentActivity
import com.valvirix.sactin.OnlineAdmission.StudentRegistrationActivity
import com.valvirix.sactin.OnlineExam.OnlineExamListTeacherActivity
import com.valvirix.sactin.Quiz.QuizActivity
import com.valvirix.sactin.Quiz.QuizTeacherActivity
import com.valvirix.sactin.R
import com.valvirix.sactin.School.EmptyActivity
import com.valvirix.sactin.School.GalleryActivity
import com.valvirix.sactin.School.OnlinePaymentPolicyActivity
import com.valvirix.sactin.Settings.ChangePasswordActivity
import com.valvirix.sactin.Student.StudentModel
import com.valvirix.sactin.Teacher.TeacherListActivity
import com.valvirix.sactin.Teacher.TeacherSearchActivity
import com.valvirix.sactin.TempExam.TempExamStudentActivity
import com.valvirix.sactin.TestPaper.TestPaperStudentActivity
import com.valvirix.sactin.TestPaper.TestPapersTeacherActivity
import com.valvirix.sactin.Timetable.StudentTimeTableActivity
import com.valvirix.sactin.VisitorRecord.VisitorActivity
import com.valvirix.sactin.VoiceMessage.SendVoiceActivity
import com.valvirix.sactin.eLearn.student.ELearnStudentActivity
import com.valvirix.sactin.eLearn.student.StudentOnlineClassesOldActivity
import com.valvirix.sactin.eLearn.teacher.AddOnlineClassAdminActivity
import com.valvirix.sactin.eLearn.teacher.ELearnTeacherActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : BaseActivity() {

    /** An entry of the home page: its title and the screen it starts. */
    class Entry(val title: String, val screen: Class<out Activity>)

    /**
     * Filled by getChildren; tab i shows children[i], and open relies on that match.
     */
    private var children = ArrayList<StudentModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        /**
         * Read once at creation; the role and the principal flag decide which entries are shown
         * below.
         */
        val user = SharedPrefManager.getInstance(this).user
        findViewById<TextView>(R.id.textViewName).text = user.name
        /**
         * flash_news_content lives in the companion object; observing it with this activity as
         * owner updates the text only while the activity is started, and delivers the latest value
         * when it starts.
         */
        flash_news_content.observe(this) { findViewById<TextView>(R.id.textViewFlashNews).text = it }

        findViewById<BottomNavigationView>(R.id.bottomNavigation).setOnNavigationItemSelectedListener { item ->
            val home = item.itemId == R.id.navigation_home
            // Any item other than home hides the home layout and shows the container.
            findViewById<View>(R.id.layoutHome).visibility = if (home) View.VISIBLE else View.GONE
            findViewById<View>(R.id.fragment_container).visibility = if (home) View.GONE else View.VISIBLE
            // Each selection builds a new fragment; other non-home items leave whatever fragment
            // the container already holds.
            if (item.itemId == R.id.navigation_notices) supportFragmentManager.beginTransaction().replace(R.id.fragment_container, NotificationFragment()).commit()
            if (item.itemId == R.id.navigation_chats) supportFragmentManager.beginTransaction().replace(R.id.fragment_container, ChatsFragment()).commit()
            // Returning true lets the bar mark the item as selected.
            true
        }

        /**
         * The parent check comes first, so the principal flag matters only for non-parents. A
         * principal gets the 24 teacher entries followed by the 5 principal ones, so row 24 opens
         * Bus tracking.
         */
        val entries = when {
            user.role == SMSUtils.PARENT_CODE -> PARENT_ENTRIES
            user.isUserPrincipal -> TEACHER_ENTRIES + PRINCIPAL_ENTRIES
            else -> TEACHER_ENTRIES
        }
        val list = findViewById<ListView>(R.id.listViewEntries)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, entries.map { it.title })
        /**
         * position indexes entries directly, since the adapter was built from the same list in the
         * same order.
         */
        list.setOnItemClickListener { _, _, position, _ -> open(entries[position]) }

        /**
         * Only parents have child tabs.
         */
        if (user.role == SMSUtils.PARENT_CODE) getChildren()
        if (user.isUserPrincipal) supportFragmentManager.beginTransaction().replace(R.id.layoutDashboard, PrincipalHomeFragment()).commit()
        /**
         * After recreation the fragment manager restores the feeds fragment itself, so a new one
         * is made only on first creation.
         */
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().replace(R.id.feeds_container, FeedsFragment()).commit()
    }

    private fun open(entry: Entry) {
        val intent = Intent(this, entry.screen)
        intent.putExtra("title", entry.title)
        // The result is -1 when the bar has no tabs, as for teachers or before the children load,
        // and then no child is passed. TabLayout selects the first tab added, so once the children
        // load the first one is chosen by default.
        val tab = findViewById<TabLayout>(R.id.tabLayoutChildren).selectedTabPosition
        // The same child goes out under three keys, once as its id and twice as the object;
        // putExtra accepts the object because StudentModel is Serializable.
        if (tab >= 0) intent.putExtra("student_id", children[tab].id)
        if (tab >= 0) intent.putExtra("selected_student", children[tab])
        if (tab >= 0) intent.putExtra("student", children[tab])
        startActivity(intent)
    }

    private fun getChildren() {
        val apiService = APIClient.getInstance()!!.getCacheClient(this)!!.create(APIInterface::class.java)
        apiService.children.enqueue(object : Callback<APIInterface.Model.ParentStudentListResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.ParentStudentListResult>,
                response: Response<APIInterface.Model.ParentStudentListResult>
            ) {
                if (response.isSuccessful) {
                    // Replaces the list; tabs are then added in the same order, which keeps tab i
                    // matched to children[i].
                    children = response.body()!!.data
                    val tabs = findViewById<TabLayout>(R.id.tabLayoutChildren)
                    for (child in children) tabs.addTab(tabs.newTab().setText(SMSUtils.CapitaliseFirst(child.student_name)))
                    tabs.visibility = View.VISIBLE
                } else {
                    // On an unsuccessful reply, shows the HTTP status message.
                    Toasty.error(this@MainActivity, response.message(), Toasty.LENGTH_SHORT, true).show()
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.ParentStudentListResult>, t: Throwable) {
                Toasty.error(this@MainActivity, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
            }
        })
    }

    /**
     * Shows count on the bottom-bar item at menu index position; for example, count 3 with
     * NOTIFICATION_POSITION puts 3 on the second item. Zero or less removes the badge, and
     * position must be within the menu.
     */
    fun showCountBadge(count: Int, position: Int) {
        val navigation = findViewById<BottomNavigationView>(R.id.bottomNavigation)
        val itemId = navigation.menu.getItem(position).itemId
        if (count > 0) navigation.getOrCreateBadge(itemId).number = count else navigation.removeBadge(itemId)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_change_password -> startActivity(Intent(this, ChangePasswordActivity::class.java))
            R.id.action_logout -> {
                SharedPrefManager.getInstance(this).logout()
                // The activity closes after the logout call.
                finish()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Both handled items report the event as consumed.
        return true
    }

    companion object {
        /**
         * These are menu indexes of the bottom bar for showCountBadge, so they must match the
         * order of the menu's items.
         */
        const val NOTIFICATION_POSITION = 1
        const val CHAT_POSITION = 2
        /**
         * Held in the companion, so it outlasts any single activity and keeps the last posted
         * value for the next observer.
         */
        val flash_news_content = MutableLiveData<String>()

        // the home page's entries by role; a parent's act on the child chosen above them
        private val PARENT_ENTRIES = listOf<Entry>(
            Entry("Bus tracking", BusTrackActivity::class.java),
            Entry("Live bus map", TrackMapActivity::class.java),
            Entry("Library", LibraryActivity::class.java),
            Entry("Exams", ExamMarksActivity::class.java),
            Entry("Attendance", AttendanceViewActivity::class.java),
            Entry("E-Diary", E_DiaryStudentActivity::class.java),
            Entry("Live Classes", StudentOnlineClassesActivity::class.java),
            Entry("Online Exams", OnlineExamListStudentActivity::class.java),
            Entry("Temporary Exams", TempExamStudentActivity::class.java),
            Entry("Virtual classroom", JoinClassRoomActivity::class.java),
            Entry("Classroom conference", JoinConferenceActivity::class.java),
            Entry("Conferences", ConferenceHomeActivity::class.java),
            Entry("Quiz", QuizActivity::class.java),
            Entry("Homework", StudentHomeworksActivity::class.java),
            Entry("Fees", FeesActivity::class.java),
            Entry("Online Admission", StudentRegistrationActivity::class.java),
            Entry("Teachers", TeacherListActivity::class.java),
            Entry("ID Card", StudentIDActivity::class.java),
            Entry("Timetable", StudentTimeTableActivity::class.java),
            Entry("Feedback", FeedbacksActivity::class.java),
            Entry("Gallery", GalleryActivity::class.java),
            Entry("Online Payment Policy", OnlinePaymentPolicyActivity::class.java),
            Entry("Coming soon", EmptyActivity::class.java),
            Entry("Assessments", StudentAssessmentActivity::class.java),
            Entry("Test Papers", TestPaperStudentActivity::class.java),
            Entry("E-Learning", ELearnStudentActivity::class.java),
            Entry("All Online Classes", StudentOnlineClassesOldActivity::class.java),
            Entry("My Posts", ProfileFeedActivity::class.java),
        )
        /**
         * 24 entries in row order; reordering them changes what each position opens, and for a
         * principal the principal rows come after these.
         */
        private val TEACHER_ENTRIES = listOf<Entry>(
            Entry("Library", LibraryActivity::class.java),
            Entry("Grade Book", GradeBookTeacherActivity::class.java),
            Entry("Attendance", SearchAttendanceActivity::class.java),
            Entry("Create Notice", CreateNoticeActivity::class.java),
            Entry("Notice Board", NoticeActivity::class.java),
            Entry("E-Diary", E_DiaryTeacherActivity::class.java),
            Entry("Live Classes", OnlineClassListActivity::class.java),
            Entry("Online Exams", OnlineExamListTeacherActivity::class.java),
            Entry("Take a class", ChooseClassRoomActivity::class.java),
            Entry("Voice message", SendVoiceActivity::class.java),
            Entry("Quiz", QuizTeacherActivity::class.java),
            Entry("Homework", HomeWorkListActivity::class.java),
            Entry("ID Card", TeacherIDActivity::class.java),
            Entry("Teachers", TeacherSearchActivity::class.java),
            Entry("Feedback", FeedbacksActivity::class.java),
            Entry("Gallery", GalleryActivity::class.java),
            Entry("Online Payment Policy", OnlinePaymentPolicyActivity::class.java),
            Entry("Coming soon", EmptyActivity::class.java),
            Entry("Assessments", TeacherAssessmentActivity::class.java),
            Entry("Test Papers", TestPapersTeacherActivity::class.java),
            Entry("E-Learning", ELearnTeacherActivity::class.java),
            Entry("Schedule a Class", AddOnlineClassAdminActivity::class.java),
            Entry("My Posts", ProfileFeedActivity::class.java),
            Entry("Review Posts", PostReviewActivity::class.java),
        )
        // the principal's (a teacher whose designation says so) besides the teachers' entries
        private val PRINCIPAL_ENTRIES = listOf<Entry>(
            Entry("Bus tracking", BusTrackActivity::class.java),
            Entry("Live bus map", TrackMapActivity::class.java),
            Entry("Visitor Records", VisitorActivity::class.java),
            Entry("Class Homework", CompleteClassListActivity::class.java),
            Entry("Fee Details", FeesDetailActivity::class.java),
        )
    }
}
