/*
 * uploadByDay runs on a background thread. It asks WXLogModule for a zip of the app logs, can also
 * zip the current user's database file, and posts each zip as a multipart form with the user's
 * ids, the platform and the app version. Each zip is deleted after its attempt, whether it worked
 * or not. Failures are only logged.
 */
package com.lansatra.simbox.business.uploadlog

import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.http.HttpUrl
import com.lansatra.simbox.http.HttpUtil
import com.lansatra.simbox.util.DeviceUtil
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ZipUtils
import com.lansatra.simbox.util.ioThread
import com.lansatra.simbox.weex.module.WXLogModule
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import java.io.File

/**
 * Zips the app's logs and uploads them to the report server (the exception upload path).
 */
object UploadLogUtil {

    /**
     * Uploads the newest `day` daily logs (at least 5), and the user's database too when
     * withDatabase; toast lets the zipping tell the user when it cannot.
     */
    @JvmStatic
    fun uploadByDay(day: String, toast: Boolean, withDatabase: Boolean) {
        ioThread {
            // A null path from zipAppLog skips the log upload, but the database step still runs.
            WXLogModule().zipAppLog(day, toast)?.let { upload(File(it), "appLog") }
            if (withDatabase) {
                zipDatabase()?.let { upload(it, "database") }
            }
        }
    }

    private fun zipDatabase(): File? {
        val userName = SharedPreferencesUtils.getString(SimboxApp.getInstance(), "user_name", "")
        // The database file is named after the saved user name; for example, user "u1" gives
        // u1.db.
        val database = SimboxApp.getInstance().getDatabasePath("$userName.db")
        // With no database file for this user there is nothing to zip, and no database upload
        // happens.
        if (!database.exists()) return null
        // The timestamp in the name keeps zips from repeated calls apart in the storage folder.
        val zip = File(DeviceUtil.getStoragePath(SimboxApp.getInstance()), "${userName}_database_${System.currentTimeMillis()}.zip")
        // A failed zip returns null, so no upload is tried.
        return if (ZipUtils.zipFiles(listOf(database.path), zip.path, false)) zip else null
    }

    private fun upload(file: File, logKey: String) {
        try {
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("loginCustomerId", "${DataTransfer.getUserInfo().userId}")
                .addFormDataPart("userAccount", "${DataTransfer.getUserInfo().userCode}")
                .addFormDataPart("loguclLogKey", logKey)
                .addFormDataPart("appPlatform", "ANDROID")
                .addFormDataPart("appVersion", SimboxApp.getInstance().version)
                .addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("application/zip"), file))
                .build()
            val request = Request.Builder().url(HttpUrl.exceptionUploadUrl).post(body).build()
            // execute blocks, which is why this runs inside ioThread. use closes the response, and
            // only its status code is logged.
            HttpUtil.getOkHttpClient().newCall(request).execute().use {
                Timber.d("UploadLogUtil ${file.name} code=${it.code()}")
            }
        } catch (e: Exception) {
            Timber.d("UploadLogUtil ${file.name} failed: ${e.message}")
        } finally {
            // The finally block deletes the zip whether the post succeeded, returned an error
            // status or threw.
            file.delete()
        }
    }
}
