/*
 * Hosts either a child's issued-book list or the librarian's navigation graph in
 * fragment_container, depending on whether the intent carries student_id.
 */
package com.valvirix.sactin.Library

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment

import com.valvirix.sactin.R

/** The library: a parent's child (extra student_id) sees its issued books; a teacher, as librarian, the library_navigation. */
class LibraryActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_library)
        title = "Library"
        // After recreation the fragment manager restores the hosted fragment itself; adding it
        // again would stack a second copy.
        if (savedInstanceState != null) return
        val fragment = if (intent.hasExtra("student_id")) BookListFragment.newInstance(intent.getIntExtra("student_id", 0))
        else NavHostFragment.create(R.navigation.library_navigation, null)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .setPrimaryNavigationFragment(fragment)
            .commit()
    }
}
