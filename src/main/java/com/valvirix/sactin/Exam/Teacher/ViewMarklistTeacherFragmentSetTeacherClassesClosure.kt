/*
 * Maps a subject to its class id, for use as a key selector.
 */
package com.valvirix.sactin.Exam.Teacher

import com.valvirix.sactin.Homework.SubjectModel

internal object ViewMarklistTeacherFragmentSetTeacherClassesClosure : (SubjectModel) -> Int {
    override fun invoke(subject: SubjectModel): Int = subject.class_id

}
