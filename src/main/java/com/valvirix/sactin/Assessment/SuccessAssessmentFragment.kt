/*
 * Plays an animated tick once, shows a success message when the animation ends, and a second later
 * pops the navigation back stack to leave the screen. The drawable is built and started in
 * onActivityCreated. Its end callback reveals the text and posts the pop runnable to a Handler.
 * onDestroy removes that runnable, so the pop does not run after the fragment is gone.
 */
package com.valvirix.sactin.Assessment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.valvirix.sactin.R

class SuccessAssessmentFragment : Fragment () {



    companion object {
        fun newInstance(): SuccessAssessmentFragment {
            return SuccessAssessmentFragment()
        }
    }
    private var mDelayHandler: Handler? = null
    /**
     * One second, in milliseconds, between the message appearing and the screen closing.
     */
    private val DELAY = 1000.toLong()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =inflater.inflate(R.layout.fragment_assessment_message, container, false)


        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val drawable = context?.let { AnimatedVectorDrawableCompat.create(it, R.drawable.tick_animated) }
        drawable?.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
            override fun onAnimationEnd(drawable: Drawable?) {

                super.onAnimationEnd(drawable)
                // The animation can end after the view has been destroyed, and requireView would
                // throw then, so the callback returns early.
                if (view == null) return
                requireView().findViewById<TextView>(R.id.textViewSuccess)?.visibility = View.VISIBLE


                mDelayHandler = Handler()
                mDelayHandler!!.postDelayed(mRunnable, DELAY)

            }
        })

        requireView().findViewById<AppCompatImageView>(R.id.appCompatImageView).setImageDrawable(drawable)
        drawable?.start()
    }
    override fun onDestroy() {
        if (mDelayHandler != null) {
            // The handler exists only once the animation has ended, so a fragment destroyed
            // earlier has nothing to cancel.
            mDelayHandler!!.removeCallbacks(mRunnable)
        }
        super.onDestroy()
    }
    private val mRunnable = Runnable {
       findNavController().popBackStack()
    }
}
