/*
 * Toggles the end-side drawer of the given DrawerLayout on each click: it closes the drawer when
 * open and opens it otherwise.
 */
package com.valvirix.sactin.eLearn.student

import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout

internal class OnlineClassDetailsFragmentOnViewCreatedClosure4(private val drawerLayout: DrawerLayout) : View.OnClickListener {
    override fun onClick(view: View) {
        if(drawerLayout.isDrawerOpen(Gravity.END)){
            drawerLayout.closeDrawer(Gravity.END)
        }else{
            drawerLayout.openDrawer(Gravity.END)
        }
    }
}
