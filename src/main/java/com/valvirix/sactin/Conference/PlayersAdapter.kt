/*
 * Keeps the played streams and their renderers in two lists, where index i of each belongs to the
 * same tile; addPlayer and removePlayer change both together, notify the list and add or remove
 * tabs to match the page count. Each tile is sized at creation to one cell of a rowSpan by colSpan
 * page of the RecyclerView.
 */
package com.valvirix.sactin.Conference

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.valvirix.sactin.R

import org.webrtc.SurfaceViewRenderer

/** The streams played in a conference, in pages of [rowSpan] x [colSpan] tiles, each showing its stream in a renderer of its
 *  own; the tab layout has a tab for each page. */
class PlayersAdapter(
    private val context: Context,
    private val recyclerView: RecyclerView,
    private val tabLayout: TabLayout,
    private val rowSpan: Int,
    private val colSpan: Int
) : RecyclerView.Adapter<PlayersAdapter.ViewHolder>() {

    val streams = ArrayList<String>()
    private val renderers = ArrayList<SurfaceViewRenderer>()

    /** Adds [streamId]'s tile; the renderer for its player. */
    fun addPlayer(streamId: String): SurfaceViewRenderer {
        streams.add(streamId)
        // The renderer is made here and returned, so the caller's player draws into the tile's
        // view.
        renderers.add(SurfaceViewRenderer(context))
        notifyItemInserted(streams.size - 1)
        updateTabs()
        return renderers.last()
    }

    fun removePlayer(streamId: String) {
        val position = streams.indexOf(streamId)
        if (position < 0) return
        streams.removeAt(position)
        renderers.removeAt(position)
        notifyItemRemoved(position)
        updateTabs()
    }

    private fun updateTabs() {
        // Rounds up: a 2 by 2 page holds 4, so 5 streams give (5 + 3) / 4 = 2 pages, and no
        // streams give no tabs.
        val pages = (streams.size + rowSpan * colSpan - 1) / (rowSpan * colSpan)
        while (tabLayout.tabCount < pages) tabLayout.addTab(tabLayout.newTab())
        while (tabLayout.tabCount > pages) tabLayout.removeTabAt(tabLayout.tabCount - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.list_item_player, parent, false)
        // Uses the RecyclerView's size at creation, so one not yet laid out gives tiles of zero
        // size.
        view.layoutParams.width = recyclerView.width / colSpan
        view.layoutParams.height = recyclerView.height / rowSpan
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textViewStream.text = streams[position]
        holder.layoutRenderer.removeAllViews()
        (renderers[position].parent as ViewGroup?)?.removeView(renderers[position])
        holder.layoutRenderer.addView(renderers[position])
    }

    override fun getItemCount(): Int = streams.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewStream: TextView = mView.findViewById(R.id.textViewStream)
        val layoutRenderer: FrameLayout = mView.findViewById(R.id.layoutRenderer)
    }
}
