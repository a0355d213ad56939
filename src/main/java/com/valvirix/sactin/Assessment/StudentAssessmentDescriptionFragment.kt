/*
 * Shows a student one assessment's attachment in an embedded web viewer, and lets the student
 * attach a PDF answer and submit the assessment. When the header is tapped, CreatePDFActivity
 * opens. Its returned URI is copied into a cache file. The API is then asked for a stream key, and
 * the file is uploaded to S3 under that key, which also fills in attachment_url. submitAssessment
 * sends attachment_url with the assessment and student ids. Each network and transfer callback
 * returns early once the fragment's view is gone, because the synthetic view references would
 * otherwise fail.
 */
package com.valvirix.sactin.Assessment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.CannedAccessControlList
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GetStreamKeyResult
import com.valvirix.sactin.Api.APIInterface.Model.SubmitAssessment
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import com.valvirix.sactin.TempExam.CreatePDFActivity

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.fragment_student_assessment_description.*

import java.io.File
import java.io.FileOutputStream

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentAssessmentDescriptionFragment : Fragment() {
    lateinit var selected_assessment: AssessmentModel
    var selected_student: StudentModel? =null
    lateinit var tsIntent:Intent
    /**
     * Set by UploadListener: true after a PAUSED or FAILED state, false again on IN_PROGRESS.
     */
    private var ispaused = false
    /**
     * True from the moment an upload is started until the listener sees COMPLETED.
     */
    private var isUploading: Boolean = false
    private var tempPdfFile: File? = null
    private var pdfUri: Uri? =null
    /**
     * Holds the bucket URL of the uploaded answer, and is sent as-is by submitAssessment. It is
     * assigned as soon as the upload is queued, not when it finishes.
     */
    private var attachment_url: String=""

    /**
     * Kept as fields so that the transfer and its observer outlive the uploadtos3 call that
     * creates them.
     */
    private var transferUtility: TransferUtility? = null
    private var observer: TransferObserver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_student_assessment_description, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both arguments are required. The casts to non-null types throw if either key is absent
        // or holds another type.
        selected_assessment = requireArguments().getSerializable("Assessment") as AssessmentModel
        selected_student = requireArguments().getSerializable("student") as StudentModel
        textViewTitle.text = selected_assessment.vchr_assessment_title
        textViewDate.text =  SMSUtils.changeDateFormat("yyyy-MM-dd HH:ss:mm","dd MMM, hh:ss a",selected_assessment.date_start_date)+" - "+SMSUtils.changeDateFormat("yyyy-MM-dd HH:ss:mm","hh:ss a",selected_assessment.date_end_date)
        val attachment = selected_assessment.vchr_assessment_attachment
        webViewAssessment.getSettings().setJavaScriptEnabled(true);
        webViewAssessment.getSettings().setPluginState(WebSettings.PluginState.ON);
        webViewAssessment.setWebViewClient(WebViewClient());
        Log.d("dsssssaaaa", "https://drive.google.com/viewerng/viewer?embedded=true&url="+attachment)
        // The attachment is not opened directly. Its URL is appended to the Google Docs viewer
        // endpoint, and the WebView renders the viewer page, which needs JavaScript enabled.
        webViewAssessment.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url="+attachment)
        textViewSubmit.setOnClickListener(){
            submitAssessment()
        }

        imageViewBack.setOnClickListener(){
            activity?.onBackPressed()
        }
        // Closing the attachment panel brings back the header, which is the entry point for
        // attaching a new PDF.
        imageViewClose.setOnClickListener(){
            layoutAttachment.visibility = View.GONE
            textViewHead.visibility = View.VISIBLE

        }
        textViewHead.setOnClickListener(){
            // Request code 1111 is the only one that onActivityResult acts on.
            val intent = Intent(activity, CreatePDFActivity::class.java)
            startActivityForResult(intent, 1111)
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Get the URI of the created PDF
            if (requestCode == 1111){
                // The result intent must carry a "pdf_uri" string extra. A missing intent throws
                // here.
                pdfUri = Uri.parse(data!!.getStringExtra("pdf_uri"))
                layoutAttachment.visibility = View.GONE
                textViewHead.visibility = View.GONE
                // The content is copied into a real file because the S3 upload takes a File, not a
                // content URI. The upload chain starts only when a context is still attached.
                val file_get = context?.let { readContentToFile(it, pdfUri!!) }
                tempPdfFile = file_get
                if (file_get != null) {
                    getStreamKey(file_get)
                }
            }
        }
    }
    private fun submitAssessment() {
        progressBar.visibility= View.VISIBLE
       // A new Retrofit service is built on each submit from the shared APIClient instance.
       var apii: APIInterface = APIClient.getInstance()!!.getClient(activity!!).create(APIInterface::class.java)
        var call = apii.submitAssessment(selected_assessment.id,selected_student!!.id,attachment_url)
        call.enqueue(object : Callback<SubmitAssessment?> {
            override fun onResponse(call: Call<SubmitAssessment?>, response: Response<SubmitAssessment?>) {
                if (view == null) return
                if (response.isSuccessful) {
                    val res = response.body()!!
                    // A well-formed response with success false is treated as a repeat attempt and
                    // shown as "Already Attempted".
                    if (res.success) {
                        progressBar.visibility = View.GONE
                        findNavController().navigate(R.id.action_studentAssessmentDescriptionFragment_to_successAssessmentFragment)
                    }else{
                        context?.let { Toasty.warning(it, "Already Attempted", Toast.LENGTH_SHORT).show() }
                        progressBar.visibility = View.GONE
                    }
                } else {
                    progressBar.visibility = View.GONE
                    context?.let { Toasty.error(it, R.string.something_went_wrong_content, Toast.LENGTH_SHORT, true).show() }
                }
            }

            override fun onFailure(call: Call<SubmitAssessment?>, t: Throwable) {
                if(view == null)  return
                swipeRefreshLayout.isRefreshing = false
                progressBar.visibility = View.GONE
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                // The failed call is cancelled before returning. The progress bar and refresh
                // indicator have both been cleared first.
                call.cancel()
            }
        })
    }
    private fun readContentToFile(context: Context, uri: Uri): File {
        // Wrapping the display name in File and taking .name keeps only the last path segment. For
        // example, "x/y/answer.pdf" becomes "answer.pdf", so the copy always stays directly inside
        // cacheDir.
        val displayName = File(getDisplayName(uri)).name
        // Names that are empty or "." or ".." cannot serve as a file name in cacheDir, so
        // "Unknown" is used instead.
        val fileName = if (displayName.isEmpty() || displayName == "." || displayName == "..") "Unknown" else displayName
        val file = File(context.cacheDir, fileName)
        // The existing cache file is overwritten, not appended to, because append is false. The
        // buffer is 1 KB, and read returning -1 ends the copy.
        context.contentResolver.openInputStream(uri).use { inputStream ->
            FileOutputStream(file, false).use { outputStream ->
                val buffer = ByteArray(1024)
                var read: Int
                while (inputStream!!.read(buffer).also { read = it } != -1) {
                    outputStream.write(buffer, 0, read)
                }
            }
        }
        return file
    }

    private fun getDisplayName(uri: Uri): String {
        val projection = arrayOf(OpenableColumns.DISPLAY_NAME)
        try {
            // A null cursor, a missing column or any query error all land in the catch block. An
            // empty cursor skips the return, so both cases end with "Unknown".
            requireContext().contentResolver.query(uri, projection, null, null, null).use { cursor ->
                val nameIndex: Int = cursor!!.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
                if (cursor.moveToFirst()) {
                    return cursor.getString(nameIndex)
                }
            }
        } catch (e: Exception) {
            // Any lookup failure falls back to the default name below
        }
        return "Unknown"
    }

    /**
     * The server-issued stream key becomes the object name in S3, so each upload gets its own key
     * rather than reusing the local file name.
     */
    private fun getStreamKey(file_get: File) {
        progressBar.visibility= View.VISIBLE
        var apii: APIInterface = APIClient.getInstance()!!.getClient(activity!!).create(APIInterface::class.java)
        var call = apii.generateStreamKey()
        call.enqueue(object : Callback<GetStreamKeyResult?> {
            override fun onResponse(
                call: Call<GetStreamKeyResult?>,
                response: Response<GetStreamKeyResult?>
            ) {
                if (view == null) return
                progressBar?.visibility= View.GONE

                // An unsuccessful HTTP response only hides the progress bar, and no upload is
                // attempted.
                if (response.isSuccessful){
                    layoutUploading.visibility = View.GONE
                    layoutAttachment.visibility = View.GONE
                    textViewHead.visibility = View.GONE
                    val res = response.body()!!
                    var streamkey  = res.data
                    uploadtos3(activity,file_get,streamkey)
                }

            }

            override fun onFailure(call: Call<GetStreamKeyResult?>, t: Throwable) {
                if (view == null) return
                progressBar?.visibility= View.GONE

                // A network failure here stops the chain, so no S3 upload happens and
                // attachment_url is left unchanged.
                activity!!.let {
                    Toasty.error(
                        it,
                        R.string.no_network_message,
                        Toast.LENGTH_SHORT,
                        true
                    )
                        .show()
                }
            }
        })
    }

    private fun uploadtos3(context: Context?, file: File?, fileName: String) {
        if (file != null) {
            // Credentials come from the Cognito identity pool in AP_SOUTH_1, and the S3 client is
            // pinned to that same region.
            val credentialsProvider = CognitoCachingCredentialsProvider(
                activity,
                APIClient.UPLOAD_BUCKET_POOL_ID,
                Regions.AP_SOUTH_1
            )
            val clientConfiguration = ClientConfiguration()
            // The connect timeout is 30 seconds and the socket timeout is 300 seconds, which
            // allows slow reads and writes during a large upload.
            clientConfiguration.connectionTimeout = 30000
            clientConfiguration.socketTimeout = 300000
            val s3: AmazonS3 = AmazonS3Client(credentialsProvider, Region.getRegion(Regions.AP_SOUTH_1), clientConfiguration)
            transferUtility = TransferUtility.builder()
                .context(context)
                .s3Client(s3)
                .awsConfiguration(AWSConfiguration(context))
                .build()
            // The object key and attachment_url are built from the same
            // "assessment/answers/<key>.pdf" path. For key "abc", both end in
            // "assessment/answers/abc.pdf".
            observer = transferUtility!!.upload(
                APIClient.UPLOAD_BUCKET_NAME, "assessment/answers/"+fileName+".pdf",
                file, CannedAccessControlList.Private
            )
            isUploading = true
            attachment_url = APIClient.BUCKET_BASEL_URL+"assessment/answers/"+fileName+".pdf"
            // The listener is attached after upload has already been queued.
            var listener: TransferListener = UploadListener()
            observer?.setTransferListener(listener)

        } else {
            Toast.makeText(context, "No File !", Toast.LENGTH_LONG)
                .show()
        }
    }

    /**
     * Divides by 1024 once per unit and stops at the first result below 512. For example, 300000
     * bytes gives 292.97 KB. 1048576 bytes gives 1024 KB, which is too large, so it divides again
     * and returns 1.00 MB.
     */
    fun getBytesString(bytes_in: Long):String{
        val units: Array<String> = arrayOf("KB", "MB", "GB", "TB")
        val KB:Long = 1024
        var bytes = bytes_in.toDouble()
        for (x in units.indices) {
            bytes /= KB.toDouble()
            if (bytes < 512) {
                return String.format("%.2f", bytes) + " " + units[x]
            }
        }
        // This is reached only when the value is still 512 or more after dividing into TB.
        return ""
    }


    /**
     * An inner class, so it can reach the fragment's view, context and upload flags.
     */
    inner class UploadListener : TransferListener {
        // Tracks the upload state and updates the attachment views when it completes.
        override fun onError(id: Int, e: Exception?) {

        }

        override fun onProgressChanged(id: Int, current: Long, total: Long) {
            Log.d("downloading", "downloading...")
        }

        override fun onStateChanged(id: Int, state: TransferState?) {
            // Transfer callbacks can arrive after the view is destroyed, and the state is then
            // ignored.
            if (view == null) return
            when (state) {
                TransferState.COMPLETED -> {
                    context?.let { Toasty.success(it, "Uploaded Successfully", Toast.LENGTH_SHORT).show() }
                    // On completion the attachment panel is shown and the uploading indicator is
                    // hidden.
                    layoutAttachment.visibility = View.VISIBLE
                    layoutUploading.visibility = View.GONE
                    isUploading = false
                }
                TransferState.PAUSED -> ispaused = true
                TransferState.IN_PROGRESS -> ispaused = false
                // FAILED sets the same flag as PAUSED, and any other state is left unhandled.
                TransferState.FAILED -> ispaused = true
                else -> {
                }
            }
        }
    }

}
