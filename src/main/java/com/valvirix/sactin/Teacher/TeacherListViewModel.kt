package com.valvirix.sactin.Teacher

import android.app.Application

import androidx.lifecycle.ViewModel

class TeacherListViewModel(application: Application) : ViewModel() {
}
