/*
 * Single-method callback that is handed the ExamTypeModel of a clicked list item.
 */
package com.valvirix.sactin.Exam

interface OnExamTypeListClickListener {
    fun onListClick(item:ExamTypeModel)
}
