/*
 * Lets the user build an ordered set of photos, from the camera or the gallery, and turns them
 * into a single PDF. Each picked image is shrunk by SMSUtils and added to imageUris, which is the
 * one list shared by the adapter, the drag-to-remove flow, the saved state and the PDF task.
 * Dragging an item onto the remove area asks for confirmation before it is dropped from the list.
 * Pressing done runs CreatePDFFromImagesTask in the background, which makes one page per image.
 * The task then returns the PDF URI and the image list to the caller and closes the activity.
 */
package com.valvirix.sactin.TempExam

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.provider.MediaStore
import android.util.Log
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.GridAutofitLayoutManager
import com.valvirix.sactin.Common.PermissionUtil
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

import es.dmoral.toasty.Toasty

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class CreatePDFActivity : AppCompatActivity() {

    /**
     * Adapter, delete dialog, attachment handling and the PDF task all read or change this same
     * list object, so every change must be followed by an adapter notify.
     */
    private var imageUris: ArrayList<Uri> = ArrayList()

    lateinit var root_layout: ConstraintLayout
    lateinit var fabGallery: ExtendedFloatingActionButton
    lateinit var recyclerViewImages: RecyclerView
    private var mAdapter: PdfImagesAdapter? = null


    lateinit var fabCamera: ExtendedFloatingActionButton
    lateinit var layoutDone: LinearLayout
    lateinit var textViewRemove: TextView
    lateinit var touchHelper: ItemTouchHelper
    lateinit var appBarLayout: AppBarLayout

    /**
     * These codes tell onActivityResult whether a result came from the gallery pick or the camera
     * capture.
     */
    val GALLERY_REQUEST_CODE = 1
    val CAMERA_REQUEST_CODE = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submit_answersheet)

        root_layout = findViewById(R.id.root_layout)
        fabGallery = findViewById(R.id.fabGallery)
        recyclerViewImages = findViewById(R.id.recyclerViewImages)
        fabCamera = findViewById(R.id.fabCamera)
        layoutDone = findViewById(R.id.layoutDone)
        textViewRemove = findViewById(R.id.textViewRemove)
        appBarLayout = findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.appBarLayout)

        // This must run after the views are found, because it uses recyclerViewImages,
        // textViewRemove and appBarLayout.
        setUpImagesRecyclerView()

        // The camera opens only when both permissions are already granted; otherwise a toast is
        // shown.
        fabCamera.setOnClickListener {
            if (PermissionUtil.hasPermission(this, Manifest.permission.CAMERA) &&
                PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                camera()
            else
                Toasty.error(this, "Camera and Storage Permission Required", Toast.LENGTH_SHORT)
                    .show()
        }

        // The gallery button checks the same two permissions as the camera button.
        fabGallery.setOnClickListener {
            if (PermissionUtil.hasPermission(this, Manifest.permission.CAMERA) &&
                PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                gallery()
            else
                Toasty.error(this, "Camera and Storage Permission Required", Toast.LENGTH_SHORT)
                    .show()
        }

        // The task gets the current list; when it finishes, the result is set and the activity
        // finishes.
        layoutDone.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                CreatePDFFromImagesTask().execute(imageUris)
            } else {
                Toast.makeText(this, "No Supported", Toast.LENGTH_SHORT).show()
            }

        }

    }

    /**
     * Removes the item at pos only if the user taps Yes; on No the list is left as it is, and the
     * dragged item stays in place.
     */
    fun showDeleteConfirmDialog(pos: Int) {

        // create an alert builder
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Delete Confirmation")
        builder.setMessage("Are you sure to remove this item ?")

        // performing positive action
        builder.setPositiveButton("Yes"){dialogInterface, which ->
            imageUris.removeAt(pos)
            mAdapter?.notifyDataSetChanged()
        }

        // performing negative action
        builder.setNegativeButton("No"){dialogInterface, which ->
        }
        // Create the AlertDialog
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }


    fun setUpImagesRecyclerView() {

        // Drags are started by hand through touchHelper, and the app bar is hidden while one is in
        // progress. When a drag ends with removeFlag set, the holder's adapter position is sent to
        // the confirmation dialog.
        val onStartDragListener = object : ItemMoveCallbackListener.OnStartDragListener {
            override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
                touchHelper.startDrag(viewHolder)
                appBarLayout.visibility = View.INVISIBLE
            }

            override fun onDragEnd(viewHolder: RecyclerView.ViewHolder, removeFlag: Boolean) {
                appBarLayout.visibility = View.VISIBLE
                if (removeFlag) {
                    val position = viewHolder.adapterPosition
                    showDeleteConfirmDialog(position)
                }
            }
        }

        mAdapter = PdfImagesAdapter(imageUris, onStartDragListener)

        // touchHelper is assigned here, before the adapter is attached to the view, so it exists
        // by the time any drag can start.
        val mCallback = ItemMoveCallbackListener(mAdapter!!, textViewRemove)
        touchHelper = ItemTouchHelper(mCallback)
        touchHelper.attachToRecyclerView(recyclerViewImages)

        // 140 dp is converted to pixels for the current screen density and used as the target
        // column width of the auto-fitting grid.
        val colWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140.0f, resources.displayMetrics).toInt()
        val layoutManager = GridAutofitLayoutManager(this, colWidth)
        recyclerViewImages.setLayoutManager(layoutManager)
        recyclerViewImages.setAdapter(mAdapter)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * The list is stored under "imageuris" and read back with the same key in
     * onRestoreInstanceState.
     */
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        outState.run { putSerializable("imageuris", imageUris) }
        super.onSaveInstanceState(outState, outPersistentState)
    }

    override fun onRestoreInstanceState(
        savedInstanceState: Bundle?,
        persistentState: PersistableBundle?
    ) {
        imageUris = savedInstanceState!!.getSerializable("imageuris") as ArrayList<Uri>
        super.onRestoreInstanceState(savedInstanceState, persistentState)
    }

    private fun gallery() {
        val pickphoto = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        startActivityForResult(
            pickphoto,
            GALLERY_REQUEST_CODE
        )
    }

    /**
     * The camera writes its photo to this URI through EXTRA_OUTPUT. It is kept in a field because
     * the capture result does not carry it back.
     */
    private var photoTempUri: Uri? = null
    private fun camera() {

        photoTempUri = SMSUtils.getUri(this, "Images")

        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoTempUri)
        startActivityForResult(
            cameraIntent,
            CAMERA_REQUEST_CODE
        )

    }

    /**
     * A reduced copy of the picked image is stored, not the source URI. If SMSUtils returns null,
     * nothing is added. Otherwise the grid scrolls to the new last item at size - 1.
     */
    fun setAttachment(context: Context, uri: Uri) {

        val outputUri = SMSUtils.saveReducedPhotoToFile(context, uri)
        if (null != outputUri) {
            imageUris.add(outputUri)
            mAdapter?.notifyDataSetChanged()
            recyclerViewImages.smoothScrollToPosition(imageUris.size - 1)
        }

    }


    public override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {

        // Cancelled results are ignored. A camera result uses photoTempUri, while a gallery result
        // takes the picked URI from data.data.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
                if (photoTempUri != null) {
                    setAttachment(this, photoTempUri!!)
                }
            } else if (requestCode == GALLERY_REQUEST_CODE && resultCode == RESULT_OK) {
                val uri = data?.data
                if (uri != null) {
                    setAttachment(this, uri)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The task takes the list of image URIs and produces the URI of the written PDF file.
     */
    private inner class CreatePDFFromImagesTask : AsyncTask<ArrayList<Uri>, Uri, Uri>() {


        override fun onPreExecute() {
            super.onPreExecute()

        }


        /**
         * Images are loaded and scaled one at a time, and each one becomes its own page in list
         * order.
         */
        override fun doInBackground(vararg params: ArrayList<Uri>): Uri? {

            val pdfDocument = PdfDocument()
            val uris = params[0]

            for (i in uris.indices) {

                // Each page starts from the default width; it is narrowed only for tall images
                var reqW = 480

                val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, params[0][i])
                // Height is scaled to keep the aspect ratio at width 480, using integer division.
                // For a 1000x800 image, reqH = 480*800/1000 = 384, which is under 640, so the page
                // is 480x384.
                var reqH = reqW * bitmap.height / bitmap.width
                Log.e("reqH", "=$reqH")

                // Tall images are capped at a height of 640 instead, and the width is scaled down
                // from that. For a 1000x2000 image, reqH would be 960, so reqH becomes 640 and
                // reqW = 640*1000/2000 = 320.
                val bitmapScaled = if (reqH < 640) {

                    Bitmap.createScaledBitmap(bitmap, reqW, reqH, true)

                } else {

                    reqH = 640
                    reqW = reqH * bitmap.width / bitmap.height
                    Log.e("reqW", "=$reqW")

                    Bitmap.createScaledBitmap(bitmap, reqW, reqH, true)

                }

                // Each page is sized exactly to its scaled bitmap, so drawing at the origin fills
                // the page with no margin.
                val pageInfo: PdfDocument.PageInfo =
                    PdfDocument.PageInfo.Builder(reqW, reqH, 1).create()
                val page: PdfDocument.Page = pdfDocument.startPage(pageInfo)

                val canvas = page.canvas

                Log.e("PDF", "pdf = " + bitmapScaled.width + "x" + bitmapScaled.height)
                canvas.drawBitmap(bitmapScaled, 0F, 0F, null)
                pdfDocument.finishPage(page)


            }

            // On an IOException the stack trace is printed, and the URI is still returned even
            // though the file may not have been fully written.
            val outputFileUri = SMSUtils.getOutputFileUri(this@CreatePDFActivity, "Docs", ".pdf")
            val file = File(outputFileUri.path)
            try {
                val fileOutputStream = FileOutputStream(file)
                pdfDocument.writeTo(fileOutputStream)
                pdfDocument.close()
                fileOutputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return outputFileUri


        }

        /**
         * The PDF URI is sent back as a string under "pdf_uri", together with the image list under
         * "image_uris", as a RESULT_OK result.
         */
        override fun onPostExecute(pdfUri: Uri?) {
            super.onPostExecute(pdfUri)

            val intent = Intent()
            intent.putExtra("pdf_uri", pdfUri.toString())
            intent.putExtra("image_uris", imageUris)
            setResult(RESULT_OK,intent)
            finish()

        }
    }

}
