/*
 * Shared click listener whose onClick has an empty body.
 */
package com.valvirix.sactin.OnlineAdmission

import android.view.View

internal object StudentRegistrationActivityOnCreateClosure: View.OnClickListener{

    override fun onClick(view: View) {
    }
}
