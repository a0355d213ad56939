package com.valvirix.sactin.Quiz

import com.valvirix.sactin.Common.NavigationHostActivity
import com.valvirix.sactin.R

/** A teacher's quizzes: the list, a quiz's questions, a new quiz. */
class QuizTeacherActivity : NavigationHostActivity(R.navigation.quiz_teacher_navgraph)
