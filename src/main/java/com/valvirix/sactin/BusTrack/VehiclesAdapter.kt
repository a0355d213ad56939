/*
 * Shows buses in a RecyclerView, one row per BusModel labelled with its number, and passes a
 * tapped row's bus to the listener; rows are inflated once, then refilled on each bind.
 */
package com.valvirix.sactin.BusTrack

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

class VehiclesAdapter(private val mValues: List<BusModel>, private val mListener: TrackBusMapFragment.OnListClickListener?) : RecyclerView.Adapter<VehiclesAdapter.ViewHolder>() {

  
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_vehicle, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // A vehicle_slno of 12 shows as "Bus No.12", with no space.
        holder.textViewBusNumber.text="Bus No."+item.vehicle_slno
        with(holder.itemView) {
            tag = item
            // Set again on every bind, so a recycled row reports its current item; with a null
            // listener, taps do nothing.
            setOnClickListener {
                mListener?.onListClick(item)
            }
        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewBusNumber: TextView = mView.findViewById(R.id.textViewBusNumber)
    }
}
