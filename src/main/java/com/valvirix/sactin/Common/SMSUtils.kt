package com.valvirix.sactin.Common

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import android.text.format.DateUtils
import android.webkit.MimeTypeMap
import androidx.annotation.DrawableRes
import androidx.core.content.FileProvider
import com.valvirix.sactin.BuildConfig
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object SMSUtils {

    /** User.role values, also sent as the mobile type when asking for an OTP */
    const val TEACHER_CODE = 2
    const val PARENT_CODE = 3
    const val STAFF_CODE = 4

    /** Designations (lower case) that give a staff member administrative rights */
    const val PRINCIPAL_DESINATION = "principal"
    const val ADMIN_DESINATION = "admin"
    const val VICE_PRINCIPAL_DESINATION = "vice principal"
    const val MANAGER_DESINATION = "manager"
    const val HEADMISTRESS_DESINATION = "headmistress"

    /** Prefix of the conference stream ids: one per school (product flavor) */
    val school_Id: String = BuildConfig.FLAVOR

    /** Folder under the app's files dir for photos, documents and voice messages */
    const val FILE_DIRECTORY_NAME = "Sactin"

    /** Authority of the FileProvider declared in the manifest (also used by HomeWorkDetailsActivity) */
    const val FILE_PROVIDER_AUTHORITY = "com.valvirix.sactin.stthomaskuruppampady.provider"
    private const val MAX_PHOTO_SIDE = 1024
    private const val FALLBACK_MIME_TYPE = "application/octet-stream"

    /** Re-formats [date] from the pattern [from] to the pattern [to]; an unparsable date is returned unchanged */
    fun changeDateFormat(from: String, to: String, date: String?): String {
        if (date == null) return ""
        return try {
            val parsed = SimpleDateFormat(from, Locale.ENGLISH).parse(date) ?: return date
            SimpleDateFormat(to, Locale.ENGLISH).format(parsed)
        } catch (e: Exception) {
            date
        }
    }

    fun getDate(format: String, date: String?): Date? {
        if (date == null) return null
        return try {
            SimpleDateFormat(format, Locale.ENGLISH).parse(date)
        } catch (e: Exception) {
            null
        }
    }

    /** "Just now", "5 minutes ago", "2 days ago"... */
    fun getTimeAgo(format: String, date: String?): String {
        val time = getDate(format, date)?.time ?: return date ?: ""
        val now = System.currentTimeMillis()
        if (Math.abs(now - time) < DateUtils.MINUTE_IN_MILLIS) return "Just now"
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString()
    }

    /** The time of day for today's dates, otherwise the date (the year only when it is not this year) */
    fun getFormatedTime(context: Context, format: String, date: String?): String {
        val time = getDate(format, date)?.time ?: return date ?: ""
        return formatForDisplay(context, time)
    }

    /** Same for a Firebase timestamp (millis); a not yet resolved ServerValue.TIMESTAMP counts as now */
    fun getFormatedTime(context: Context, timestamp: Any?): String {
        val time = (timestamp as? Number)?.toLong() ?: System.currentTimeMillis()
        return formatForDisplay(context, time)
    }

    private fun formatForDisplay(context: Context, time: Long): String {
        val flags = if (DateUtils.isToday(time)) DateUtils.FORMAT_SHOW_TIME
        else DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_MONTH
        return DateUtils.formatDateTime(context, time, flags)
    }

    fun CapitaliseFirst(text: String?): String {
        if (text.isNullOrEmpty()) return ""
        return text.substring(0, 1).uppercase(Locale.getDefault()) + text.substring(1)
    }

    /** The child with the given id, or the first child when none matches (the list must not be empty) */
    fun findSelectedStudent(students: List<StudentModel>, id: Int): StudentModel {
        return students.firstOrNull { it.id == id } ?: students.first()
    }

    @DrawableRes
    fun getRandomColor(): Int = listOf(
        R.drawable.circle_green, R.drawable.circle_blue, R.drawable.circle_yellow,
        R.drawable.circle_rose, R.drawable.circle_violet
    ).random()

    @DrawableRes
    fun getRandomRoundedBackgroundDrawable(): Int = listOf(
        R.drawable.green_two_sided_rounded_rect, R.drawable.blue_two_sided_rounded_rect,
        R.drawable.yellow_two_sided_rounded_rect, R.drawable.rose_two_sided_rounded_rect,
        R.drawable.violet_two_sided_rounded_rect
    ).random()

    fun getMimeType(context: Context, uri: Uri): String {
        val type = if (uri.scheme == ContentResolver.SCHEME_CONTENT) context.contentResolver.getType(uri)
        else mimeTypeFromName(uri.path ?: uri.toString())
        return type ?: FALLBACK_MIME_TYPE
    }

    fun getMimeType(url: String): String = mimeTypeFromName(url) ?: FALLBACK_MIME_TYPE

    private fun mimeTypeFromName(name: String): String? {
        val extension = name.substringBefore('?').substringBefore('#')
            .substringAfterLast('/').substringAfterLast('.', "").lowercase(Locale.ROOT)
        if (extension.isEmpty()) return null
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }

    /** true when the file behind [uri] is larger than [maxMb] megabytes */
    fun checkFilesize(uri: Uri?, context: Context, maxMb: Int): Boolean {
        if (uri == null) return false
        return getFileSize(uri, context) > maxMb * 1024L * 1024L
    }

    fun checkFilesizemore(uri: Uri?, context: Context): Boolean = checkFilesize(uri, context, 5)

    private fun getFileSize(uri: Uri, context: Context): Long {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return File(uri.path ?: return 0L).length()
        try {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use {
                if (it.moveToFirst() && !it.isNull(0)) return it.getLong(0)
            }
            return 0L
        } catch (e: Exception) {
            return 0L
        }
    }

    fun getUserAgent(context: Context, appName: String): String {
        val versionName = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        } ?: "?"
        return "$appName/$versionName (Linux;Android ${Build.VERSION.RELEASE})"
    }

    /** A content Uri (through the FileProvider) of a new photo file, e.g. for the camera; null when none can be made */
    fun getUri(context: Context?, type: String): Uri? {
        if (context == null) return null
        return fileProviderUri(context, newFile(context, type, ".jpg"))
    }

    /** A file:// Uri of a new file [type]/<time><ext> */
    fun getOutputFileUri(context: Context, type: String, ext: String): Uri = Uri.fromFile(newFile(context, type, ext))

    /** Writes a JPEG copy of the image whose longest side is at most 1024 px; null on failure */
    fun saveReducedPhotoToFile(context: Context?, uri: Uri?): Uri? {
        if (context == null || uri == null) return null
        val resolver = context.contentResolver
        return try {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
            var sampleSize = 1
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_PHOTO_SIDE) sampleSize *= 2
            val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            val decoded = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) } ?: return null
            val scale = Math.min(1f, MAX_PHOTO_SIDE.toFloat() / Math.max(decoded.width, decoded.height))
            val reduced = Bitmap.createScaledBitmap(decoded, (decoded.width * scale).toInt(), (decoded.height * scale).toInt(), true)
            val file = newFile(context, "Images", ".jpg")
            FileOutputStream(file).use { reduced.compress(Bitmap.CompressFormat.JPEG, 85, it) }
            fileProviderUri(context, file)
        } catch (e: Exception) {
            null
        }
    }

    /** A new file <files dir>/Sactin/[type]/<type>_<time><ext> (external files dir when there is one) */
    private fun newFile(context: Context, type: String, ext: String): File {
        val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, FILE_DIRECTORY_NAME + File.separator + type)
        dir.mkdirs()
        val time = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ENGLISH).format(Date())
        return File(dir, "${type}_$time$ext")
    }

    private fun fileProviderUri(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file)
}
