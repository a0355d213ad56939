/*
 * Pairs one class record with the divisions shown under it.
 */
package com.valvirix.sactin.Homework.Admin

import java.io.Serializable

data class ClassModel(
    var mClass:ClassDivisionModel,
    var divisions:ArrayList<ClassDivisionModel>
):Serializable
