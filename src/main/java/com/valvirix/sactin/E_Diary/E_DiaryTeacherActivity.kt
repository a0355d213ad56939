package com.valvirix.sactin.E_Diary

import com.valvirix.sactin.Common.NavigationHostActivity
import com.valvirix.sactin.R

/** A teacher's (or the principal's) e-diary: own entries, one entry, a new entry. */
class E_DiaryTeacherActivity : NavigationHostActivity(R.navigation.e_diary_teacher_navigation)
