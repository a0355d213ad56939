package com.valvirix.sactin.OnlineExam

/** A new online exam: AddOnlineExamActivity's form with no exam to start from. */
class OnlineExamTeacherActivity : AddOnlineExamActivity()
