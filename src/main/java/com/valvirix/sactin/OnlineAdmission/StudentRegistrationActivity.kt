/*
 * Runs a student admission form: it binds the input views, fills the religion and blood-group
 * spinners from fixed lists, and asks the server for class and category lists to fill two more
 * spinners. Tapping one of three image views opens the gallery, and onActivityResult stores the
 * chosen URI and shows a preview. On submit, submitData checks the name, guardian choice and the
 * class and category picks, builds up to three multipart image parts and sends every field in one
 * request. The class and category arrays and the three image URIs are written by the async
 * callbacks and read later by submitData, so a submit only sees what has arrived by then.
 */
package com.valvirix.sactin.OnlineAdmission

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.ClassModel

import java.util.Calendar

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentRegistrationActivity : AppCompatActivity(), AdapterView.OnItemSelectedListener {
    lateinit var editTextTemporaryAddress: EditText
    lateinit var editTextPermanentAddress:EditText
    lateinit var editTextWeight :EditText
    lateinit var editTextHeight: EditText
    lateinit var editTextAadhar:EditText
    lateinit var editTextCaste :EditText
    lateinit var editTextMobile:EditText
    lateinit var editTextName: EditText
    var spinnerReligions: Spinner? = null
    var spinnerBloodGroup: Spinner? = null
    var spinnerStudentCategory:Spinner? = null
    var spinnerClass:Spinner? = null
    var radioGroupGender :RadioGroup? = null
    var radioGroupGuardian:RadioGroup? = null
    var radioButtonFather:RadioButton? = null
    var radioButtonMother:RadioButton? = null
    var radioButtonOther:RadioButton? = null
    var radioGroupMinority: RadioGroup? = null
    var radioButtonYes :RadioButton? = null
    var radioButtonNo:RadioButton? = null
    /**
     * Request codes for the three gallery picks; they must differ so onActivityResult can tell
     * which image slot a returned URI belongs to.
     */
    private val PICK_IMAGE = 100
    private val PICK_IMAGE2 = 200
    private val PICK_IMAGE3 = 300
    lateinit var imageViewStudent : ImageView
    lateinit var imageViewCertificate : ImageView
    lateinit var imageViewMother : ImageView
     /**
      * Stay null until the matching pick returns RESULT_OK; a null URI means submitData sends no
      * part for that image.
      */
     var imageUri: Uri? =null
    var imageUri2:Uri? =null
    var imageUri3:Uri? =null
     lateinit var message:String
    lateinit var btnSubmit: Button
    lateinit var editTextDate: EditText
    lateinit var editTextDescription:EditText
    lateinit var editTextIncome:EditText
    lateinit var editTextPreviousSchool:EditText
    lateinit var progressBar: ProgressBar
    lateinit var editTextFatherName :EditText
    lateinit var editTextFatherOccupation:EditText
    lateinit var editTextFatherMobile:EditText
    lateinit var editTextMotherName :EditText
    lateinit var editTextMotherOccupation:EditText
    lateinit var editTextMotherMobile:EditText
    lateinit var editTextGuardianName :EditText
    lateinit var editTextGuardianOccupation:EditText
    lateinit var editTextGuardianMobile:EditText
    lateinit var editTextRelation:EditText
    lateinit var editTextGuardianEmail: EditText
    lateinit var editTextGuardianAddress: EditText
    lateinit var editTextTcNumber:EditText
    lateinit var editTextTcDate:EditText


    var radioButtonFemale :RadioButton? = null
    var radioButtonMale:RadioButton? = null

     /**
      * Index 0 is a prompt row, so real choices start at position 1; submitData sends the selected
      * text as it appears here.
      */
     val religionList = arrayListOf<String>("Select religion","MUSLIM", "CHRISTIAN", "HINDU", "BUDDHIST", "Hindu", "OTHER", "NILL")
     val bloodGroupList=arrayListOf<String>("Select blood group","A+", "O+", "B+", "A-", "AB+", "AB-")
    /**
     * Replaced by the class-list response; entry i is shown at spinner position i+1 because a
     * prompt row is inserted at index 0.
     */
    var classesArray = ArrayList<ClassModel>()
    var categoryArray=ArrayList<StudentCategoryModel>()

     /**
      * Set to today's date just before a date dialog opens, so each dialog starts on the current
      * day.
      */
     var year: Int = 0
     var month: Int=0
     var day: Int=0
    /**
     * Both date listeners write these, so they hold whichever date was picked last, from either
     * dialog.
     */
    var myYear: Int = 0
    var myMonth: Int=0
    var myDay: Int=0

    /**
     * DatePickerDialog reports months from 0, hence the +1; with no zero padding, day 7 and
     * monthOfYear 0 give text starting "7-1-", followed by the year.
     */
    var dateListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
        myDay = dayOfMonth
        myYear = year
        myMonth = monthOfYear + 1
        editTextDate.setText("" + myDay+"-"+ myMonth+"-" + myYear)
    }
    /**
     * Same formatting as dateListener but fills the TC date field, and it overwrites the shared
     * myDay, myMonth and myYear.
     */
    var tcdateListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
        myDay = dayOfMonth
        myYear = year
        myMonth = monthOfYear + 1
        editTextTcDate.setText("" + myDay+"-"+ myMonth+"-" + myYear)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_registration)
        progressBar=findViewById(R.id.progressBar)
        btnSubmit = findViewById(R.id.btnSubmit)
        imageViewStudent = findViewById(R.id.imageViewStudent)
        imageViewCertificate = findViewById(R.id.imageViewCertificate)
        imageViewMother= findViewById(R.id.imageViewMother)
        spinnerReligions=findViewById(R.id.spinner_religion)
        spinnerBloodGroup=findViewById(R.id.spinner_group)
        spinnerStudentCategory=findViewById(R.id.spinner_category)
        spinnerClass=findViewById(R.id.spinner_class)
        radioGroupGender=findViewById(R.id.radioGroupGender)
        radioGroupGuardian=findViewById(R.id.radioGroupGuardian)
        radioButtonFather=findViewById(R.id.radioButtonFather)
        radioButtonMother=findViewById(R.id.radioButtonMother)
        radioButtonOther=findViewById(R.id.radioButtonOther)
        radioGroupMinority=findViewById(R.id.radioGroupMinority)
        radioButtonYes=findViewById(R.id.radioButtonYes)
        radioButtonNo=findViewById(R.id.radioButtonNo)
        editTextName=findViewById(R.id.editTextName)
        editTextDate=findViewById(R.id.editTextDate)
        editTextMobile=findViewById(R.id.editTextMobile)
        editTextCaste=findViewById(R.id.editTextCaste)
        editTextAadhar=findViewById(R.id.editTextAadhar)
        editTextHeight=findViewById(R.id.editTextHeight)
        editTextWeight=findViewById(R.id.editTextWeight)
        editTextPermanentAddress=findViewById(R.id.editTextPermanentAddress)
        editTextTemporaryAddress=findViewById(R.id.editTextTemporaryAddress)
        editTextDescription=findViewById(R.id.editTextDescription)
        editTextIncome=findViewById(R.id.editTextIncome)
        editTextPreviousSchool=findViewById(R.id.editTextPreviousSchool)

        editTextFatherName =findViewById(R.id.editTextFatherName)
        editTextFatherOccupation=findViewById(R.id.editTextFatherOccupation)
        editTextFatherMobile=findViewById(R.id.editTextFatherMobile)
        editTextMotherName =findViewById(R.id.editTextMotherName)
        editTextMotherOccupation=findViewById(R.id.editTextMotherOccupation)
        editTextMotherMobile=findViewById(R.id.editTextMotherMobile)
        editTextGuardianName =findViewById(R.id.editTextGuardianName)
        editTextGuardianOccupation=findViewById(R.id.editTextGuardianOccupation)
        editTextGuardianMobile=findViewById(R.id.editTextGuardianMobile)
        editTextRelation=findViewById(R.id.editTextRelation)
        editTextDate=findViewById(R.id.editTextDate)
        editTextGuardianEmail=findViewById(R.id.editTextGuardianEmail)
        editTextGuardianAddress=findViewById(R.id.editTextGuardianAddress)
        editTextTcNumber=findViewById(R.id.editTextTcNumber)
        editTextTcDate=findViewById(R.id.editTextTcDate)

        // The activity's own onItemSelected and onNothingSelected do nothing; submitData reads
        // these two spinners' values directly when it runs.
        spinnerReligions!!.setOnItemSelectedListener(this)
        spinnerBloodGroup!!.setOnItemSelectedListener(this)

        val religionAdapter = ArrayAdapter(
                this@StudentRegistrationActivity,
                android.R.layout.simple_spinner_item, religionList
        )
        val bloodGroupAdapter = ArrayAdapter(
                this@StudentRegistrationActivity,
                android.R.layout.simple_spinner_item, bloodGroupList
        )
        religionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        bloodGroupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerReligions!!.adapter = religionAdapter
        spinnerBloodGroup!!.adapter = bloodGroupAdapter

        btnSubmit.setOnClickListener(StudentRegistrationActivityOnCreateClosure)

        // Each tap reads the calendar again, so the dialog opens on today rather than on the date
        // already in the field.
        editTextDate.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                val c = Calendar.getInstance()
                day = c.get(Calendar.DAY_OF_MONTH)
                month = c.get(Calendar.MONTH)
                year = c.get(Calendar.YEAR)
                DatePickerDialog(
                        this@StudentRegistrationActivity,
                        dateListener,
                        year,
                        month,
                        day
                ).show()
            }})

        editTextTcDate.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                val c = Calendar.getInstance()
                day = c.get(Calendar.DAY_OF_MONTH)
                month = c.get(Calendar.MONTH)
                year = c.get(Calendar.YEAR)
                DatePickerDialog(
                        this@StudentRegistrationActivity,
                        tcdateListener,
                        year,
                        month,
                        day
                ).show()
            }})

        // Each image view launches the same gallery pick with its own request code; the result
        // arrives asynchronously in onActivityResult.
        imageViewStudent.setOnClickListener {
            val gallery = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI)
            startActivityForResult(gallery, PICK_IMAGE)
        }

        imageViewCertificate.setOnClickListener {
            val gallery = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI)
            startActivityForResult(gallery, PICK_IMAGE2)
        }

        imageViewMother.setOnClickListener {
            val gallery = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI)
            startActivityForResult(gallery, PICK_IMAGE3)
        }

        // The relation field is shown only for "Other"; for father or mother, submitData
        // overwrites relation with a fixed word.
        radioGroupGuardian!!.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.radioButtonFather -> editTextRelation.visibility=View.GONE
                R.id.radioButtonMother -> editTextRelation.visibility=View.GONE
                R.id.radioButtonOther -> editTextRelation.visibility=View.VISIBLE
            }}

        // Starts the async load; until it returns, the class and category spinners have no adapter
        // and submitData blocks on them.
        addItemsOnSpinner()

        // A View holds only one click listener, so this one, set last, is what handles taps on the
        // submit button.
        btnSubmit.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                submitData()
            }

        })
    }

    /**
     * Reads every field, stops at the first failed required check (name, class, category), builds
     * optional image parts and enqueues the submit request.
     */
    fun submitData(){
        var name=editTextName.text.toString().trim()
        var date=editTextDate.text.toString().trim()
        var mobile=editTextMobile.text.toString().trim()
        var caste=editTextCaste.text.toString().trim()
        var aadhar=editTextAadhar.text.toString().trim()
        var height=editTextHeight.text.toString().trim()
        var weight=editTextWeight.text.toString().trim()
        var permanentAddress=editTextPermanentAddress.text.toString().trim()
        var temporaryAddress=editTextTemporaryAddress.text.toString().trim()
        var description=editTextDescription.text.toString().trim()
        var income=editTextIncome.text.toString().trim()
        var previousSchool=editTextPreviousSchool.text.toString().trim()
        var tcNumber=editTextTcNumber.text.toString().trim()
        var tcDate=editTextTcDate.text.toString().trim()
        var fatherName =editTextFatherName.text.toString().trim()
        var fatherOccupation=editTextFatherOccupation.text.toString().trim()
        var fatherMobile=editTextFatherMobile.text.toString().trim()
        var motherName =editTextMotherName.text.toString().trim()
        var motherOccupation=editTextMotherOccupation.text.toString().trim()
        var motherMobile=editTextMotherMobile.text.toString().trim()
        var guardianName =editTextGuardianName.text.toString().trim()
        var guardianOccupation=editTextGuardianOccupation.text.toString().trim()
        var guardianMobile=editTextGuardianMobile.text.toString().trim()
        var relation=editTextRelation.text.toString().trim()
        var guardianEmail=editTextGuardianEmail.text.toString().trim()
        var guardianAddress=editTextGuardianAddress.text.toString().trim()
        // Sends the displayed text of the current row, which is index 0's prompt text if the user
        // never changed the spinner.
        val strReligion: String = spinnerReligions!!.getSelectedItem().toString()
        val strBood: String = spinnerBloodGroup!!.getSelectedItem().toString()
        var genderCode : String
        // Stays 0 when no guardian button is checked, the same code used for father.
        var guardianTypeCode = 0

        // Sets the inline error and focus, then returns before any other check or request.
        if (name.isEmpty()) {
            editTextName.error = "Please enter name"
            editTextName.requestFocus()
            return
        }

        when (radioGroupMinority!!.getCheckedRadioButtonId())
        {
            R.id.radioButtonYes, R.id.radioButtonNo -> {}
            else -> Toast.makeText(applicationContext,
                    "choose minority", Toast.LENGTH_SHORT).show();
        }

        // Gender falls back to "M" when none is chosen
        when (radioGroupGender!!.getCheckedRadioButtonId())
        {
            R.id.radioButtonMale -> genderCode="M"
            R.id.radioButtonFemale -> genderCode="F"
            else -> {Toast.makeText(applicationContext,
                    "choose gender", Toast.LENGTH_SHORT).show();
            genderCode="M"}
        }

        // Father maps to 0 and mother to 1, with relation forced to that word; "Other" maps to 2
        // and keeps whatever the user typed in the relation field.
        when (radioGroupGuardian!!.getCheckedRadioButtonId())
        {
            R.id.radioButtonFather -> {guardianTypeCode=0
            relation="Father"}
            R.id.radioButtonMother -> {guardianTypeCode=1
            relation="Mother"}
            R.id.radioButtonOther -> guardianTypeCode=2
            else -> Toast.makeText(applicationContext,
                    "choose guardian", Toast.LENGTH_SHORT).show();
        }

        /////////////////Select class category///////////////////////////////
        val selectedClassPosition: Int =spinnerClass!!.getSelectedItemPosition();
        // Rejects the prompt row (0) and also -1, the position AdapterView reports when no adapter
        // is set, for example if the class list never loaded.
        if (selectedClassPosition<=0){
            Toast.makeText(applicationContext,
                    "please select class", Toast.LENGTH_LONG).show();
            return
        }
        val selectedCategoryPosition: Int =spinnerStudentCategory!!.getSelectedItemPosition();
        if (selectedCategoryPosition<=0){
            Toast.makeText(applicationContext,
                    "please select category", Toast.LENGTH_LONG).show();
            return
        }

        // Spinner position minus one undoes the prompt row: position 3 reads classesArray[2]. The
        // same offset applies to categoryArray.
        val selectedClassCode=classesArray.get(selectedClassPosition-1).class_id
        val categoryCode=categoryArray.get(selectedCategoryPosition-1).id
        // Each part stays null when its URI is null, so the request carries only the images the
        // user actually picked.
        var body:MultipartBody.Part?=null
        var body2:MultipartBody.Part?=null
        var body3:MultipartBody.Part?=null

        // Reads the whole image into memory and sends it under the form field "photo" with a fixed
        // file name; the MIME type comes from SMSUtils.getMimeType.
        if (imageUri!=null){
            val imageStream = applicationContext.contentResolver?.openInputStream(imageUri!!)
            val bytes = imageStream!!.readBytes()
            body= MultipartBody.Part.createFormData(
                    "photo",
                    "image.jpg",
                    RequestBody.create(
                            MediaType.parse(SMSUtils.getMimeType(applicationContext, imageUri!!)),
                            bytes
                    )
            )
        }

        if (imageUri2!=null){
            val imageStream = applicationContext.contentResolver?.openInputStream(imageUri2!!)
            val bytes = imageStream!!.readBytes()
            body2= MultipartBody.Part.createFormData(
                    "certificate",
                    "images.jpg",
                    RequestBody.create(
                            MediaType.parse(SMSUtils.getMimeType(applicationContext, imageUri2!!)),
                            bytes
                    )
            )
        }

        if (imageUri3!=null){
            val imageStream = applicationContext.contentResolver?.openInputStream(imageUri3!!)
            val bytes = imageStream!!.readBytes()
            body3= MultipartBody.Part.createFormData(
                    "mother_photo",
                    "image3.jpg",
                    RequestBody.create(
                            MediaType.parse(SMSUtils.getMimeType(applicationContext, imageUri3!!)),
                            bytes
                    )
            )
        }

        // The progress bar is shown before the async call. The multipart arguments are positional,
        // so their order must match the parameter order of APIInterface.submitData.
        progressBar.visibility=View.VISIBLE
        APIClient.getInstance()!!.getClient(this).create(APIInterface::class.java).
                submitData(name,date,categoryCode,guardianTypeCode,1,strBood,strReligion,selectedClassCode,caste,
                aadhar,mobile,genderCode,height,weight,temporaryAddress,description,income,permanentAddress,fatherName,fatherOccupation,
                fatherMobile,motherName,motherOccupation,motherMobile,guardianName,guardianOccupation,guardianEmail,guardianMobile,relation,
                guardianAddress,previousSchool,tcNumber,tcDate,body,null,body3,null,body2).
                enqueue(StudentRegistrationActivitySubmitDataClosure(this))
    }

    /**
     * Required by AdapterView.OnItemSelectedListener, which this activity is registered as for the
     * religion and blood-group spinners; selections are not tracked here.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
    /**
     * Fetches classes and categories in one call, stores them in classesArray and categoryArray,
     * and rebuilds both spinner adapters with a prompt row on top.
     */
    fun addItemsOnSpinner() {
        APIClient.getInstance()!!.getClient(this).create(APIInterface::class.java)
                .getClassList().enqueue(
                        object : Callback<APIInterface.Model.GetClassResult>{
                            override fun onResponse(call: Call<APIInterface.Model.GetClassResult>, response: Response<APIInterface.Model.GetClassResult>) {
                                // A null body, as with an error status, keeps the previous arrays,
                                // so the spinners are still rebuilt with whatever was held before,
                                // possibly just the prompt row.
                                classesArray=response.body()?.classes ?: classesArray
                                categoryArray=response.body()?.categories ?: categoryArray

                                val classNames: MutableList<String?> = ArrayList()
                                val categoryNames: MutableList<String?> = ArrayList()
                                for (item in classesArray ){
                                    classNames.add(item.class_name)
                                }
                                for (item in categoryArray ){
                                    categoryNames.add(item.vchr_student_category_name)
                                }

                                // The prompt is inserted after the names are copied, which shifts
                                // every real entry to position index+1; submitData relies on this
                                // offset.
                                classNames.add(0,"Select class")
                                categoryNames.add(0,"Select category")

                                val classAdapter = ArrayAdapter(
                                        this@StudentRegistrationActivity,
                                        android.R.layout.simple_spinner_item, classNames
                                )
                                classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                spinnerClass!!.adapter = classAdapter

                                val categoryAdapter = ArrayAdapter(
                                        this@StudentRegistrationActivity,
                                        android.R.layout.simple_spinner_item, categoryNames
                                )
                                categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                spinnerStudentCategory!!.adapter = categoryAdapter

                                if (response.isSuccessful()){

                                }
                            }

                            // Only logs the error; no adapter is set, so a later submit stops at
                            // the class check because the position is -1.
                            override fun onFailure(call: Call<APIInterface.Model.GetClassResult>, t: Throwable) {
                                Log.d("data",t.message)
                                call.cancel()
                            }

                        }
                )
    }

    /**
     * Each branch needs RESULT_OK and its own request code; a cancelled pick leaves the earlier
     * URI and preview as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Glide loads the picked URI into the preview and shows empty_profile while loading.
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_IMAGE) {
            imageUri = data?.data!!
            Glide.with(this)
                    .load(imageUri)
                    .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                    .into(imageViewStudent)
        }
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_IMAGE2) {
            imageUri2 = data?.data!!
            Glide.with(this)
                    .load(imageUri2)
                    .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                    .into(imageViewCertificate)
        }
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_IMAGE3) {
            imageUri3 = data?.data!!
            Glide.with(this)
                    .load(imageUri3)
                    .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                    .into(imageViewMother)
        }
    }
}
