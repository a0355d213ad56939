/*
 * Shows a payment success screen: it inflates the layout, fills the message and transaction ID
 * from the fragment arguments, then plays an animated tick. When the animation ends, both texts
 * become visible and a Handler posts mRunnable, which presses back on the host activity after
 * DELAY. onDestroy removes the pending runnable so it cannot fire after the fragment is gone.
 */
package com.valvirix.sactin.Fees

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

class FeesSuccessFragment : Fragment() {

    companion object {
        /**
         * No arguments are set here, so the caller must attach a Bundle with the "message" and
         * "transaction_id" keys before the fragment reaches onActivityCreated.
         */
        fun newInstance(): FeesSuccessFragment {
            return FeesSuccessFragment()
        }
    }

    private val DELAY = 1000L;
    /**
     * This stays null until the animation ends, which is why onDestroy checks it before removing
     * the callback.
     */
    private var mDelayHandler: Handler? = null

    // Leaves the success screen once the delay has passed
    private val mRunnable: Runnable = Runnable {
        activity?.onBackPressed()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_fee_success, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // If arguments are missing, arguments!! throws. A missing key gives null instead, so the
        // second text would read "Transaction ID: null".
        val message = arguments!!.getString("message")
        val transactionID = arguments!!.getString("transaction_id")
        view!!.findViewById<TextView>(R.id.textViewSuccess).text = message
        view!!.findViewById<TextView>(R.id.textViewTransactionID).text = "Transaction ID: " + transactionID
        // If context is null, avd is null: no callback is registered, the image is cleared and the
        // screen never closes by itself.
        val avd = context?.let { AnimatedVectorDrawableCompat.create(it, R.drawable.tick_animated) }
        avd?.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
            override fun onAnimationEnd(drawable: Drawable?) {
                super.onAnimationEnd(drawable)
                view!!.findViewById<TextView>(R.id.textViewSuccess)
                    ?.setVisibility(View.VISIBLE)
                view!!.findViewById<TextView>(R.id.textViewTransactionID)
                    ?.setVisibility(View.VISIBLE)
                mDelayHandler = Handler()
                mDelayHandler!!.postDelayed(mRunnable, DELAY)
            }
        })

        // The drawable is set on the image view before start, so the animation plays where it is
        // shown.
        view!!.findViewById<AppCompatImageView>(R.id.appCompatImageView).setImageDrawable(avd)
        avd?.start()
    }

    override fun onDestroy() {
        if (mDelayHandler != null) {
            mDelayHandler!!.removeCallbacks(mRunnable)
        }
        super.onDestroy()
    }

}
