package com.valvirix.sactin.Common

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.valvirix.sactin.R

/** A screen that shows a navigation graph under a toolbar (flavour id toolbarLayout) that its fragments title. */
open class NavigationHostActivity(private val graph: Int) : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_navigation_host)
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController.setGraph(graph)
    }
}
