/*
 * Stores the signed-in user's profile and auth token in one private preferences file, and an
 * onboarding flag in a second file that logout never clears. Callers get a single shared instance
 * from getInstance. They write the profile with userLogin and the token with saveToken, then read
 * them back through user, getToken and isLoggedIn. logout wipes the first file and opens the login
 * screen in a fresh task.
 */
package com.valvirix.sactin.Common

import android.content.Context
import android.content.Intent
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Startup.LoginActivity
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SharedPrefManager(context : Context) {

	private val SHARED_PREF_NAME = "BuyukFathima"
	private val KEY_ID = "keyid"
	private val KEY_USERNAME = "keyusername"
	private val KEY_EMAIL = "keyemail"
	private val KEY_NAME = "keyname"
	private val KEY_PROFILE_PIC = "keyprofilepic"
	private val KEY_NUMBER = "keynumber"
	private val KEY_STATUS = "keyuserstatus"
	private val KEY_TOKEN = "keytoken"
	private val KEY_ROLE = "keyrole"
	private val KEY_IMAGE = "keyimage"
	private val KEY_DESIGNATION = "keydesignation"
	private val KEY_CLASS_TEACHER_ID = "keyclassteacher_id"
	private val KEY_CLASS_NAME = "keyclass_name"
	private val KEY_DIVISION_NAME = "keydivision_name"
	private val KEY_CLASS_ID = "keyclass_id"
	private val KEY_DIVISION_ID = "keydedivision_id"

	private val SHARED_PREF_FIRSTTIME_NAME= "Onboardsharedpref"

	private val KEY_SHOW_ONBOARD= "keyonboard"

	/**
	 * Every accessor reopens preferences through this context; for the shared instance it is
	 * whichever context reached getInstance first.
	 */
	var mCtx  : Context

	init {
		mCtx = context
	}

	/**
	 * Only the stored username decides login state. A saved token alone counts as logged out, and
	 * so does a userLogin with a null username, because putString with null removes the key.
	 */
	val isLoggedIn: Boolean
		get() {
			val sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
			return sharedPreferences.getString(KEY_USERNAME, null) != null
		}

	/**
	 * Missing ints come back as -1 and missing strings as null, so before any userLogin this
	 * yields id -1, role -1 and all-null text. Argument order must match the User constructor.
	 */
	val user: User
		get() {
			val sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
			return User(
				sharedPreferences.getInt(KEY_ID, -1),
				sharedPreferences.getInt(KEY_ROLE, -1),
				sharedPreferences.getString(KEY_NAME, null),
				sharedPreferences.getString(KEY_USERNAME, null),
				sharedPreferences.getString(KEY_EMAIL, null),
				sharedPreferences.getString(KEY_NUMBER, null),
				sharedPreferences.getString(KEY_IMAGE, null),
				sharedPreferences.getString(KEY_DESIGNATION, null),
				sharedPreferences.getInt(KEY_CLASS_TEACHER_ID, -1),
				sharedPreferences.getString(KEY_CLASS_NAME, null),
				sharedPreferences.getString(KEY_DIVISION_NAME, null),
				sharedPreferences.getInt(KEY_CLASS_ID, -1),
				sharedPreferences.getInt(KEY_DIVISION_ID, -1),
				sharedPreferences.getInt(KEY_STATUS, -1),
			)
		}

	/**
	 * All profile fields go in one edit batch, but not the token. apply updates the in-memory
	 * values at once and writes to disk in the background, so a following read of user already
	 * sees the new data.
	 */
	fun userLogin(user: User) {
		val sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
		val editor = sharedPreferences.edit()
		editor.putInt(KEY_ID, user.id)
		editor.putInt(KEY_ROLE, user.role)
		editor.putString(KEY_USERNAME, user.username)
		editor.putString(KEY_NAME, user.name)
		editor.putString(KEY_EMAIL, user.email)
		editor.putString(KEY_NUMBER, user.number)
		editor.putInt(KEY_STATUS, user.status)
		editor.putString(KEY_IMAGE, user.photo)
		editor.putString(KEY_DESIGNATION,user.designation)
		editor.putInt(KEY_CLASS_TEACHER_ID,user.class_teacher_id)
		editor.putString(KEY_CLASS_NAME,user.class_name)
		editor.putString(KEY_DIVISION_NAME,user.divname_name)
		editor.putInt(KEY_CLASS_ID,user.class_id)
		editor.putInt(KEY_DIVISION_ID,user.div_id)
		editor.apply()
	}
	/**
	 * The token shares the profile's file, so logout's clear removes it as well.
	 */
	fun saveToken(token: String) {
		val sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
		val editor = sharedPreferences.edit()
		editor.putString(KEY_TOKEN, token)
		editor.apply()
	}
	fun getToken() : String? {
		val sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
		return sharedPreferences.getString(KEY_TOKEN,null)
	}

	fun SetShowOnBoardScreens(value : Boolean){
		val sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_FIRSTTIME_NAME, Context.MODE_PRIVATE)
		val editor = sharedPreferences.edit()

		editor.putBoolean(KEY_SHOW_ONBOARD, value)
		editor.apply()
	}
	/**
	 * Defaults to true, so onboarding stays on until SetShowOnBoardScreens(false) has been stored.
	 */
	fun getShowOboadScreens() : Boolean {
		val sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_FIRSTTIME_NAME, Context.MODE_PRIVATE)
		return sharedPreferences.getBoolean(KEY_SHOW_ONBOARD,true)
	}


	/**
	 * Only the image key changes; user returns the new value as photo on its next read.
	 */
	fun updatePhoto(photo: String) {
		val sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
		val editor = sharedPreferences.edit()
		editor.putString(KEY_IMAGE, photo)
		editor.apply()
	}

	/**
	 * APIClient.clean runs before the file is cleared, and the onboarding file is left alone.
	 * NEW_TASK lets a non-Activity context start the screen. Together with it, CLEAR_TASK removes
	 * the existing activities, so Back cannot return to them.
	 */
	fun logout() {
		APIClient.clean()
		val sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
		val editor = sharedPreferences.edit()
		editor.clear()
		editor.apply()
		val intent = Intent(mCtx, LoginActivity::class.java)
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
		mCtx.startActivity(intent)
	}

	/**
	 * Gson reads the annotated fields from the given JSON names and the rest from their Kotlin
	 * names. Being Serializable lets a User be placed in a Bundle.
	 */
	data class User(
		val id: Int,
		val role: Int,
		val name: String?,
		val username: String?,
		val email: String?,
		val number: String?,
		val photo: String?,
		@SerializedName("vchr_designation")
		val designation: String?,
		@SerializedName("class_teacher_id")
		val class_teacher_id: Int,
		@SerializedName("class_name")
		val class_name: String?,
		@SerializedName("divname_name")
		val divname_name: String?,
		@SerializedName("class_id")
		val class_id: Int,
		@SerializedName("div_id")
		val div_id: Int,
		val status: Int
	):Serializable{
		/**
		 * Surrounding spaces and letter case are dropped before the designation is compared with
		 * the five SMSUtils constants.
		 */
		val isUserPrincipal: Boolean get() {
			// true for staff designations with administrative rights
			if(designation == null) {
				return false
			}else{
				val designationTrimmed = designation.trim().toLowerCase()
				when(designationTrimmed){
					SMSUtils.PRINCIPAL_DESINATION,SMSUtils.ADMIN_DESINATION,SMSUtils.VICE_PRINCIPAL_DESINATION,SMSUtils.MANAGER_DESINATION,SMSUtils.HEADMISTRESS_DESINATION->return true
					else -> return false
				}
			}
		}
	}
	companion object
	{
		private var mInstance : SharedPrefManager? = null
		// Synchronized, so concurrent first calls create only one instance; any context passed
		// after that is ignored.
		@Synchronized
		fun getInstance( context: Context) : SharedPrefManager
		{
			if(mInstance ==null)
			{
				mInstance= SharedPrefManager(context)
			}
			return mInstance!!
		}
	}
}
