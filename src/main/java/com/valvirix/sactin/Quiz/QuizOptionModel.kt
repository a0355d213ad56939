/*
 * Pairs one option's text with a mutable checked flag, unchecked by default.
 */
package com.valvirix.sactin.Quiz

import java.io.Serializable

data class QuizOptionModel(val option:String,var isChecked:Boolean=false):Serializable
