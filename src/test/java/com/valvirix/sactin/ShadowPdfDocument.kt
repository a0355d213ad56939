package com.valvirix.sactin

import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.OutputStream

/** Stand-in for Android's native PDF writer, which Robolectric (the host here) lacks: each page's size
 *  goes into a plain PDF file; what is drawn on a page is not rendered. */
@Implements(PdfDocument::class)
class ShadowPdfDocument {

    @Implementation
    fun nativeCreateDocument(): Long = (documents.size + 1L).also { documents[it] = ArrayList() }

    @Implementation
    fun nativeFinishPage(document: Long) {}

    @Implementation
    fun nativeClose(document: Long) {
        documents.remove(document)
    }

    @Implementation
    fun nativeWriteTo(document: Long, out: OutputStream, chunk: ByteArray) {
        val pages = documents[document]!!
        val text = StringBuilder("%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n")
        text.append("2 0 obj <</Type /Pages /Kids [${pages.indices.joinToString(" ") { "${it + 3} 0 R" }}] /Count ${pages.size}>> endobj\n")
        pages.forEachIndexed { i, (width, height) ->
            text.append("${i + 3} 0 obj <</Type /Page /Parent 2 0 R /MediaBox [0 0 $width $height]>> endobj\n")
        }
        out.write(text.append("trailer <</Root 1 0 R>>\n%%EOF\n").toString().toByteArray())
    }

    companion object {
        private val documents = HashMap<Long, ArrayList<Pair<Int, Int>>>()

        @JvmStatic
        @Implementation
        fun nativeStartPage(document: Long, width: Int, height: Int, left: Int, top: Int, right: Int, bottom: Int): Long {
            documents[document]!!.add(width to height)
            // a canvas of the host's own (what is drawn on it is kept by nothing)
            return ReflectionHelpers.callStaticMethod(Canvas::class.java, "nInitRaster", ClassParameter.from(Long::class.javaPrimitiveType, 0L))
        }
    }
}
