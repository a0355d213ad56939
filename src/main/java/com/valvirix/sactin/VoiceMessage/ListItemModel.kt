/*
 * Holds an id and name with a checked flag that can be changed and counts in data-class equality.
 */
package com.valvirix.sactin.VoiceMessage

data class ListItemModel(val id: Int, val name: String, var ischecked: Boolean)
