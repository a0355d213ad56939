/*
 * Walks the ops in order, appends each string insert, and lays that op's style spans over exactly
 * the text it added.
 */
package com.valvirix.sactin.delta

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan

/** Turns a [Delta]'s text inserts into styled text; embeds such as images have no text and are left out. */
class ConverterDeltaToSpanned {

    fun convert(delta: Delta): Spanned {
        val text = SpannableStringBuilder()
        for (i in 0 until delta.ops.length()) {
            val op = delta.ops.getJSONObject(i)
            // Non-string inserts are skipped and add no text.
            val insert = op.opt("insert") as? String ?: continue
            val start = text.length
            text.append(insert)
            val attributes = op.optJSONObject("attributes") ?: continue
            val spans = listOfNotNull(
                if (attributes.optBoolean("bold")) StyleSpan(Typeface.BOLD) else null,
                if (attributes.optBoolean("italic")) StyleSpan(Typeface.ITALIC) else null,
                if (attributes.optBoolean("underline")) UnderlineSpan() else null,
                if (attributes.optBoolean("strike")) StrikethroughSpan() else null,
                attributes.optString("link").takeIf { it.isNotEmpty() }?.let { URLSpan(it) })
            // Example: an op "Hi" with bold, then " there" with no attributes, give "Hi there"
            // with one bold span over 0..2. EXCLUSIVE_EXCLUSIVE keeps text typed at a span's ends
            // outside it.
            for (span in spans) text.setSpan(span, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }
}
