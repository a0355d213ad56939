/*
 * Maps a subject to its division id, for use as a key selector.
 */
package com.valvirix.sactin.Exam.Teacher

import com.valvirix.sactin.Homework.SubjectModel

internal object ViewMarklistTeacherFragmentSetTeacherClassesClosure2 : (SubjectModel) -> Int {
    override fun invoke(subject: SubjectModel): Int = subject.division_id
}
