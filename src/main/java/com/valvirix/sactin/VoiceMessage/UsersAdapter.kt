/*
 * Shows each ContactUserModel in mValues as a row with its name and a checkbox. Tapping a row
 * passes that model to the listener, and toggling the checkbox writes the new state back into the
 * same list.
 */
package com.valvirix.sactin.VoiceMessage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.R

/**
 * [RecyclerView.Adapter] that can display a [ContactUserModel].
 */
class UsersAdapter(
    val mValues: MutableList<ContactUserModel>,
    private val mListener: SendVoiceFragment.OnListClickListener
) : RecyclerView.Adapter<UsersAdapter.ViewHolder>() {
    /**
     * Inflates with attachToRoot false because the RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_voice_user, parent, false)

        return ViewHolder(view)
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewName.text = item.getUser_name()
        // Setting isChecked here can trigger the holder's change listener, which writes the value
        // back into the list at the holder's adapter position.
        holder.appCompatCheckBox.isChecked = item.ischecked
        with(holder.itemView) {
            // The tag and click listener are reset on each bind, so a recycled row refers to the
            // model it currently shows.
            tag = item
            setOnClickListener {
                mListener.onListClick(item)
            }
        }
    }
    override fun getItemCount(): Int = mValues.size
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewName: TextView = mView.findViewById(R.id.textViewName)
        val appCompatCheckBox: AppCompatCheckBox
        /**
         * Holds only the Unit returned by setOnCheckedChangeListener, not the listener itself.
         */
        val checkchangelistner: Unit

        init {
            appCompatCheckBox = mView.findViewById(R.id.appCompatCheckBox)
            // Keeps the item's checked state in sync with the checkbox
            checkchangelistner = appCompatCheckBox.setOnCheckedChangeListener { _, isChecked ->
                mValues[adapterPosition].ischecked = isChecked
            }
        }
    }
}
