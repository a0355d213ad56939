/*
 * Lets the user write by hand in a dialog and returns the writing as a bitmap. PadView records
 * finger strokes into one Path and draws it. Done renders that path on white into a bitmap the
 * size of the view, passes it to the target fragment's onActivityResult as the "drawing" extra,
 * and then dismisses the dialog.
 */
package com.valvirix.sactin.OnlineExam

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.valvirix.sactin.R

/** A pad to write an answer on by hand; "Done" hands the writing to the target fragment as the Bitmap extra "drawing". */
class DialogWritePad : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_write_pad, container, false)
        val pad = view.findViewById<PadView>(R.id.writePad)
        view.findViewById<View>(R.id.buttonClear).setOnClickListener { pad.clear() }
        view.findViewById<View>(R.id.buttonDone).setOnClickListener {
            // With no target fragment, the drawing is dropped and the dialog simply closes.
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent().putExtra("drawing", pad.drawing()))
            dismiss()
        }
        return view
    }

    class PadView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
        /**
         * One Path holds every stroke; each touch-down starts a new sub-path with moveTo, so
         * strokes stay separate until clear resets the path.
         */
        private val path = Path()
        private val paint = Paint().apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeWidth = 6f
            isAntiAlias = true
        }

        fun clear() {
            path.reset()
            invalidate()
        }

        /** What is written, on white */
        fun drawing(): Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
            Canvas(it).apply {
                // The white fill makes the unwritten areas opaque in the returned bitmap rather
                // than transparent.
                drawColor(Color.WHITE)
                drawPath(path, paint)
            }
        }

        override fun onDraw(canvas: Canvas) = canvas.drawPath(path, paint)

        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
                MotionEvent.ACTION_MOVE -> path.lineTo(event.x, event.y)
            }
            invalidate()
            // Returning true claims the whole gesture, so MOVE events keep arriving after DOWN;
            // other actions, such as UP, only redraw the view.
            return true
        }
    }
}
