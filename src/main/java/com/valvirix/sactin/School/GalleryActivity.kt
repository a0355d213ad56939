/*
 * Fetches gallery images from the server through Retrofit and shows them in a two-column staggered
 * grid, where tapping an image builds a full-size photo popup. getImages runs once in onCreate and
 * again on every pull-to-refresh. Each call hides the no-data text and shows the spinner, then the
 * response callback replaces mValues and rebuilds the click listener, layout manager and adapter
 * from scratch. A network failure only stops the spinner and shows an error toast, leaving
 * whatever grid was already shown.
 */
package com.valvirix.sactin.School

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GalleryActivity : AppCompatActivity() {
    /**
     * Holds the last successfully loaded list; it starts empty, so the no-data check works even if
     * the first response is not successful.
     */
    var mValues: ArrayList<GalleryModel> = arrayListOf()
    lateinit var mAdapter: GalleryAdapter
    lateinit var listener: GalleryActivity.OnListClickListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)

        findViewById<ImageView>(R.id.imageViewBack).setOnClickListener {
            finish()
        }

        getImages()

        val swipeRefreshLayout: SwipeRefreshLayout =
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getImages()
            }

        })
    }

    private fun getImages() {
        // Hidden at the start of each load so a refresh that now returns images does not keep an
        // earlier "no data" message; it is shown again only after an empty result.
        findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        val apiClient = APIClient.getInstance()!!
        val retrofit = apiClient.getClient(this)
        val apiInterface =
            retrofit.create(APIInterface::class.java)
        apiInterface.getGalleyImages()
            .enqueue(object :
                Callback<APIInterface.Model.GalleryResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.GalleryResult>,
                    response: Response<APIInterface.Model.GalleryResult>
                ) {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                        false
                    // On a non-success HTTP code mValues keeps its previous contents, so the grid
                    // is rebuilt from the last good list, or from the empty list on the first
                    // load.
                    if (response.isSuccessful) {
                        mValues = response.body()!!.data
                    }

                    if (mValues.size == 0) {
                        findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
                    }
                    // The listener passes the tapped thumbnail view and the full image URL,
                    // BASE_URL plus the item's image path, to PhotoFullPopupWindow; constructing
                    // it is the whole action, and the instance is not kept.
                    listener = object : OnListClickListener {
                        override fun onListClick(item: GalleryModel, imageView: ImageView) {
                            Log.d("clicked", "clicked")
                            val photoFullPopupWindow: PhotoFullPopupWindow =
                                PhotoFullPopupWindow(
                                    this@GalleryActivity,
                                    R.layout.popup_photo_full,
                                    imageView,
                                    APIClient.BASE_URL + item.image,
                                    null,
                                    null
                                )
                        }
                    }

                    // A new layout manager and a new adapter are installed on every response
                    // rather than updating the existing adapter.
                    val mLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                    mLayoutManager.invalidateSpanAssignments()
                    findViewById<RecyclerView>(R.id.recyclerViewGallery).layoutManager =
                        mLayoutManager
                    findViewById<RecyclerView>(R.id.recyclerViewGallery).itemAnimator = null
                    findViewById<RecyclerView>(R.id.recyclerViewGallery).setHasFixedSize(true)
                    mAdapter =
                        GalleryAdapter(mValues, listener)
                    findViewById<RecyclerView>(R.id.recyclerViewGallery).adapter = mAdapter

                }

                // The previous mValues and adapter are left untouched here.
                override fun onFailure(call: Call<APIInterface.Model.GalleryResult>, t: Throwable) {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                        false
                    Toasty.error(
                        this@GalleryActivity,
                        R.string.no_network_message,
                        Toast.LENGTH_SHORT,
                        true
                    ).show()
                    call.cancel()
                }
            })

    }

    /**
     * Gives the adapter both the tapped item and its ImageView, so the popup can be built from the
     * thumbnail that was tapped.
     */
    interface OnListClickListener {
        fun onListClick(item: GalleryModel, imageView: ImageView)
    }

}
