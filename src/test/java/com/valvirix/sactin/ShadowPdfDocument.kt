/*
 * Replaces PdfDocument's native calls with a map, shared by all instances, from document handle to
 * the sizes of its started pages, kept as "width height" strings. A document must be created, have
 * its pages started and be written before it is closed, since nativeClose drops its entry and
 * nativeWriteTo reads it with !!.
 */
package com.valvirix.sactin

import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.OutputStream

/** Stand-in for Android's native PDF writer, which Robolectric (the host here) lacks: a plain PDF of the
 *  pages' sizes; what is drawn on a page is not kept. */
@Implements(PdfDocument::class)
class ShadowPdfDocument {

    @Implementation
    fun nativeCreateDocument(): Long = (pages.size + 1L).also { pages[it] = ArrayList() }

    @Implementation
    fun nativeFinishPage(document: Long) {}

    @Implementation
    fun nativeClose(document: Long) {
        pages.remove(document)
    }

    @Implementation
    fun nativeWriteTo(document: Long, out: OutputStream, chunk: ByteArray) {
        val sizes = pages[document]!!
        // Pages of 200x100 and 150x150 give object 1 with /Count 2, then objects 2 and 3 with
        // MediaBox [0 0 200 100] and [0 0 150 150].
        out.write(("%PDF-1.4\n1 0 obj <</Type /Pages /Count ${sizes.size}>> endobj\n" + sizes.mapIndexed { i, size ->
            "${i + 2} 0 obj <</Type /Page /Parent 1 0 R /MediaBox [0 0 $size]>> endobj\n"
        }.joinToString("") + "%%EOF\n").toByteArray())
    }

    companion object {
        private val pages = HashMap<Long, ArrayList<String>>()

        @JvmStatic
        @Implementation
        fun nativeStartPage(document: Long, width: Int, height: Int, left: Int, top: Int, right: Int, bottom: Int): Long {
            pages[document]!!.add("$width $height")
            return ReflectionHelpers.callStaticMethod(Canvas::class.java, "nInitRaster", ClassParameter.from(Long::class.javaPrimitiveType, 0L))
        }
    }
}
