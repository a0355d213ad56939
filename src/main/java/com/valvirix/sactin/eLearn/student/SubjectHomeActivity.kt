/*
 * Shows one subject's screen for a chosen student. onCreate reads the student and subject from the
 * launching intent, titles the toolbar with the subject name, then builds a single "Classes" tab.
 * setTabs passes both objects to OnlineClassesStudentFragment through its arguments and links the
 * pager to the tab strip.
 */
package com.valvirix.sactin.eLearn.student

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.valvirix.sactin.Common.CustomViewPagerAdapter
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import com.google.android.material.tabs.TabLayout

class SubjectHomeActivity : AppCompatActivity() {
    private lateinit var selected_student:StudentModel
    private lateinit var selected_subject:SubjectModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subject_home)
        // The casts throw if either extra is missing or of another type, so the launcher must
        // supply both keys before setTabs reads these fields.
        selected_student =  intent.getSerializableExtra("selected_student") as StudentModel
        selected_subject =  intent.getSerializableExtra("selected_subject") as SubjectModel
        val toolbar = findViewById<Toolbar>(R.id.toolbarLayout)
        setSupportActionBar(toolbar)
        toolbar.title = selected_subject.subject_name
        setTabs()
    }

    private fun setTabs() {

        val adapter = CustomViewPagerAdapter(supportFragmentManager)
        val fragment = OnlineClassesStudentFragment()
        val bundle = Bundle()
        bundle.putSerializable("selected_student", selected_student)
        bundle.putSerializable("selected_subject", selected_subject)
        fragment.arguments = bundle
        adapter.addFragment(fragment, "Classes")
        // The adapter is attached before linking, so setupWithViewPager builds its tabs from the
        // adapter's pages.
        findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        findViewById<TabLayout>(R.id.tablayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home arrow behaves like the system back button.
        if (android.R.id.home == item.itemId) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
