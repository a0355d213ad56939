/*
 * Screen where a student types the answer to one exam question, attaches up to three images, and
 * uploads everything as one multipart request. Each of the three image slots (0, 1, 2) holds
 * either a reduced copy of a camera or gallery image as a Uri, or a drawing from the write pad as
 * a Bitmap. selectedImagePosition records which slot a pending picker result belongs to, so an
 * image click must set it before the picker opens. onActivityCreated reads the arguments and wires
 * the listeners, onActivityResult routes each result into its slot, and submitAnswer turns the
 * slots into parts and calls the API. On success the returned answer and the question position are
 * handed back through static fields on QuestionPaperViewStudentFragment, and the screen pops
 * itself off the navigation stack.
 */
package com.valvirix.sactin.OnlineExam

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PermissionUtil
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.valvirix.sactin.School.PhotoFullPopupWindow
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import java.io.ByteArrayOutputStream

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class AnswerQuestionFragment : Fragment() {
    /**
     * Slot 0 image: a reduced copy made by setAttachment, uploaded as the "attachment" part.
     * Setting it clears bitmap, and setting bitmap clears it, so a slot never uploads both.
     */
    private var attachmentUri: Uri? = null
    /**
     * Slot 1 image, uploaded as "attachment_1"; it follows the same exclusivity rule with bitmap1.
     */
    private var attachmentUri1: Uri? = null
    /**
     * Slot 2 image, uploaded as "attachment_2"; it follows the same exclusivity rule with bitmap2.
     */
    private var attachmentUri2: Uri? = null
    /**
     * Slot (0 to 2) that the next camera, gallery or write-pad result fills. Each image click sets
     * it before openPicker. It is saved in the instance state so that a result arriving after
     * recreation still lands in the right slot. Any other value falls back to slot 0 in
     * setAttachment and onActivityResult.
     */
    private var selectedImagePosition: Int = 0
    /**
     * Drawings from the write pad for slots 0, 1 and 2. They are not put in the saved-state
     * bundle, so only the retained instance keeps them.
     */
    private var bitmap: Bitmap?=null
    private var bitmap1: Bitmap?=null
    private var bitmap2: Bitmap?=null
    /**
     * Output location handed to the camera app. The camera result is read from this Uri rather
     * than from the returned Intent, which is why it is saved in the instance state across
     * recreation. Every slot shares it, so any remove button clears it.
     */
    private var photoTempUri: Uri? = null
    /**
     * Request codes matched in onActivityResult; the write pad uses WRITE_REQ_CODE (123), declared
     * further down.
     */
    val CAMERA_REQUEST_CODE: Int = 0
    val GALLERY_REQUEST_CODE: Int = 1
    /**
     * Student the answer is submitted for, read from the "selected_student_id" argument; it
     * defaults to 0 when the argument is absent.
     */
    private var selected_student_id = 0
    /**
     * Assigned only when the arguments contain "question". Its question_number fills the header
     * and its id is sent with the answer, so reading it unassigned throws.
     */
    private lateinit var mQuestion: QuestionModel

    /**
     * Position of the question in the caller's list, or -1 if not passed. On success it is written
     * to QuestionPaperViewStudentFragment.answered_position.
     */
    private var seletced_question_pos: Int = -1
    /**
     * Holds the answer text only while it is restored from the saved bundle; submitAnswer reads
     * the EditText directly.
     */
    private var answer: String = ""

    interface OnListClickListener {
        fun onListClick(item: StudentModel)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment instance across configuration changes, so the fields, including the
        // bitmaps that the bundle does not hold, survive rotation.
        retainInstance = true


    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_answer_question, container, false)
    }

    /**
     * Runs once the view exists, so requireView() is valid here. Saved state is restored first,
     * then the arguments are applied and the listeners wired.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A bundle is present only when the fragment is recreated; each restored Uri also re-shows
        // the remove button of its slot.
        if (savedInstanceState != null) {
            attachmentUri = savedInstanceState.getParcelable("attachmentUri")
            attachmentUri1 = savedInstanceState.getParcelable("attachmentUri1")
            attachmentUri2 = savedInstanceState.getParcelable("attachmentUri2")
            photoTempUri = savedInstanceState.getParcelable("photoTempUri")
            selectedImagePosition = savedInstanceState.getInt("selectedImagePosition")
            answer = savedInstanceState.getString("answer", "")
            if (attachmentUri != null) {
                requireView().findViewById<ImageView?>(R.id.imageViewRemoveImage)?.visibility =
                    View.VISIBLE
            }
            if (attachmentUri1 != null) {
                requireView().findViewById<ImageView?>(R.id.imageViewRemoveImage1)?.visibility =
                    View.VISIBLE
            }
            if (attachmentUri2 != null) {
                requireView().findViewById<ImageView?>(R.id.imageViewRemoveImage2)?.visibility =
                    View.VISIBLE
            }

            // setImageURI with a null Uri just leaves the slot empty, so empty slots need no
            // special case.
            requireView().findViewById<ImageView>(R.id.imageViewImage).setImageURI(attachmentUri)
            requireView().findViewById<ImageView>(R.id.imageViewImage1).setImageURI(attachmentUri1)
            requireView().findViewById<ImageView>(R.id.imageViewImage2).setImageURI(attachmentUri2)
            requireView().findViewById<EditText>(R.id.editTextAnswer).setText(answer)
        }
        // All click listeners are wired inside this block, so without arguments none of the
        // buttons respond.
        if (arguments != null) {
            if (requireArguments().containsKey("question"))
                // The "question" extra must be a QuestionModel; any other Serializable makes this
                // cast throw.
                mQuestion = requireArguments().getSerializable("question") as QuestionModel
            selected_student_id = requireArguments().getInt("selected_student_id", 0)
            seletced_question_pos = requireArguments().getInt("question_position", -1)

            requireView().findViewById<TextView?>(R.id.textViewQuestionNumber)
                ?.setText("Question No. " + mQuestion.question_number.toString())
            // Focuses the answer field and asks for the soft keyboard, so the student can start
            // typing right away.
            requireView().findViewById<EditText?>(R.id.editTextAnswer)?.requestFocus()
            requireView().findViewById<EditText?>(R.id.editTextAnswer)?.performClick()
            val inputMethodManager =
                activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(
                requireView().findViewById<EditText>(R.id.editTextAnswer),
                InputMethodManager.SHOW_IMPLICIT
            )
            // Remove buttons empty their slot: they hide themselves, clear the preview, and null
            // both the Uri and the bitmap, so submitAnswer no longer sends that slot. photoTempUri
            // is also cleared because all slots share it.
            requireView().findViewById<ImageView>(R.id.imageViewRemoveImage)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        requireView().findViewById<ImageView?>(R.id.imageViewRemoveImage)?.visibility =
                            View.GONE
                        requireView().findViewById<ImageView?>(R.id.imageViewImage)?.setImageDrawable(
                            null
                        )
                        attachmentUri = null
                        photoTempUri = null
                        bitmap = null
                    }
                })

            requireView().findViewById<ImageView>(R.id.imageViewRemoveImage1)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        requireView().findViewById<ImageView?>(R.id.imageViewRemoveImage1)?.visibility =
                            View.GONE
                        requireView().findViewById<ImageView?>(R.id.imageViewImage1)?.setImageDrawable(
                            null
                        )
                        attachmentUri1 = null
                        photoTempUri = null
                        bitmap1 = null
                    }
                })

            requireView().findViewById<ImageView>(R.id.imageViewRemoveImage2)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        requireView().findViewById<ImageView?>(R.id.imageViewRemoveImage2)?.visibility =
                            View.GONE
                        requireView().findViewById<ImageView?>(R.id.imageViewImage2)?.setImageDrawable(
                            null
                        )
                        attachmentUri2 = null
                        photoTempUri = null
                        bitmap2 = null
                    }
                })
            // Tapping an empty slot opens the picker for that slot; tapping a filled slot previews
            // it full screen. The drawing is checked before the Uri, although the setters keep
            // only one of them non-null.
            requireView().findViewById<ImageView>(R.id.imageViewImage)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        selectedImagePosition = 0
                        if (attachmentUri == null && bitmap == null) {
                            openPicker()
                        } else if (bitmap != null) {
                            PhotoFullPopupWindow(
                                activity,
                                R.layout.popup_photo_full,
                                requireView().findViewById<ImageView?>(R.id.imageViewImage),
                                "",
                                bitmap,
                                null
                            )
                        } else if (attachmentUri != null) {
                            PhotoFullPopupWindow(
                                activity,
                                R.layout.popup_photo_full,
                                requireView().findViewById<ImageView?>(R.id.imageViewImage),
                                "",
                                null,
                                attachmentUri
                            )
                        }
                    }
                })

            requireView().findViewById<ImageView>(R.id.imageViewImage1)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        selectedImagePosition = 1
                        if (attachmentUri1 == null && bitmap1 == null) {
                            openPicker()
                        } else if (bitmap1 != null) {
                            PhotoFullPopupWindow(
                                activity,
                                R.layout.popup_photo_full,
                                requireView().findViewById<ImageView?>(R.id.imageViewImage1),
                                "",
                                bitmap1,
                                null
                            )
                        } else if (attachmentUri1 != null) {
                            PhotoFullPopupWindow(
                                activity,
                                R.layout.popup_photo_full,
                                requireView().findViewById<ImageView?>(R.id.imageViewImage1),
                                "",
                                null,
                                attachmentUri1
                            )
                        }
                    }
                })

            requireView().findViewById<ImageView>(R.id.imageViewImage2)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        selectedImagePosition = 2
                        if (attachmentUri2 == null && bitmap2 == null) {
                            openPicker()
                        } else if (bitmap2 != null) {
                            PhotoFullPopupWindow(
                                activity,
                                R.layout.popup_photo_full,
                                requireView().findViewById<ImageView?>(R.id.imageViewImage2),
                                "",
                                bitmap2,
                                null
                            )
                        } else if (attachmentUri2 != null) {
                            PhotoFullPopupWindow(
                                activity, R.layout.popup_photo_full,
                                requireView().findViewById<ImageView?>(R.id.imageViewImage2),
                                "", null, attachmentUri2
                            )
                        }

                    }
                })

            // The close icon behaves like the system back button and discards any unsent answer.
            requireView().findViewById<ImageView>(R.id.imageViewClose)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        activity?.onBackPressed()
                    }
                })


            // The button is disabled before the upload starts so a second tap cannot send a
            // duplicate. Every outcome of submitAnswer (empty input, response or failure) enables
            // it again.
            requireView().findViewById<Button>(R.id.buttonSubmit)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {

                        (requireView().findViewById<Button>(R.id.buttonSubmit)).isEnabled = false
                        submitAnswer()
                    }
                })
        }
    }

    /**
     * Both the camera and the storage permission must already be granted; this method does not
     * request them and only shows an error toast when they are missing.
     */
    private fun openPicker() {
        if (PermissionUtil.hasPermission(
                activity,
                Manifest.permission.CAMERA
            ) && PermissionUtil.hasPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            context?.let {
                showChooseDialog(it)
            }
        } else {
            context?.let {
                Toasty.error(it, "Camera and Storage Permission Required", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The index of each option in this array is the `which` value handled below: 0 opens the
     * camera, 1 the gallery, 2 the write pad.
     */
    private fun showChooseDialog(context: Context) {
        val options = arrayOf<CharSequence>(
            "Camera", "Gallery", "Write Pad"
        )
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Add Attachment")
        builder.setItems(options, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                when (which) {
                    0 -> camera()
                    1 -> gallery()
                    2 -> openWritePad()
                }
            }
        })
        val builderDialog = builder.create()
        builderDialog.show()
    }

    /**
     * The chosen image comes back as the Intent's data Uri under GALLERY_REQUEST_CODE.
     */
    private fun gallery() {
        val pickPhoto =
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(pickPhoto, GALLERY_REQUEST_CODE)
    }

    /**
     * The output Uri is stored before the camera is launched, because the CAMERA_REQUEST_CODE
     * branch reads the photo back from photoTempUri.
     */
    private fun camera() {
        photoTempUri = SMSUtils.getUri(context, "Images")

        // Create the Intent for Image Capture.
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoTempUri)
        startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE)
    }

    /**
     * Stores the picked image in the slot given by selectedImagePosition. The image is first
     * passed through SMSUtils.saveReducedPhotoToFile, and the returned Uri is the one kept and
     * uploaded. The slot's bitmap is cleared so that the Uri is the only content of that slot.
     */
    fun setAttachment(context: Context, uri: Uri) {
        val reducedUri = SMSUtils.saveReducedPhotoToFile(context, uri)
        when (selectedImagePosition) {
            0 -> {
                requireView().findViewById<ImageView?>(R.id.imageViewRemoveImage)?.visibility =
                    View.VISIBLE
                this.attachmentUri = reducedUri
                requireView().findViewById<ImageView?>(R.id.imageViewImage)
                    ?.setImageURI(this.attachmentUri)
                bitmap = null
            }
            1 -> {
                requireView().findViewById<ImageView?>(R.id.imageViewRemoveImage1)?.visibility =
                    View.VISIBLE
                attachmentUri1 = reducedUri
                requireView().findViewById<ImageView?>(R.id.imageViewImage1)
                    ?.setImageURI(this.attachmentUri1)
                bitmap1 = null
            }
            2 -> {
                requireView().findViewById<ImageView?>(R.id.imageViewRemoveImage2)?.visibility =
                    View.VISIBLE
                attachmentUri2 = reducedUri
                requireView().findViewById<ImageView?>(R.id.imageViewImage2)
                    ?.setImageURI(this.attachmentUri2)
                bitmap2 = null
            }
            else -> {
                requireView().findViewById<ImageView?>(R.id.imageViewRemoveImage)?.visibility =
                    View.VISIBLE
                attachmentUri = reducedUri
                requireView().findViewById<ImageView?>(R.id.imageViewImage)
                    ?.setImageURI(this.attachmentUri)
                bitmap = null
            }
        }
    }

    /**
     * Results other than RESULT_OK are ignored, so a cancelled camera, gallery or pad leaves the
     * slot unchanged. The write pad reports here through its target fragment, using
     * WRITE_REQ_CODE.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {


        when (resultCode) {
            Activity.RESULT_OK -> {

                when (requestCode) {
                    CAMERA_REQUEST_CODE -> {
                        // The camera is handed only photoTempUri, so if that Uri was cleared while
                        // the camera was open the photo is dropped.
                        if (photoTempUri != null) {
                            context?.let { setAttachment(it, photoTempUri!!) }
                        }
                    }
                    GALLERY_REQUEST_CODE -> {
                        val imageUri = data?.data
                        if (imageUri != null) {
                            context?.let { setAttachment(it, imageUri) }
                        }
                    }
                    WRITE_REQ_CODE -> {

                        // Drawings are stored as Bitmaps, not files. Each branch clears the slot's
                        // Uri so that the upload sends the PNG for that slot.
                        when (selectedImagePosition) {
                            0 -> {
                                // The cast requires the result to carry a Bitmap under "drawing";
                                // a missing extra throws here.
                                bitmap = data?.getParcelableExtra<Bitmap>("drawing") as Bitmap
                                requireView().findViewById<ImageView?>(R.id.imageViewImage)
                                    ?.setImageBitmap(bitmap)
                                requireView().findViewById<ImageView?>(R.id.imageViewRemoveImage)?.visibility =
                                    View.VISIBLE
                                attachmentUri = null
                                photoTempUri = null
                            }
                            1 -> {
                                bitmap1 = data?.getParcelableExtra<Bitmap>("drawing") as Bitmap
                                requireView().findViewById<ImageView?>(R.id.imageViewImage1)
                                    ?.setImageBitmap(bitmap1)
                                requireView().findViewById<ImageView?>(R.id.imageViewRemoveImage1)?.visibility =
                                    View.VISIBLE
                                attachmentUri1 = null
                                photoTempUri = null
                            }
                            2 -> {
                                bitmap2 = data?.getParcelableExtra<Bitmap>("drawing") as Bitmap
                                requireView().findViewById<ImageView?>(R.id.imageViewImage2)
                                    ?.setImageBitmap(bitmap2)
                                requireView().findViewById<ImageView?>(R.id.imageViewRemoveImage2)?.visibility =
                                    View.VISIBLE
                                attachmentUri2 = null
                                photoTempUri = null
                            }
                            else -> {
                                bitmap = data?.getParcelableExtra<Bitmap>("drawing") as Bitmap
                                requireView().findViewById<ImageView?>(R.id.imageViewImage)
                                    ?.setImageBitmap(bitmap)
                                requireView().findViewById<ImageView?>(R.id.imageViewRemoveImage)?.visibility =
                                    View.VISIBLE
                                attachmentUri = null
                                photoTempUri = null
                            }
                        }

                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * Target request code given to DialogWritePad and matched in onActivityResult.
     */
    private val WRITE_REQ_CODE = 123

    /**
     * Saves the Uris, the slot index and the current text. The drawing bitmaps are not written to
     * the bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("photoTempUri", photoTempUri);
        outState.putParcelable("attachmentUri", attachmentUri);
        outState.putParcelable("attachmentUri1", attachmentUri1);
        outState.putParcelable("attachmentUri2", attachmentUri2);
        outState.putInt("selectedImagePosition", selectedImagePosition);
        outState.putString("answer", requireView().findViewById<EditText>(R.id.editTextAnswer).text.toString());

    }

    /**
     * Creates the fragment with no arguments; the question and the ids must be supplied as
     * arguments before onActivityCreated runs.
     */
    companion object {
        fun newInstance(): AnswerQuestionFragment {
            return AnswerQuestionFragment()
        }
    }

    /**
     * Any earlier pad dialog with the same tag is removed first, so only one is shown. The
     * transaction goes on the back stack so back closes the pad. Setting this fragment as target
     * with WRITE_REQ_CODE is what routes the drawing into onActivityResult.
     */
    private fun openWritePad() {
        val ft = parentFragmentManager.beginTransaction()
        val prev: Fragment? = parentFragmentManager.findFragmentByTag("dialogwritepad")
        if (prev != null)
            ft.remove(prev)

        ft.addToBackStack(null)
        val dialogFragment = DialogWritePad()
        dialogFragment.setTargetFragment(this, WRITE_REQ_CODE)
        dialogFragment.show(ft, "dialogwritepad")
    }

     /**
      * Sends the answer when there is non-blank text or at least one filled slot. For example, "
      * " with no images trims to empty and only shows the "Please Give An Answer !" toast.
      * Otherwise the slots are turned into multipart parts and posted asynchronously.
      */
     private fun submitAnswer() {
        val answerText = requireView().findViewById<EditText>(R.id.editTextAnswer).text.toString().trim()
        if (!answerText.isEmpty() || attachmentUri != null || attachmentUri1 != null || attachmentUri2 != null||bitmap != null || bitmap1 != null || bitmap2 != null) {
            // The variable names do not follow the slots: file1 carries slot 0 ("attachment"),
            // file2 slot 1 ("attachment_1") and file slot 2 ("attachment_2"). They are passed to
            // the API in the order file1, file2, file.
            var file: MultipartBody.Part? = null
            var file1: MultipartBody.Part? = null
            var file2: MultipartBody.Part? = null

            if (context != null) {

                // Reads the whole image into memory and uses the MIME type reported by
                // SMSUtils.getMimeType for that Uri; the file name sent with it comes from
                // getFileName.
                if (attachmentUri != null) {
                    val body = RequestBody.create(
                        MediaType.parse(context?.let {
                            attachmentUri?.let { it1 ->
                                SMSUtils.getMimeType(
                                    it,
                                    it1
                                )
                            }
                        }), requireContext().contentResolver?.openInputStream(attachmentUri!!)!!
                            .readBytes()
                    )
                    file1 = context?.let {
                        attachmentUri?.let { it1 ->
                            MultipartBody.Part.createFormData(
                                "attachment",
                                getFileName(it, it1), body
                            )
                        }
                    }!!
                }
                if (attachmentUri1 != null) {
                    val body = RequestBody.create(
                        MediaType.parse(context?.let {
                            attachmentUri1?.let { it1 ->
                                SMSUtils.getMimeType(
                                    it,
                                    it1
                                )
                            }
                        }), requireContext().contentResolver?.openInputStream(attachmentUri1!!)!!
                            .readBytes()
                    )
                    file2 = context?.let {
                        attachmentUri1?.let { it1 ->
                            MultipartBody.Part.createFormData(
                                "attachment_1",
                                getFileName(it, it1), body
                            )
                        }
                    }!!
                }
                if (attachmentUri2 != null) {

                    val body = RequestBody.create(
                        MediaType.parse(context?.let {
                            attachmentUri2?.let { it1 ->
                                SMSUtils.getMimeType(
                                    it,
                                    it1
                                )
                            }
                        }), requireContext().contentResolver?.openInputStream(attachmentUri2!!)!!
                            .readBytes()
                    )
                    file = context?.let {
                        attachmentUri2?.let { it1 ->
                            MultipartBody.Part.createFormData(
                                "attachment_2",
                                getFileName(it, it1), body
                            )
                        }
                    }!!
                }

                // Drawings are encoded as PNG under the fixed name "writing.png". PNG is lossless,
                // so the quality argument of 100 has no effect. Because these blocks run after the
                // Uri blocks, a bitmap would replace a Uri part of the same slot if both were set.
                if (bitmap != null) {
                    val bos = ByteArrayOutputStream();
                    bitmap?.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    val dataByteArray: ByteArray = bos.toByteArray();
                    file1 = MultipartBody.Part.createFormData(
                        "attachment", "writing.png",
                        RequestBody.create(MediaType.parse("image/png"), dataByteArray)
                    );
                }
                if (bitmap1 != null) {
                    val bos = ByteArrayOutputStream();
                    bitmap1?.compress(Bitmap.CompressFormat.PNG, 100, bos)
                    val dataByteArray: ByteArray = bos.toByteArray();
                    file2 = MultipartBody.Part.createFormData(
                        "attachment_1", "writing.png",
                        RequestBody.create(MediaType.parse("image/png"), dataByteArray)
                    );

                }
                if (bitmap2 != null) {
                    val bos = ByteArrayOutputStream();
                    bitmap2?.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    val dataByteArray: ByteArray = bos.toByteArray();
                    file = MultipartBody.Part.createFormData(
                        "attachment_2", "writing.png",
                        RequestBody.create(MediaType.parse("image/png"), dataByteArray)
                    );

                }
            }

            // The spinner stays visible until onResponse or onFailure hides it.
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                View.VISIBLE
            val retrofit: Retrofit? = context?.let { APIClient.instance!!.getClient(it) }
            val apIinterface: APIInterface = retrofit!!.create<APIInterface>(
                APIInterface::class.java
            )
            // enqueue runs the request asynchronously and delivers the callbacks on the main
            // thread, which is why they can touch the views directly.
            apIinterface.submitAnswer(selected_student_id, mQuestion.id, answerText, file1, file2, file)
                .enqueue(object : Callback<APIInterface.Model.CreateAnswerResult> {
                    override fun onResponse(
                        call: Call<APIInterface.Model.CreateAnswerResult>,
                        response: Response<APIInterface.Model.CreateAnswerResult>
                    ) {
                        // Re-enables submit and hides the spinner for every HTTP response before
                        // the body is checked.
                        requireView().findViewById<Button?>(R.id.buttonSubmit)?.isEnabled = true
                        requireView().findViewById<ProgressBar?>(R.id.progressBar)?.visibility =
                            View.GONE
                        // A successful HTTP response with status true returns to the list with the
                        // saved answer. With status false the server message is shown as a warning
                        // and the screen closes as well.
                        if (response.isSuccessful) {
                            if (response.body()!!.status) {
                                context?.let {
                                    Toasty.success(
                                        it,
                                        response.body()!!.message,
                                        Toast.LENGTH_SHORT, true
                                    ).show()
                                }
                                // These static fields are how the list screen learns which
                                // question was answered and what the server returned for it.
                                QuestionPaperViewStudentFragment.answeredQuestion =
                                    response.body()!!.data
                                QuestionPaperViewStudentFragment.answered_position =
                                    seletced_question_pos
                                findNavController().popBackStack()
                            } else {
                                context?.let {
                                    Toasty.warning(
                                        it,
                                        response.body()!!.message,
                                        Toast.LENGTH_SHORT, true
                                    ).show()
                                }
                                findNavController().popBackStack()
                            }
                        } else {
                            // Non-2xx responses keep the screen open so the student can retry: 500
                            // gets a server-error message, and every other code a generic failure
                            // message.
                            if (response.code() == 500) {
                                if (context != null) {
                                    Toasty.error(
                                        context!!,
                                        "Server Error! Please Try again Later",
                                        Toast.LENGTH_SHORT,
                                        true
                                    ).show()
                                }
                            } else {
                                if (context != null) {
                                    Toasty.error(
                                        context!!,
                                        "Failed to Submit",
                                        Toast.LENGTH_LONG,
                                        true
                                    ).show()
                                }
                            }
                        }
                    }

                    // Reached when the request cannot complete, for example with no network. The
                    // screen stays open with the answer and images intact for another try.
                    override fun onFailure(
                        call: Call<APIInterface.Model.CreateAnswerResult>,
                        t: Throwable
                    ) {
                        if (context != null) {
                            Toasty.error(
                                context!!,
                                R.string.no_network_message,
                                Toast.LENGTH_SHORT,
                                true
                            ).show()
                        }
                        requireView().findViewById<ProgressBar?>(R.id.progressBar)?.visibility =
                            View.GONE
                        requireView().findViewById<Button?>(R.id.buttonSubmit)?.isEnabled = true
                    }
                })
        } else {
            // No text and no attachment: nothing is sent and the button is enabled again.
            Toast.makeText(context, "Please Give An Answer !", Toast.LENGTH_SHORT).show()
            (requireView().findViewById<Button>(R.id.buttonSubmit)).isEnabled = true
        }
    }

    /**
     * Returns the display name of a content Uri from OpenableColumns.DISPLAY_NAME. Otherwise, or
     * when no name is found, it returns the last segment of the Uri path, e.g.
     * "/storage/emulated/0/Pictures/img_1.jpg" gives "img_1.jpg".
     */
    fun getFileName(context: Context, uri: Uri): String? {
        var result: String? = null
        if (uri.scheme.equals("content")) {
            val cursor = context.contentResolver.query(uri, null, null, null, null)
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                cursor!!.close();
            }
        }
        // A path without '/' is returned whole.
        if (result == null) {

            result = uri.path!!;
            val cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Hides the keyboard that onActivityCreated opened, so it does not stay up after the screen
     * leaves the foreground.
     */
    override fun onStop() {
        if (view != null) {
            hideSoftKeyboard()
        }
        super.onStop()
    }

    private fun hideSoftKeyboard() {
        if (view != null) {
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(requireView().windowToken, 0)
        }
    }


    /**
     * action_save only pops this screen; it does not submit the answer. The item is still passed
     * on to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.getItemId()) {

            R.id.action_save -> {
                findNavController().popBackStack()
            }

        }

        return super.onOptionsItemSelected(item)

    }
}
