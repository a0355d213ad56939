/*
 * Maps a subject name to Android resource ids, so each screen can draw a subject with the same
 * icon and colour. Every lookup lowercases the name and matches it exactly against a fixed list.
 * Spelling variants such as "maths" and "mathematics" are therefore listed separately, and any
 * unmatched name, including one with extra spaces, falls to a default. The four colour lookups
 * keep one colour family per subject, so a subject's circle, colour, timetable shape and
 * left-sided shape agree, while the icon lookup is independent of them. The object holds no state,
 * and its functions can be called in any order.
 */
package com.valvirix.sactin.Common

import com.valvirix.sactin.R

object SubjectUtils {

    /**
     * Returns a drawable id for the subject's icon. "science" reuses the chemistry icon even
     * though its colour in the other functions is violet rather than chemistry's green, and
     * unknown names get the default icon.
     */
    fun getSubjectIconResource(subject: String): Int {

        return when (subject.toLowerCase()) {
            "english" -> R.drawable.ic_english
            "mathematics" -> R.drawable.ic_maths
            "biology" -> R.drawable.ic_biology
            "chemistry" -> R.drawable.ic_chemistry
            "physics" -> R.drawable.ic_physics
            "social studies" -> R.drawable.ic_social
            "social science" -> R.drawable.ic_social
            "moral science" -> R.drawable.ic_moralscience
            "malayalam" -> R.drawable.ic_malayalam
            "hindi" -> R.drawable.ic_hindi
            "science" -> R.drawable.ic_chemistry
            "g.k" -> R.drawable.ic_gk
            "maths" -> R.drawable.ic_maths
            "computer science" -> R.drawable.ic_computer
            "computer" -> R.drawable.ic_computer
            "communicative english" -> R.drawable.ic_communicative
            else -> R.drawable.ic_default_subject_icon
        }

    }

    /**
     * Returns a circle drawable id. The else branch gives rose, the same colour as "hindi" and
     * "moral science", so an unknown subject cannot be told apart from these by colour alone.
     */
    fun getSubjectBackgroundResource(subject: String): Int {

        return when (subject.toLowerCase()) {
            "english" -> R.drawable.circle_green
            "mathematics" -> R.drawable.circle_blue
            "biology" -> R.drawable.circle_blue
            "chemistry" -> R.drawable.circle_green
            "physics" -> R.drawable.circle_yellow
            "social studies" -> R.drawable.circle_green
            "social science" -> R.drawable.circle_green
            "moral science" -> R.drawable.circle_rose
            "malayalam" -> R.drawable.circle_violet
            "hindi" -> R.drawable.circle_rose
            "science" -> R.drawable.circle_violet
            "g.k" -> R.drawable.circle_blue
            "maths" -> R.drawable.circle_blue
            "computer science" -> R.drawable.circle_violet
            "computer" -> R.drawable.circle_violet
            "communicative english" -> R.drawable.circle_yellow
            else -> R.drawable.circle_rose
        }

    }

    /**
     * Returns a color resource id rather than an ARGB value, so it still has to be resolved
     * against resources before drawing. For example, "Physics" lowercases to "physics" and yields
     * R.color.g_yellow.
     */
    fun getSubjectColor(subject: String): Int {

        return when (subject.toLowerCase()) {
            "english" -> R.color.green
            "mathematics" -> R.color.blue
            "biology" -> R.color.blue
            "chemistry" -> R.color.green
            "physics" -> R.color.g_yellow
            "social studies" -> R.color.green
            "social science" -> R.color.green
            "moral science" -> R.color.g_rose
            "malayalam" -> R.color.g_violet
            "hindi" -> R.color.g_rose
            "science" -> R.color.g_violet
            "g.k" -> R.color.blue
            "maths" -> R.color.blue
            "computer science" -> R.color.g_violet
            "computer" -> R.color.g_violet
            "communicative english" -> R.color.g_yellow
            else -> R.color.g_rose
        }

    }

    /**
     * Returns a two-sided rounded rectangle drawable in the same colour that
     * getSubjectBackgroundResource gives for that subject, for example blue for both "g.k" and
     * "maths".
     */
    fun getTimeTableBackgroundResourse(subject: String): Int {

        return when (subject.toLowerCase()) {
            "english" -> R.drawable.green_two_sided_rounded_rect
            "mathematics" -> R.drawable.blue_two_sided_rounded_rect
            "biology" -> R.drawable.blue_two_sided_rounded_rect
            "chemistry" -> R.drawable.green_two_sided_rounded_rect
            "physics" -> R.drawable.yellow_two_sided_rounded_rect
            "social studies" -> R.drawable.green_two_sided_rounded_rect
            "social science" -> R.drawable.green_two_sided_rounded_rect
            "moral science" -> R.drawable.rose_two_sided_rounded_rect
            "malayalam" -> R.drawable.violet_two_sided_rounded_rect
            "hindi" -> R.drawable.rose_two_sided_rounded_rect
            "science" -> R.drawable.violet_two_sided_rounded_rect
            "g.k" -> R.drawable.blue_two_sided_rounded_rect
            "maths" -> R.drawable.blue_two_sided_rounded_rect
            "computer science" -> R.drawable.violet_two_sided_rounded_rect
            "computer" -> R.drawable.violet_two_sided_rounded_rect
            "communicative english" -> R.drawable.yellow_two_sided_rounded_rect
            else -> R.drawable.rose_two_sided_rounded_rect
        }

    }

    /**
     * Follows the same subject-to-colour mapping as getTimeTableBackgroundResourse but returns the
     * left variants of the drawables. Adding a subject means adding it to all five functions to
     * keep them aligned.
     */
    fun getTestPaperBackgroundResourse(subject: String): Int {


        return when (subject.toLowerCase()) {
            "english" -> R.drawable.green_two_sided_rounded_rect_left
            "mathematics" -> R.drawable.blue_two_sided_rounded_rect_left
            "biology" -> R.drawable.blue_two_sided_rounded_rect_left
            "chemistry" -> R.drawable.green_two_sided_rounded_rect_left
            "physics" -> R.drawable.yellow_two_sided_rounded_rect_left
            "social studies" -> R.drawable.green_two_sided_rounded_rect_left
            "social science" -> R.drawable.green_two_sided_rounded_rect_left
            "moral science" -> R.drawable.rose_two_sided_rounded_rect_left
            "malayalam" -> R.drawable.violet_two_sided_rounded_rect_left
            "hindi" -> R.drawable.rose_two_sided_rounded_rect_left
            "science" -> R.drawable.violet_two_sided_rounded_rect_left
            "g.k" -> R.drawable.blue_two_sided_rounded_rect_left
            "maths" -> R.drawable.blue_two_sided_rounded_rect_left
            "computer science" -> R.drawable.violet_two_sided_rounded_rect_left
            "computer" -> R.drawable.violet_two_sided_rounded_rect_left
            "communicative english" -> R.drawable.yellow_two_sided_rounded_rect_left
            else -> R.drawable.rose_two_sided_rounded_rect_left
        }
    }
}
