/*
 * Lets the user create a new homework or edit an existing one, then sends it to the server as a
 * multipart request through Retrofit. The mode depends on the launching intent: a
 * "selected_subject" extra starts a new homework, and otherwise a "homework" extra is edited. The
 * rich-text description is a Quill delta JSON string held in the companion's shared
 * homework_description. A tap on the WebView opens QuillEditorActivty with that string,
 * onActivityResult stores the edited result, and setDescription pushes it into the page. Camera,
 * gallery and document picks all pass through onActivityResult into setAttachment, which sets the
 * URI and file name that saveHomeWork uploads.
 */
package com.valvirix.sactin.Homework.Teacher

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import android.view.GestureDetector
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.CreateHomeWorkResult
import com.valvirix.sactin.Common.PermissionUtil
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.Homework.HomeWorkModel
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.Notification.QuillEditorActivty
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import org.json.JSONObject

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_add_homework.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class AddHomeworkActivity : AppCompatActivity() {
    /**
     * Request code for the description editor; onActivityResult matches it to read back the edited
     * delta.
     */
    val REQ_CODE = 100
     /**
      * Request code for the generic document chooser started by document().
      */
     val FILE_CHOOSE_REQ_CODE = 111
    /**
     * Read from the launching intent, or 0 when the extra is absent; sent unchanged as the
     * online_class_id form part.
     */
    private var online_class_id: Int = 0
    /**
     * Kept so the done item can be hidden during a save and shown again by the network callbacks.
     */
    var doneMenu: MenuItem?=null
    /**
     * Gallery and camera request codes (1 and 0) differ from REQ_CODE and FILE_CHOOSE_REQ_CODE, so
     * each result has one branch in onActivityResult.
     */
    val GALLERY_REQUEST_CODE = 1
    val CAMERA_REQUEST_CODE = 0
    /**
     * Target URI the camera app writes into. It is saved in onSaveInstanceState and restored in
     * onCreate, so it survives the activity being recreated while the camera is in front.
     */
    private var photoTempUri: Uri?=null
    /**
     * Assigned in either branch of onCreate before any other code reads it.
     */
    lateinit var homework: HomeWorkModel
    /**
     * True only in edit mode; saveHomeWork uses it to choose updateHomework over createHomework.
     */
    var isupdate = false
    /**
     * Non-null only for a file chosen on this screen; while null, no file part is uploaded and
     * tapping the attachment row opens the server copy by URL.
     */
    private var attachmentUri:Uri? = null
    /**
     * Filled by getFileName and used as the multipart file name in saveHomeWork.
     */
    private var attachmentFileName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_homework)
        setSupportActionBar(toolbarLayout)
        // Defaults to 0 when the launcher gives no online class.
        online_class_id = intent.getIntExtra("online_class_id", 0)
        if (savedInstanceState != null) {
            photoTempUri = savedInstanceState.getParcelable("photoTempUri")
            // Restores the shared description after recreation, because onDestroy resets it to the
            // empty delta.
            homework_description= savedInstanceState.getString("homework_description","{\"ops\":[{\"insert\":\"\\n\"}]}")
        }
        // Runs before setValues, so in edit mode the stored dates replace the today/tomorrow
        // defaults.
        setDates()
        // A subject extra means a new homework; the model gets id 0 and empty placeholders for
        // values the form or the server fill in later.
        if (intent.hasExtra("selected_subject")) {
            val subjectModel = intent.getSerializableExtra("selected_subject") as SubjectModel
            homework = HomeWorkModel(
                0,
                subjectModel.class_id,
                subjectModel.division_id,
                "",
                "",
                subjectModel.id,
                "",
                "",
                "",
                "",
                subjectModel.class_numeric.toString(),
                subjectModel.division_name,
                subjectModel.subject_name,
                subjectModel.class_name,
                "",
                "",
                ""
            )
        } else {
            // Edit mode needs a "homework" extra; without one the cast fails and onCreate throws.
            isupdate = true
            toolbarLayout.title = "Edit"
            homework = intent.getSerializableExtra("homework") as HomeWorkModel
            setValues()
            // a re-created screen keeps the description as it was being edited
            savedInstanceState?.let { homework_description = it.getString("homework_description", homework_description) }
        }
        // Header values come from homework in both modes. In edit mode setValues has already set
        // the same text.
        textViewSubject.text = homework.subject_name
        textViewClass.text = "${homework.class_name} ${homework.division_name}"
        ImageViewIcon.setImageResource(SubjectUtils.getSubjectIconResource(homework.subject_name))
        ImageViewIcon.setBackgroundResource(SubjectUtils.getSubjectBackgroundResource(homework.subject_name))
        // The description is rendered read-only by a Quill page inside the WebView
        webViewHomework.setBackgroundColor(0x00000000)
        // JavaScript must be on, because setDescription drives the page through its setData
        // function.
        webViewHomework.settings.javaScriptEnabled = true
        webViewHomework.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webViewHomework.settings.allowFileAccess = true
        webViewHomework.settings.allowContentAccess = true
        webViewHomework.settings.domStorageEnabled = true
        // The setDescription call at the end of onCreate runs before the asset page has finished
        // loading, so this client repeats it once the page is ready.
        webViewHomework.webViewClient = MyWebViewClient()
        webViewHomework.webChromeClient = WebChromeClient()
        webViewHomework.loadUrl("file:///android_asset/quill_view.html")
        // A single tap anywhere on the read-only view opens the full editor through
        // GestureListener.
        val gestureDetector = GestureDetector(this, GestureListener())
        webViewHomework.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
        setDescription(homework_description)

        // Clears only the file picked on this screen and hides the row;
        // homework.homework_attachment is left untouched.
        imageViewClose.setOnClickListener {
            deleteAttachment()
        }

        // With no local pick, the row shows the server attachment, so it is opened from BASE_URL
        // plus the stored path; otherwise the local URI is opened.
        layout_attachment.setOnClickListener {
            if(attachmentUri==null)
                openAttachement(APIClient.BASE_URL+homework.homework_attachment)
            else
            {
                attachmentUri?.let { it1 -> openAttachement(this, it1) }
            }

        }
    }

    /**
     * Shared across instances and read by the inner listener and web client. It lives outside any
     * single activity instance, which is why onDestroy resets it.
     */
    companion object {
        /**
         * Initial value is an empty Quill delta with one newline, which setDescription treats as
         * "no description".
         */
        var homework_description: String = "{\"ops\":[{\"insert\":\"\\n\"}]}"
    }

    /**
     * Copies an existing homework into the form. Dates are converted from server form to display
     * form, for example "yyyy-MM-dd" becomes "dd MMM, yyyy".
     */
    private fun setValues() {
        editTextHomeworkDate.setText(SMSUtils.changeDateFormat("yyyy-MM-dd","dd MMM, yyyy",homework.homework_date))
        editTextSubmissionDate.setText(SMSUtils.changeDateFormat("yyyy-MM-dd","dd MMM, yyyy",homework.homework_submit_date))
        textViewSubject.text = homework.subject_name
        textViewClass.text = "${homework.class_name} ${homework.division_name}"
        // The check is true for both null and empty text: for null, `null != false` is true, and
        // for "" `true != false` is true. Either case falls back to the empty delta.
        if (homework.homework_description?.isEmpty() != false)
            homework_description = "{\"ops\":[{\"insert\":\"\\n\"}]}"
        else
            homework_description = homework.homework_description!!
        // An existing attachment path is shown by the name guessed from its URL and by a preview
        // loaded from the server.
        if(homework.homework_attachment.isNotEmpty()) {
            textViewAttachment.text = URLUtil.guessFileName(homework.homework_attachment,null,null)
            showAttachment(APIClient.BASE_URL+homework.homework_attachment)
        }
        else
        {
            layout_attachment.visibility = View.GONE
        }
    }

    /**
     * Shows a preview only for images. The MIME type from the URL is split on "/", so "image/png"
     * gives ["image","png"] and Glide loads the picture. For any other type the picture is hidden
     * while the row stays visible.
     */
    fun showAttachment(url:String)
    {
        val ext = SMSUtils.getMimeType(url).split("/")

        if(ext[0]=="image")
        {
            Glide.with(this).load(url).into(imageViewAttachment)
            imageViewAttachment.visibility = View.VISIBLE
        }
        else
            {
                imageViewAttachment.visibility = View.GONE
            }
        layout_attachment.visibility = View.VISIBLE
    }

    /**
     * On a single tap it starts the editor with the current delta and no transition animation; the
     * edited text comes back in onActivityResult under REQ_CODE.
     */
    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val quillEditorIntent = Intent(this@AddHomeworkActivity, QuillEditorActivty::class.java)
            quillEditorIntent.putExtra("description", homework_description)
            Log.d("description",homework_description)
            startActivityForResult(quillEditorIntent, REQ_CODE)
            overridePendingTransition(0, 0)
            return super.onSingleTapUp(e)
        }
    }

    /**
     * Reapplies the shared description every time a page finishes loading in the WebView.
     */
    private inner class MyWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            setDescription(homework_description)

        }
    }

    /**
     * Opens a file picked on this screen in an outside viewer. The MIME type is resolved from the
     * content URI, and the intent grants read access. When no app can handle it, the exception
     * becomes a short toast.
     */
    private fun openAttachement(context: Context,attachement:Uri) {
        val ext = SMSUtils.getMimeType(context,attachement)

        try{
            val intent  =  Intent()
            intent.action = Intent.ACTION_VIEW
            intent.setDataAndType(attachmentUri,ext)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)

        }catch (e:Exception)
        {
            Toast.makeText(context, "No Apps Can Open This File", Toast.LENGTH_SHORT).show()


        }

    }

    /**
     * Opens the server attachment by URL through a chooser, with the MIME type guessed from the
     * URL. If starting the chooser throws, it tries the plain intent directly.
     */
    private fun openAttachement(url:String) {


        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(url),SMSUtils.getMimeType(url))
        try {

            val newIntent = Intent.createChooser(intent, "open")
            newIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(newIntent)
        } catch (e: Exception) {

            startActivity(intent)
        }
    }


    /**
     * Clearing both fields makes saveHomeWork send no file part and makes a row tap fall back to
     * the server URL.
     */
    private fun deleteAttachment() {
        attachmentUri = null
        attachmentFileName = ""

        layout_attachment.visibility = View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_create_homework, menu)
        // The menu may be null, which leaves doneMenu null; the later show and hide calls use safe
        // calls.
        doneMenu =  menu?.findItem(R.id.action_done)
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            // Falls through to return false after starting the back navigation.
            android.R.id.home -> {
                onBackPressed()
            }

            R.id.action_done -> {
                // Hiding the item blocks a second submit until a callback shows it again.
                doneMenu?.setVisible(false)
                saveHomeWork()
                return true
            }
            R.id.action_attachment -> {
                // The bottom sheet opens only when both camera and storage write permissions are
                // already held. Otherwise nothing is shown and the method returns false.
                if (PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)&&PermissionUtil.hasPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    val listener = object : ChooseAttachmentTypeBottomSheet.Listener {
                        override fun onCameraClicked() = camera()
                        override fun onDocumentClicked() =document()
                        override fun onGalleryClicked() = gallery()
                    }
                    val bottomSheet = ChooseAttachmentTypeBottomSheet.newInstance(listener)
                    bottomSheet.show(supportFragmentManager, "dialog")
                    return true
                }
            }
        }

        return false
    }


    /**
     * Accepts any MIME type, but only openable content, so the result URI can be read with
     * openInputStream in saveHomeWork.
     */
    private fun document() {
        val intent = Intent()
            .setType("*/*")
            .setAction(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(Intent.createChooser(intent, "Select a file"), FILE_CHOOSE_REQ_CODE)

    }

    private fun gallery() {
        // The picked image's URI comes back in data.data under GALLERY_REQUEST_CODE.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, GALLERY_REQUEST_CODE)
    }

    private fun camera() {
        // The camera writes to EXTRA_OUTPUT, so onActivityResult reads photoTempUri instead of the
        // result intent.
        photoTempUri = SMSUtils.getUri(this,"Images")
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoTempUri)
        startActivityForResult(intent, CAMERA_REQUEST_CODE)
    }


    /**
     * Defaults the homework date to today and the submission date to tomorrow. Calendar.add rolls
     * month and year over as needed. Calendar months are 0-based, so a month index of 2 becomes 3
     * in the text and 2 again when passed to the picker.
     */
    fun setDates() {
        val homeDate = java.util.Calendar.getInstance()
        val submitDateObj = java.util.Calendar.getInstance()
        submitDateObj.add(java.util.Calendar.DATE,+1)
        // These vars are captured by the click listeners, so each picker reopens at the date last
        // chosen in it.
        var yearH = homeDate.get(java.util.Calendar.YEAR)
        var monthH = homeDate.get(java.util.Calendar.MONTH)+1
        var dayH = homeDate.get(java.util.Calendar.DAY_OF_MONTH)
        var yearS = submitDateObj.get(java.util.Calendar.YEAR)
        var monthS = submitDateObj.get(java.util.Calendar.MONTH)+1
        var dayS = submitDateObj.get(java.util.Calendar.DAY_OF_MONTH)
        val strDateHomework = "$dayH-$monthH-$yearH"
        val strDateSubmit = "$dayS-$monthS-$yearS"
        editTextHomeworkDate.setText(
            SMSUtils.changeDateFormat(
                "dd-MM-yyyy",
                "dd MMM, yyyy",
                strDateHomework
            )
        )
        editTextSubmissionDate.setText(
            SMSUtils.changeDateFormat(
                "dd-MM-yyyy",
                "dd MMM, yyyy",
                strDateSubmit
            )
        )
        // Each picker only rewrites its own field's display text; saveHomeWork later parses that
        // text back.
        editTextHomeworkDate.setOnClickListener {
            val datePickerDialog = DatePickerDialog(
                this,
                DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    yearH = year
                    monthH = monthOfYear + 1
                    dayH = dayOfMonth
                    editTextHomeworkDate.setText(
                        SMSUtils.changeDateFormat(
                            "dd-MM-yyyy",
                            "dd MMM, yyyy",
                            "$dayH-$monthH-$yearH"
                        )
                    )
                },
                yearH,
                monthH - 1,
                dayH
            )
            datePickerDialog.show()
        }
        editTextSubmissionDate.setOnClickListener {
            val datePickerDialog = DatePickerDialog(
                this,
                DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    yearS = year
                    monthS = monthOfYear + 1
                    dayS = dayOfMonth
                    editTextSubmissionDate.setText(
                        SMSUtils.changeDateFormat(
                            "dd-MM-yyyy",
                            "dd MMM, yyyy",
                            "$dayS-$monthS-$yearS"
                        )
                    )
                },
                yearS,
                monthS - 1,
                dayS
            )
            datePickerDialog.show()
        }
    }

    /**
     * Sends a real description to the page as a JavaScript string literal: JSONObject.quote
     * escapes it and JSON.parse rebuilds the object inside the page. An empty or newline-only
     * delta shows a grey italic "Add description" placeholder instead. The safe calls cover a view
     * that is no longer attached.
     */
    fun setDescription(description: String) {
        if (description.isNotEmpty() && description != "{\"ops\":[{\"insert\":\"\\n\"}]}") {
            webViewHomework?.evaluateJavascript("setData(JSON.parse(${JSONObject.quote(description)}))", null)
        } else {
            webViewHomework?.loadUrl("javascript:setData(${"{\"ops\":[{\"attributes\":{\"color\":\"#bbbbbb\",\"italic\":true},\"insert\":\"Add description\"},{\"insert\":\"\\n\\n\"}]}"})")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the camera target and the description, which onCreate reads back after recreation.
        outState.putParcelable("photoTempUri",photoTempUri)
        outState.putString("homework_description",homework_description)

    }

    /**
     * Cancelled results are ignored in every case. Each other branch needs both the matching
     * request code and RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (resultCode != Activity.RESULT_CANCELED) {
            /** Add description if it is typed */
            if (requestCode == REQ_CODE && resultCode == RESULT_OK) {
                // The editor is expected to return a "description" extra; a missing one throws
                // because of the `!!`.
                homework_description = data!!.getStringExtra("description")!!
                setDescription(homework_description)
            }
            /** Add Document as an attachment */
            else if (requestCode == FILE_CHOOSE_REQ_CODE && resultCode == Activity.RESULT_OK) {
                // True means the chosen file is over the helper's size limit, so it is rejected
                // with a toast and the current attachment stays unchanged.
                val fileSizeLarge = SMSUtils.checkFilesizemore(data?.data,applicationContext)
                if(fileSizeLarge)
                    Toast.makeText(this, "Document Size must be less than 5 Mb", Toast.LENGTH_SHORT).show()
                else {
                    data?.data?.let { setAttachment(it,false) }
                }
            }
            /** Add Image Taken from Camera as an attachment */
            else if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                // The camera's result intent carries no URI, so the URI chosen before launch is
                // used.
                photoTempUri?.let { setAttachment(it,true) }
            }
            /** Add Image from Gallery as an attachment */
            else if (requestCode == GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                data?.data?.let { setAttachment(it,true) }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Stores the chosen file and updates the preview. Photos are replaced by a reduced copy from
     * SMSUtils before the MIME check. When no URI remains, the MIME step is skipped and the
     * preview is left as it was.
     */
    fun setAttachment(uri: Uri, isphoto:Boolean) {
        var ext: List<String>?=null
        attachmentUri = uri
        if(isphoto) {
            attachmentUri = SMSUtils.saveReducedPhotoToFile(this, attachmentUri!!)
        }
        if (attachmentUri != null)
            ext = SMSUtils.getMimeType(this, attachmentUri!!).split("/")
        if (ext != null) {
            if (ext[0] == "image") {
                imageViewAttachment.setImageURI(attachmentUri)
                imageViewAttachment.visibility = View.VISIBLE
            } else
                imageViewAttachment.visibility = View.GONE
        }

        // The name comes from the URI passed in, not the reduced copy, and getFileName also stores
        // it in attachmentFileName for the upload.
        textViewAttachment.text = getFileName(uri)
        layout_attachment.visibility = View.VISIBLE
    }


    /**
     * A content URI is asked for its provider display name. If there is none, or the URI has
     * another scheme, the last path segment is used, so "/a/b/report.pdf" gives "report.pdf". A
     * URI with no scheme skips the query, because a null scheme does not equal "content".
     */
    fun getFileName(uri: Uri): String {
        var result: String? = null
        if (uri.scheme.equals("content")) {
            val cursor: Cursor? = contentResolver.query(uri, null, null, null, null)
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            } finally {
                // The cursor is closed in finally even when reading the column throws.
                cursor?.close()
            }
        }
        if (result == null) {
            result = uri.path
            val cut: Int = result!!.lastIndexOf('/')
            if (cut != -1) {
                result = result.substring(cut + 1)
            }
        }
        attachmentFileName = result
        return result
    }

    /**
     * Turns the form into multipart parts and sends them. Display dates go back to "dd-MM-yyyy",
     * for example "05 Mar, 2024" becomes "05-03-2024". Each text field is a form part keyed by the
     * server's field name.
     */
    private fun saveHomeWork() {

        val division_id = homework.division_id
        val subject = homework.subject_id
        val class_id = homework.class_id
        val HomeDate =
            SMSUtils.changeDateFormat("dd MMM, yyyy", "dd-MM-yyyy", editTextHomeworkDate.text.toString())
        val SubmitDate =
            SMSUtils.changeDateFormat("dd MMM, yyyy", "dd-MM-yyyy", editTextSubmissionDate.text.toString())

        var attachmentbody :MultipartBody.Part?=null
        // The whole file is read into memory and sent as a single part named "photo", whatever its
        // type.
        if(attachmentUri!=null) {
           val  inputStream =
                contentResolver.openInputStream(attachmentUri!!)
            val requestFile: RequestBody = RequestBody.create(
                MediaType.parse(
                    SMSUtils.getMimeType(
                        this,
                        attachmentUri!!
                    )
                ),
                inputStream!!.readBytes()
            )
            attachmentbody =
                MultipartBody.Part.createFormData("photo", attachmentFileName, requestFile)
        }

        val std_id: RequestBody = RequestBody.create(MultipartBody.FORM, class_id.toString())
        val div_id: RequestBody = RequestBody.create(MultipartBody.FORM, division_id.toString())
        val subject_id: RequestBody = RequestBody.create(MultipartBody.FORM, subject.toString())
        val completion_date_obj: RequestBody = RequestBody.create(MultipartBody.FORM, HomeDate)
        val submission_date_obj: RequestBody = RequestBody.create(MultipartBody.FORM, SubmitDate)
        val descriptionObj: RequestBody = RequestBody.create(MultipartBody.FORM, homework_description)
        val onlineClassObj: RequestBody = RequestBody.create(MultipartBody.FORM, online_class_id.toString())
        // The creator is the id of the user stored in SharedPrefManager.
        val created_by: RequestBody = RequestBody.create(MultipartBody.FORM, SharedPrefManager.getInstance(this).user.id.toString())



        val map = HashMap<String, RequestBody>()
        map["fk_int_class_id"] = std_id
        map["fk_int_division_id"] = div_id
        map["date_homework_date"] = completion_date_obj
        map["date_homework_submit_date"] = submission_date_obj
        map["fk_int_subject_id"] = subject_id
        map["text_homework_description"] = descriptionObj
        map["int_homework_created_by"] = created_by
        map["online_class_id"] = onlineClassObj


        // The progress bar stays visible until one of the callbacks hides it.
        progressBar.visibility = View.VISIBLE
        if(isupdate)
        {
            val retrofit: Retrofit = APIClient.getInstance()!!.getClient(this)
            val apiInterface = retrofit.create(APIInterface::class.java)
            // The update call sends the homework id and the same map, plus the main values as
            // separate arguments and the optional file part.
            val call = apiInterface.updateHomework(
                homework.id,
                map,
                class_id,
                division_id,
                HomeDate,
                SubmitDate,
                subject,
                homework_description,
                SharedPrefManager.getInstance(this).user.id.toString(),
                attachmentbody
            )

             call.enqueue(object : Callback<CreateHomeWorkResult> {
                override fun onResponse(call: Call<CreateHomeWorkResult>, response: Response<CreateHomeWorkResult>) {
                    // Both outcomes re-show the done item, so the user can retry after an error.
                    doneMenu?.isVisible = true
                    progressBar?.visibility =View.GONE
                    Log.v("Upload", "success")
                    if (response.isSuccessful) {
                        Toasty.success(this@AddHomeworkActivity, response.body()!!.message, Toast.LENGTH_SHORT, true)
                            .show()
                        // The caller receives RESULT_OK with create_status "success" before this
                        // screen closes.
                        val intent = Intent()
                        intent.putExtra("create_status","success")
                        setResult(Activity.RESULT_OK,intent)
                         finish()
                    } else {
                        // HTTP 500 gets a generic server error; any other failing status is
                        // reported as a rejected file type.
                        if (response.code() == 500)
                            Toasty.error(this@AddHomeworkActivity, "Server Error! Please Try again Later", Toast.LENGTH_SHORT, true).show()
                        else
                            Toasty.error(this@AddHomeworkActivity, "Failed to Update Homework ! File must be of type png, jpg, jpeg, doc, pdf, docx, zip.", Toast.LENGTH_LONG, true).show()
                    }
                }

                // Transport failures, such as no connection, show the network message and restore
                // the controls.
                override fun onFailure(call: Call<CreateHomeWorkResult>, t: Throwable) {
                       Log.e("Upload error:", t.message)
                    Toasty.error(this@AddHomeworkActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                    progressBar?.visibility = View.GONE
                    doneMenu?.isVisible = true
                }
            })
        }
        else {
            val retrofit: Retrofit
            retrofit = APIClient.getInstance()!!.getClient(this)
            val apiInterface = retrofit.create(APIInterface::class.java)
            // The create call sends only the form map and the optional file part; the server
            // assigns the id.
            val call = apiInterface.createHomework(
                map,
                attachmentbody
            )
            call.enqueue(object : Callback<CreateHomeWorkResult> {
                override fun onResponse(call: Call<CreateHomeWorkResult>, response: Response<CreateHomeWorkResult>) {
                    doneMenu?.isVisible = true
                    progressBar?.visibility =View.GONE
                    Log.v("Upload", "success")
                    if (response.isSuccessful) {
                        Toasty.success(this@AddHomeworkActivity, response.body()!!.message, Toast.LENGTH_SHORT, true)
                            .show()
                        val intent = Intent()
                        intent.putExtra("create_status","success")
                        setResult(Activity.RESULT_OK,intent)
                        finish()
                    } else {
                        if (response.code() == 500)
                            Toasty.error(this@AddHomeworkActivity, "Server Error! Please Try again Later", Toast.LENGTH_SHORT, true).show()
                        else
                            Toasty.error(this@AddHomeworkActivity, "Failed to Create Homework ! File must be of type png, jpg, jpeg, doc, pdf, docx, zip.", Toast.LENGTH_LONG, true).show()
                    }
                }

                // Same recovery as the update path: a network toast, then the progress bar is
                // hidden and done is shown again.
                override fun onFailure(call: Call<CreateHomeWorkResult>, t: Throwable) {
                    Log.e("Upload error:", t.message)
                    Toasty.error(this@AddHomeworkActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                    progressBar?.visibility = View.GONE
                    doneMenu?.isVisible = true
                }
            })
        }
    }

    /**
     * Resets the shared description so the next screen starts empty. This also runs on
     * configuration changes, so onCreate restores the text from the saved state.
     */
    override fun onDestroy() {
        super.onDestroy()
        homework_description = "{\"ops\":[{\"insert\":\"\\n\"}]}"
    }
}
