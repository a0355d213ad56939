package com.valvirix.sactin.Student

/** The student of a record that lists who has seen it. */
typealias StudentViewModel = StudentModel
