/*
 * Shows the homework view list for one homework: onCreate reads the homework id from the launching
 * intent and passes it to a new list fragment as an argument. The toolbar's home button acts as
 * back.
 */
package com.valvirix.sactin.Homework

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.valvirix.sactin.R

class HomeworkViewsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homework_views)
        val toolbar: Toolbar? = findViewById(R.id.toolbarLayout)
        setSupportActionBar(toolbar)

        // Defaults to 0 when the intent carries no id, and the fragment then receives 0.
        val homeworkID = intent.getIntExtra("homework_id", 0)

        val fragment: Fragment = HomeworkViewListFragment()
        val b = Bundle()
        b.putInt("homework_id", homeworkID)
        fragment.arguments = b
        val fragmentManager = supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        // This runs on every onCreate, so any fragment restored into the container is swapped for
        // a fresh one.
        fragmentTransaction.replace(R.id.fragment_container, fragment)
        fragmentTransaction.commit()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        // Any item other than home goes to the default handling.
        return super.onOptionsItemSelected(item)
    }
}
