/*
 * Clips an ImageView's drawing to a circle inside its padding. The circle path is rebuilt whenever
 * the size changes and applied around the normal draw.
 */
package com.valvirix.sactin.Common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An ImageView that shows its image (or colour) clipped to the largest circle centred in its content area */
class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val clipPath = Path()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val contentWidth = (w - paddingLeft - paddingRight).toFloat()
        val contentHeight = (h - paddingTop - paddingBottom).toFloat()
        clipPath.reset()
        // The circle is centred in the content box with a radius of half its shorter side. A
        // 100×60 view with 10 px padding all round has 80×40 content, centre (50, 30) and radius
        // 20.
        clipPath.addCircle(
            paddingLeft + contentWidth / 2f,
            paddingTop + contentHeight / 2f,
            Math.min(contentWidth, contentHeight) / 2f,
            Path.Direction.CW
        )
    }

    override fun onDraw(canvas: Canvas) {
        val saveCount = canvas.save()
        // The clip sits between save and restoreToCount, so it affects only this view's own
        // drawing.
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restoreToCount(saveCount)
    }
}
