/*
 * Shows one subject's screen. It reads the SubjectModel from the launching intent and sets the
 * toolbar title to the subject name, passed through SMSUtils.CapitaliseFirst, followed by the
 * class and division in brackets. A tab layout linked to a view pager holds a single "Classes"
 * tab, an OnlineClassesTeacherFragment that gets the same subject in its arguments. The subject
 * must be read before setTabs runs, because setTabs bundles it.
 */
package com.valvirix.sactin.eLearn.teacher

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.valvirix.sactin.Common.CustomViewPagerAdapter
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R
import kotlinx.android.synthetic.main.activity_subject_home.*

class TeacherSubjectHomeActivity : AppCompatActivity() {

    private lateinit var selected_subject: SubjectModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subject_home)

        // The non-null cast throws if the intent has no SubjectModel under this key.
        selected_subject = intent.getSerializableExtra("selected_subject") as SubjectModel
        setSupportActionBar(toolbarLayout)
        toolbarLayout.title = SMSUtils.CapitaliseFirst(selected_subject.subject_name) + " (" + selected_subject.class_name + " " + selected_subject.division_name + ")"

        setTabs()
    }

    private fun setTabs() {
        val customViewPagerAdapter = CustomViewPagerAdapter(supportFragmentManager)
        val onlineClassesTeacherFragment = OnlineClassesTeacherFragment()
        val bundle = Bundle()
        bundle.putSerializable("selected_subject", selected_subject)
        onlineClassesTeacherFragment.arguments = bundle
        customViewPagerAdapter.addFragment(onlineClassesTeacherFragment, "Classes")

        viewPager.adapter = customViewPagerAdapter
        tablayout.setupWithViewPager(viewPager)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Handles the toolbar's up arrow as a back press.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
