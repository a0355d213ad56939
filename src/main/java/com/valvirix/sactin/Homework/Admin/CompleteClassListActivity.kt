package com.valvirix.sactin.Homework.Admin

import com.valvirix.sactin.Common.NavigationHostActivity
import com.valvirix.sactin.R

/** Hosts the school's classes and divisions (CompleteClassListFragment) for the principal's home. */
class CompleteClassListActivity : NavigationHostActivity(R.navigation.homework_classes_navigation)
