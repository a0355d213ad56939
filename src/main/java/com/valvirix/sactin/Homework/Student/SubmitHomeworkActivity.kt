/*
 * Lets a student answer a homework item with text, an attachment, or both, and uploads the answer
 * as a multipart request. The attachment comes from a document picker, the gallery or the camera,
 * chosen in a bottom sheet. Each picker's result returns through onActivityResult into
 * setAttachment, which stores the URI, shows a preview and records the display name. Submit
 * disables its button and sends the homework and student ids from the launching intent, the
 * trimmed answer and the optional file part. Both network callbacks re-enable the button and hide
 * the progress bar, and a successful upload returns RESULT_OK and finishes.
 */
package com.valvirix.sactin.Homework.Student

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PermissionUtil
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Homework.Teacher.ChooseAttachmentTypeBottomSheet
import com.valvirix.sactin.R
import com.google.gson.Gson

import es.dmoral.toasty.Toasty

import java.io.InputStream
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class SubmitHomeworkActivity : AppCompatActivity() {
    /**
     * Request codes tell the three picker results apart in onActivityResult, so their values must
     * stay distinct.
     */
    val CAMERA_REQUEST_CODE = 0
    /**
     * The file to upload, or null when there is none. For photos it holds the reduced copy from
     * setAttachment, not the picked URI.
     */
    private var attachmentUri: Uri? = null
    /**
     * Where the camera app writes the picture. It is saved in onSaveInstanceState because the
     * activity can be recreated while the camera app is in front, and the camera result reads this
     * field.
     */
    private var photoTempUri: Uri? = null
    val REQ_CODE = 100
    val FILE_CHOOSE_REQ_CODE = 111
    val GALLERY_REQUEST_CODE = 1
    /**
     * Filled as a side effect of getFileName and used as the filename of the multipart part. It is
     * empty after deleteAttachment.
     */
    private var attachmentFileName = ""
    /**
     * Both ids stay -1 when the launching intent lacks the extra, and they are sent to the server
     * as strings either way.
     */
    var homework_id = -1
    var student_id = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submit_homework)
        // Set up the toolbar.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
        homework_id = intent.getIntExtra("homework_id", -1)
        student_id = intent.getIntExtra("student_id", -1)
        // Restoring the URI lets a camera result delivered after recreation still find the photo.
        if (savedInstanceState != null) photoTempUri =
            savedInstanceState.getParcelable("photoTempUri")
        findViewById<ImageView>(R.id.imageViewClose).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                deleteAttachment()
            }
        })
        findViewById<View>(R.id.layout_attachment).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Tapping the attachment row opens it in a viewer only when an attachment is set.
                if (attachmentUri != null) {
                    openAttachement(this@SubmitHomeworkActivity, attachmentUri!!)
                }
            }

        })
        findViewById<LinearLayout>(R.id.layout_add_attachment).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {

                // The chooser opens only when camera and storage permissions are both already
                // held; otherwise this tap does nothing.
                if (PermissionUtil.hasPermission(
                        this@SubmitHomeworkActivity,
                        Manifest.permission.CAMERA
                    ) && PermissionUtil
                        .hasPermission(
                            this@SubmitHomeworkActivity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                ) {
                    // Routes each choice in the bottom sheet to the matching picker launcher
                    // below.
                    val listener = object : ChooseAttachmentTypeBottomSheet.Listener {
                        override fun onDocumentClicked() {
                            document()
                        }

                        override fun onGalleryClicked() {
                            gallery()
                        }

                        override fun onCameraClicked() {
                            camera()
                        }
                    }
                    val bottomSheetDialogFragment =
                        ChooseAttachmentTypeBottomSheet.newInstance(listener)
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), "dialog")
                }

            }

        })
        findViewById<AppCompatButton>(R.id.buttonSubmit).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                val buttonSubmit: AppCompatButton =
                    findViewById<AppCompatButton>(R.id.buttonSubmit)
                // Disabled first so a second tap cannot start another upload. submitHomework and
                // both network callbacks turn it back on.
                buttonSubmit.setEnabled(false)
                submitHomework()
            }
        })
    }

    /**
     * The MIME type comes from the parameter, while the intent uses the field; the only caller
     * passes the field, so both are the same URI. The read grant lets the viewer app open a
     * content URI, and any exception, such as no app handling the type, becomes a toast.
     */
    private fun openAttachement(context: Context, attachmentUri: Uri) {
        val mimeType: String = SMSUtils.getMimeType(context, attachmentUri)
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.setDataAndType(this.attachmentUri, mimeType)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, "No Apps Can Open This File", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Clearing the URI means the next submit sends no file part, and the attachment row is hidden.
     */
    private fun deleteAttachment() {
        attachmentUri = null
        attachmentFileName = ""
        val layoutAttachment: View = findViewById<View>(R.id.layout_attachment)
        layoutAttachment.setVisibility(View.GONE)
    }

    /**
     * The Up arrow behaves like Back. Returning true for every item means no item reaches the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    /**
     * Accepts any MIME type. CATEGORY_OPENABLE limits results to URIs that can be opened as a
     * stream, which submitHomework needs for openInputStream.
     */
    fun document() {
        val intent = Intent().setType("*/*").setAction(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(
            Intent.createChooser(
                intent,
                "Select a file"
            ), FILE_CHOOSE_REQ_CODE
        )
    }

    /**
     * Picks from the external images collection; the chosen URI arrives in data.data.
     */
    fun gallery() {
        startActivityForResult(
            Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            ), GALLERY_REQUEST_CODE
        )
    }

    /**
     * The camera writes the full image to photoTempUri instead of returning it in the result
     * intent, so the camera branch of onActivityResult reads the field.
     */
    fun camera() {
        photoTempUri = SMSUtils.getUri(this, "Images")
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoTempUri)
        startActivityForResult(intent, CAMERA_REQUEST_CODE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("photoTempUri", photoTempUri)
    }

    /**
     * Canceled results are ignored and leave any current attachment in place. Each branch also
     * requires RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == FILE_CHOOSE_REQ_CODE && resultCode == RESULT_OK) {
                // A true result is treated as over the 10 limit, and the current attachment stays
                // unchanged.
                if (SMSUtils.checkFilesize(data?.data, getApplicationContext(), 10)) {
                    Toast.makeText(this, "Document Size must be less than 10 Mb", Toast.LENGTH_SHORT)
                        .show()
                } else {
                    // Documents pass isphoto false, so they are uploaded as picked.
                    val uri = if (data != null) data.data else null
                    if (uri != null) {
                        setAttachment(uri, false)
                    }
                }
            } else if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
                // Uses the stored URI rather than data, since the camera wrote the image there.
                if (photoTempUri != null) setAttachment(photoTempUri!!, true)
            } else if (requestCode == GALLERY_REQUEST_CODE && resultCode == RESULT_OK) {
                if (data != null) {
                    val uri = if (data != null) data.data else null
                    // Gallery images pass isphoto true, so they are reduced like camera photos.
                    if (uri != null) setAttachment(uri, true)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * For photos the URI is replaced by the reduced copy before the type check. The preview
     * depends on the part before the slash: "image/jpeg" gives "image" and shows it, while
     * "application/pdf" gives "application" and hides it. A null type leaves the preview as it
     * was. The shown name comes from the original uri, so the upload keeps the picked file's name.
     */
    fun setAttachment(uri: Uri, isphoto: Boolean) {
        attachmentUri = uri
        if (isphoto) attachmentUri = SMSUtils.saveReducedPhotoToFile(this, attachmentUri)
        var mimeType: String? = null
        if (attachmentUri != null) mimeType = SMSUtils.getMimeType(this, attachmentUri!!)

        //this mimetype string will return the filetype before forwlash e.g image, application, etc
        if (mimeType != null) {
            val filetype = mimeType.split("/")[0]
            if (filetype == "image") {
                findViewById<ImageView>(R.id.imageViewAttachment).setImageURI(attachmentUri)
                findViewById<ImageView>(R.id.imageViewAttachment).visibility = View.VISIBLE
            } else findViewById<ImageView>(R.id.imageViewAttachment).visibility =
                View.GONE
        }
        findViewById<TextView>(R.id.textViewAttachment).text = getFileName(uri)
        findViewById<View>(R.id.layout_attachment).visibility = View.VISIBLE
    }

    /**
     * For a content URI, the name is the DISPLAY_NAME of the first row, and the cursor is closed
     * in finally even if reading fails. Otherwise, or with no row, the name is the last path
     * segment, e.g. "/storage/emulated/0/Download/notes.pdf" gives "notes.pdf". A path without '/'
     * is kept whole.
     */
    @SuppressLint("Range")
    fun getFileName(uri: Uri): String? {
        var result: String? = null
        if (uri.scheme == "content") {
            val cursor: Cursor? = getContentResolver().query(uri, null, null, null, null)
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            } finally {
                cursor?.close()
            }
        }
        if (result == null) {
            result = uri.path!!
            val cut: Int = result.lastIndexOf('/')
            if (cut != -1) {
                result = result.substring(cut + 1)
            }
        }
        // The name is stored as a side effect and becomes the upload's filename.
        attachmentFileName = result.toString()
        return result
    }

    private fun submitHomework() {
        val editTextAnswer = findViewById<EditText>(R.id.editTextAnswer)
        val homeworkAnswer: String = editTextAnswer.text.toString().trim()
        // Needs either a non-blank answer or an attachment. The early return re-enables the button
        // that the click handler disabled.
        if (homeworkAnswer.length == 0 && attachmentUri == null) {
            Toasty.error(this, "Please Give Some Answer", Toast.LENGTH_SHORT, true).show()
            val buttonSubmit: AppCompatButton? =
                findViewById<AppCompatButton>(R.id.buttonSubmit)
            buttonSubmit?.setEnabled(true)
            return
        }
        var imageStream: InputStream? = null
        var bytes: ByteArray? = null
        var file: MultipartBody.Part? = null
        // The whole file is read into memory through the content resolver. It is sent with its
        // SMSUtils MIME type under the part name "homework_answer_attachment".
        if (attachmentUri != null) {
            val resolver: ContentResolver? = contentResolver
            if (resolver != null) {
                imageStream =
                    resolver.openInputStream(attachmentUri!!)
            }
            bytes = imageStream!!.readBytes()
            val requestFile = RequestBody.create(
                MediaType.parse(SMSUtils.getMimeType(this, attachmentUri!!)),
                bytes
            )
            file = MultipartBody.Part.createFormData(
                "homework_answer_attachment",
                attachmentFileName,
                requestFile
            )
        }
        // Each text field becomes a form part keyed by name in the map; homework_id 42, for
        // example, is sent as "42". The answer is sent even when empty if an attachment exists.
        val homeworkRequestBody =
            RequestBody.create(MultipartBody.FORM, homework_id.toString())
        val studentRequestBody =
            RequestBody.create(MultipartBody.FORM, student_id.toString())
        val homeworkAnswerRequestBody =
            RequestBody.create(MultipartBody.FORM, homeworkAnswer)

        val map = HashMap<String, RequestBody>()
        map.put("homework_id", homeworkRequestBody)
        map.put("student_id", studentRequestBody)
        map.put("homework_answer", homeworkAnswerRequestBody)
        val progressBar: ProgressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.setVisibility(View.VISIBLE)
        val client: Retrofit? = APIClient.getInstance()!!.getClient(this)
        val apiInterface: APIInterface = client!!.create(APIInterface::class.java)

        // file is null for a text-only answer. The call is asynchronous, and Retrofit on Android
        // delivers its callbacks on the main thread, so they can touch views.
        apiInterface.submitHomework(map, file).enqueue(object :
            Callback<APIInterface.Model.CreateHomeWorkResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.CreateHomeWorkResult>,
                response: Response<APIInterface.Model.CreateHomeWorkResult>
            ) {
                val buttonSubmit: AppCompatButton? =
                    findViewById<AppCompatButton>(R.id.buttonSubmit)
                buttonSubmit?.setEnabled(true)
                val progressBar: ProgressBar? = findViewById<ProgressBar>(R.id.progressBar)
                progressBar?.setVisibility(View.GONE)
                Log.v("Upload", "success")
                // On success the server's message is shown and the caller receives create_status
                // "success" before the activity closes.
                if (response.isSuccessful) {
                    //parse success response here
                    Toasty.success(
                        this@SubmitHomeworkActivity,
                        response.body()!!.message,
                        Toast.LENGTH_SHORT,
                        true
                    ).show()
                    val intent = Intent()
                    intent.putExtra("create_status", "success")
                    setResult(Activity.RESULT_OK, intent)
                    // Close the activity
                    finish()
                } else if (response.code() == 500) {
                    Toasty.error(
                        this@SubmitHomeworkActivity,
                        "Server Error! Please Try again Later",
                        Toast.LENGTH_SHORT,
                        true
                    ).show()
                } else {
                    val gson = Gson()
                    val resultResponse = gson.fromJson(
                        response.errorBody()!!
                            .charStream(), APIInterface.Model.CreateHomeWorkResult::class.java
                    )
                    Toasty.error(
                        this@SubmitHomeworkActivity,
                        resultResponse.message,
                        Toast.LENGTH_LONG,
                        true
                    ).show()
                }
            }

            // Runs when no response is obtained, e.g. a network error. It shows the generic
            // network message and restores the UI so the user can retry.
            override fun onFailure(call: Call<APIInterface.Model.CreateHomeWorkResult>, t: Throwable) {
                t.message?.let { Log.e("Upload error:", it) }
                Toasty.error(
                    this@SubmitHomeworkActivity,
                    R.string.no_network_message,
                    Toast.LENGTH_SHORT,
                    true
                ).show()
                val progressBar: ProgressBar? = findViewById<ProgressBar>(R.id.progressBar)
                progressBar?.setVisibility(View.GONE)
                val buttonSubmit: AppCompatButton? =
                    findViewById<AppCompatButton>(R.id.buttonSubmit)
                buttonSubmit?.setEnabled(true)
            }
        })
    }
}
