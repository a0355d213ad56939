/*
 * Holds one answer option's text and a mutable checked flag, unchecked by default.
 */
package com.valvirix.sactin.OnlineExam

import java.io.Serializable

data class OptionModel(
    val option: String,
    var isChecked:Boolean=false
) : Serializable
