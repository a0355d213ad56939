/*
 * Shows an animated bus screen, loads the user's vehicles once, and hands them to the tracking map
 * grouped by vehicle. onActivityCreated starts the animation, calls getMyBus when myBusses is
 * empty, and wires two buttons. getMyBus puts the heading and content texts into a loading state
 * and enqueues one of two requests. Its callback fills myBusses and shows the start button, or
 * shows the retry button when the request fails. The start button folds myBusses into one entry
 * per imeino before navigating, so several children on one bus appear as a single vehicle.
 */
package com.valvirix.sactin.BusTrack

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MapHomeFragment : Fragment() {
    companion object {
        fun newInstance() = MapHomeFragment()
    }

    /**
     * Kept across view recreation: onCreateView inflates only while this is null and otherwise
     * returns the same view, so texts and button visibility set earlier remain after a return from
     * the back stack.
     */
    var mview: View? = null
    /**
     * Replaced by getMyBus's callback on success; while it is empty, onActivityCreated starts a
     * fetch.
     */
    var myBusses: ArrayList<BusModel> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (mview == null) {
            mview =
                inflater.inflate(R.layout.fragment_bus_track_home, container, false)
        }
        return mview
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val context = getContext()
        val drawable = context?.let {
            AnimatedVectorDrawableCompat.create(
                it,
                R.drawable.school_bus_track_animated
            )
        }
        requireView().findViewById<AppCompatImageView>(R.id.imageView).setImageDrawable(drawable)
        drawable?.start()

        // Skips the request when buses were already loaded, for example after navigating back from
        // the map.
        if (myBusses.size == 0) {
            if (context != null) {
                getMyBus(context)
            }
        }
        requireView().findViewById<AppCompatButton>(R.id.buttonStartTrack)
            .setOnClickListener {
                val bundle = Bundle()
                // Holds at most one bus per imeino: a bus is added only when no entry with its
                // imeino exists yet, so the inner scan finds at most one match.
                val checkedBusses: ArrayList<BusModel> = ArrayList()
                myBusses.forEach {
                    var fBus: BusModel? = null
                    checkedBusses.forEach { it1 ->
                        if (it1.imeino == it.imeino) {
                            fBus = it1
                            return@forEach
                        }
                    }
                    // Example: entries (imeino 7, student A) and (imeino 7, student B) become one
                    // entry with imeino 7 whose children_names is "A, B". The first bus object is
                    // the one stored and changed.
                    if (fBus == null) {
                        if (it.student_name != null) {
                            it.children_names = it.student_name
                        }
                        checkedBusses.add(it)
                    } else {
                        fBus?.let { it1 ->
                            if (it.student_name != null) {
                                it1.children_names += ", ${it.student_name}"
                            }
                        }
                    }
                }
                // Stored under the key "vehicles"; the list travels as a Serializable ArrayList,
                // so its elements must be serializable too.
                bundle.putSerializable("vehicles", checkedBusses)
                findNavController().navigate(
                    R.id.action_MapHomeFragment_to_TrackBusMapFragment,
                    bundle,
                    null
                )
            }
        requireView().findViewById<AppCompatButton>(R.id.buttonRetry)
            .setOnClickListener {
                val context = getContext()
                if (context != null) {
                    getMyBus(context)
                }
            }
    }

    /**
     * Resets the screen to a loading state and hides retry before the request, so retry cannot be
     * tapped again while this request is pending.
     */
    private fun getMyBus(context: Context) {
        val retryButton = requireView().findViewById<AppCompatButton>(R.id.buttonRetry)
        retryButton.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.textViewHeading).text = "Loading ..."
        requireView().findViewById<TextView>(R.id.textViewContent).text = "Please wait"
        // Principal users get getAllVehicles and other users get getTransportDetails. Both return
        // the same GetTransportDetails body, so one callback handles either.
        val call =
            (if (SharedPrefManager.getInstance(context).user.isUserPrincipal)
                APIClient.getInstance()!!.getClient(context).create(APIInterface::class.java)
                    .getAllVehicles()
            else APIClient.getInstance()!!.getClient(context).create(APIInterface::class.java)
                .getTransportDetails())
        call.enqueue(object :
            Callback<APIInterface.Model.GetTransportDetails> {
            override fun onResponse(
                call: Call<APIInterface.Model.GetTransportDetails>,
                response: Response<APIInterface.Model.GetTransportDetails>
            ) {
                // The response may arrive after the fragment's view is gone. requireView would
                // then throw, so the callback returns early.
                if (view == null) return
                if (response.isSuccessful) {
                    myBusses = response.body()!!.data
                    requireView().findViewById<TextView>(R.id.textViewHeading).text =
                        "Track School Bus"
                    requireView().findViewById<TextView>(R.id.textViewContent).text =
                        "Track your childs school bus location"
                    requireView().findViewById<AppCompatButton>(R.id.buttonStartTrack).visibility =
                        View.VISIBLE
                } else {
                    // An unsuccessful response shows the not-available text but leaves the retry
                    // button hidden; only onFailure shows it again.
                    requireView().findViewById<TextView>(R.id.textViewHeading).text =
                        "Tracking Not Available"
                    requireView().findViewById<TextView>(R.id.textViewContent).text =
                        "Tracking is available only for Students who travel by School bus. If this message persists even if your child uses school bus transportation then please contact your School to avail this service at the earliest"
                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.GetTransportDetails>,
                t: Throwable
            ) {
                if (view == null) return
                call.cancel()
                //not connected to the internet
                requireView().findViewById<TextView>(R.id.textViewHeading)?.text =
                    getString(R.string.no_connection_title)
                requireView().findViewById<TextView>(R.id.textViewContent)?.text =
                    getString(R.string.no_connection_content)
                // Tapping retry re-enters getMyBus, which hides this button again.
                requireView().findViewById<AppCompatButton>(R.id.buttonRetry)?.visibility =
                    View.VISIBLE
            }
        })
    }
}
