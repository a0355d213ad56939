/*
 * Shows a success screen that plays an animated tick. When the animation ends, it reveals the
 * success text and then finishes the host activity after a one-second delay. The Handler holding
 * that pending finish is only created at animation end. onDestroy removes the pending callback, so
 * a destroyed fragment does not close its activity later.
 */
package com.valvirix.sactin.VoiceMessage

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.valvirix.sactin.R

class SuccessMessageFragment : Fragment() {
    /**
     * Stays null until the tick animation ends, which is why onDestroy checks it before
     * cancelling.
     */
    private var mDelayHandler: Handler? = null
    /**
     * Milliseconds between showing the success text and finishing the activity.
     */
    private val DELAY = 1000L
    private val mRunnable: Runnable = Runnable {
        activity?.finish()
    }

    companion object {
        fun newInstance() =
            SuccessMessageFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_success_message, container, false)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no context, d is null, so no callback is registered and the delayed finish is never
        // scheduled.
        val d = context?.let { AnimatedVectorDrawableCompat.create(it, R.drawable.tick_animated) }
        d?.registerAnimationCallback(object :
            Animatable2Compat.AnimationCallback(){
                override fun onAnimationEnd(drawable: Drawable) {
                    super.onAnimationEnd(drawable)
                    view!!.findViewById<TextView>(R.id.textViewSuccess)?.visibility = View.VISIBLE
                    // Handler() binds to the looper of the thread running the animation callback,
                    // and the finish runs there.
                    mDelayHandler = Handler()
                    mDelayHandler!!.postDelayed(mRunnable, DELAY)
                }
            })
        // The drawable is attached to the image view before start so the animation plays where it
        // is visible.
        view!!.findViewById<AppCompatImageView>(R.id.appCompatImageView).setImageDrawable(d)
        d?.start()
    }
    override fun onDestroy() {
        if (mDelayHandler != null) {
            mDelayHandler!!.removeCallbacks(mRunnable)
        }
        super.onDestroy()
    }
}
