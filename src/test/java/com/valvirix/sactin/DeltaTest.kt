/*
 * Checks AttributesUtil.compose: keys from the second map override the first, and a null there
 * removes the key unless keepNull is true.
 */
package com.valvirix.sactin

import com.valvirix.sactin.delta.AttributesUtil
import org.junit.Assert.assertEquals
import org.junit.Test

class DeltaTest {

    @Test
    fun composeLaysTheSecondAttributesOverTheFirst() {
        val a = hashMapOf<String, Any?>("bold" to true, "color" to "red")
        val b = hashMapOf<String, Any?>("color" to "blue", "bold" to null)
        assertEquals(mapOf("color" to "blue"), AttributesUtil.compose(a, b))
        assertEquals(mapOf("color" to "blue", "bold" to null), AttributesUtil.compose(a, b, keepNull = true))
    }
}
