/*
 * Application-aware ViewModel for the teacher list screen that declares no state or methods of its
 * own.
 */
package com.valvirix.sactin.Teacher

import android.app.Application

import androidx.lifecycle.AndroidViewModel

class TeacherListViewModel(application: Application) : AndroidViewModel(application) {
}
