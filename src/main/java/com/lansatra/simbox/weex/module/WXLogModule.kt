/*
 * Gathers the app's diagnostic logs: thin wrappers forward messages to the app's Timber utility,
 * and the zip methods collect log files from the device storage path into a zip in that same
 * directory. Each zip is named from the stored user_name preference plus a kind tag and a
 * timestamp, and each zip method returns the zip's full path or null. zipAppLog picks dated .log
 * files plus Exception.log, zipLinPhoneLog first copies linphone logs out of the app's private
 * files into the storage path and then zips them, and zipAnrLog zips the ANR trace. No state is
 * kept between calls, and each method reads SimboxApp's instance afresh.
 */
package com.lansatra.simbox.weex.module

import android.os.Environment
import android.text.TextUtils
import android.text.format.DateFormat
import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.business.uploadlog.UploadLogUtil
import com.lansatra.simbox.events.OnLogUpload
import com.lansatra.simbox.util.DeviceUtil
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.FileUtil
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.util.ZipUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.regex.Pattern

class WXLogModule {

    fun log(fileName: String, methodName: String, param: String) {
        Timber.log(fileName, methodName, param)
    }

    fun loge(code: String, param: String) {
        Timber.loge(code, param)

    }

    /**
     * The tag is prepended with no separator, so logd("x") logs "WXLogModulex"; logw and logi
     * build their messages the same way.
     */
    fun logd(param: String) {
        Timber.d("WXLogModule" + param)

    }

    fun logw(param: String) {
        Timber.w("WXLogModule" + param)
    }

    fun logi(param: String) {
        Timber.i("WXLogModule" + param)

    }

    /**
     * Delegates to UploadLogUtil, always passing true as the third argument.
     */
    fun uploadByDay(day: String, toast: Boolean = true) {
        UploadLogUtil.uploadByDay(day, toast, true)
    }

    fun uploadLinphoneLog(toast: Boolean = true) {
    }

    /**
     * Returns the zip's full path, or null when day is non-empty but not an integer, when no dated
     * log qualifies, or when zipping throws.
     */
    fun zipAppLog(day: String, toast: Boolean = true): String? {
        var num = 1
        Timber.d("uploadByDay = $day")
        // Taken once before any file is collected, and used only in the zip name, so the colons
        // from this pattern end up in the file name.
        val start_time =
            DateFormat.format("yyyy-MM-dd-HH:mm:ss", Date().time).toString()
        val log_file_path = DeviceUtil.getStoragePath(SimboxApp.getInstance()) + "/"
        if (!TextUtils.isEmpty(day)) {
            // The pattern allows an optional leading sign. An empty day skips this check and
            // leaves num at 1, which the floor below raises to 5.
            val pattern = Pattern.compile("^[-\\+]?[\\d]*$") // 判断是否是整数
            val isInteger = pattern.matcher(day).matches()
            if (isInteger) {
                //是整数
                num = day.toInt()
            } else {
                //不是整数
                if (toast) {
                    EventBusUtil.post(
                        OnLogUpload(
                            SimboxApp.getInstance().getString(R.string.Please_enter_integer_numbers)
                        )
                    )
                }
                return null
            }
        }
        // Example: day "3" gives num 3, which is raised to 5 here. If FileUtil then reports only 2
        // log files, the next check lowers num to 2.
        if (num <= 5) {//最少上传5天日志
            num = 5
        }
        val fileNum = FileUtil.getLogFileNum()
        if (fileNum < num) {// 当SDK中文件数量不足设定上传的日志数量时， 更改日志数量为SDK中日志数量
            num = fileNum
        }
        var j = 0
        var uploadFlag = false
        val logPaths = ArrayList<String>()
        val files = FileUtil.getFileSort(DeviceUtil.getStoragePath(SimboxApp.getInstance()))!!
        for (i in files.indices) {
            Timber.d("uploadByDay list[i].name = " + files[i].name + ", list[i].isFile = " + files[i].isFile + ", list[i].endsWith log = " + files[i].name.endsWith(".log"))
            // Exception.log is added whenever it is listed, but it neither counts toward num nor
            // sets uploadFlag, so on its own it never produces a zip.
            if (files[i].name == "Exception.log") {
                logPaths.add(log_file_path + files[i].name)
            }
            // Takes the first num entries, in the order getFileSort returns them, that are files
            // named "20…" and ending in ".log". Kotlin's `and` evaluates every operand, unlike &&.
            if ((j < num) and files[i].isFile and files[i].name.startsWith("20") and files[i].name.endsWith(
                    ".log"
                )
            ) {
                logPaths.add(log_file_path + files[i].name)
                j++
                uploadFlag = true
            }
        }
        if (uploadFlag) {
            return try {
                // The name is user_name + "_app_" + start_time + ".zip", and the zip is written
                // into the same directory as the logs.
                val zipName = SharedPreferencesUtils.getString(SimboxApp.getInstance(), "user_name", "") + "_app_" +
                        start_time + ".zip"
                ZipUtils.zipFiles(logPaths, log_file_path + zipName, false)
                log_file_path + zipName
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        return null
    }

    fun zipLinPhoneLog(toast: Boolean = true): String? {
        // Returns null before touching any file unless external storage reports MEDIA_MOUNTED.
        val sdCardExist = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        if (!sdCardExist) {
            Timber.d("WXLogModulesd card error")
            if (toast) {
                ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().getString(R.string.sd_no_use))
            }
            return null
        }
        val file = FileUtil.getLinPhoneLogFile()
        if (file.isNotEmpty()) { // linphone文件存在
            var fileNum = 0
            for (fi in file) {
                var appIn: FileInputStream? = null
                var channelIn: FileChannel? = null
                var channelOut: FileChannel? = null
                // Each linphone file is opened by name from the app's private files directory and
                // copied to a same-named file in the storage path.
                appIn = SimboxApp.getInstance().openFileInput(fi.name)
                val linphoneFile = File(DeviceUtil.getStoragePath(SimboxApp.getInstance()), fi.name)
                try {
                    linphoneFile.createNewFile()
                    channelIn = appIn.channel
                    channelOut = FileOutputStream(linphoneFile).channel
                    // Copies the whole file in one channel transfer, so fileNum counts only the
                    // files whose copy did not throw.
                    channelIn.transferTo(0, channelIn.size(), channelOut)
                    fileNum++
                } catch (e: Exception) {
                    if (toast) {
                        ToastUtils.makeToastOnUIShort(
                            SimboxApp.getInstance().getString(R.string.Copy) + linphoneFile.name +
                                    SimboxApp.getInstance().getString(R.string.Failed)
                        )
                    }
                    e.printStackTrace()
                } finally {
                    // Both channels are closed after every file. A close failure is only logged
                    // and does not stop the loop.
                    try {
                        channelIn?.let {
                            channelIn.close()
                        }
                        channelOut?.let {
                            channelOut.close()
                        }
                    } catch (e: IOException) {
                        Timber.d("WXLogModuleFileChannel " + linphoneFile.name + " close ERROR")
                        e.printStackTrace()
                    }
                }
            }
            // The toast shows the number of successful copies; for example, if 3 of 4 files copy,
            // it shows 3.
            if (toast) {
                ToastUtils.makeToastOnUIShort(
                    SimboxApp.getInstance().getString(R.string.Copy) + fileNum +
                            SimboxApp.getInstance().getString(R.string.The_linphone_log_file)
                )
            }

            return try {
                Timber.d("uploadLinphoneLog fileNums= ${file.size}")
                val p_linphone_log_file_path = DeviceUtil.getStoragePath(SimboxApp.getInstance()) + "/"
                val logPaths = ArrayList<String>()
                // Every linphone file name is listed for zipping, including any whose copy failed
                // above.
                for (fi in file) {
                    logPaths.add(p_linphone_log_file_path + fi.name)
                }
                val start_time =
                    DateFormat.format("yyyy-MM-dd-HH:mm:ss", Date()).toString()
                val fileName = SharedPreferencesUtils.getString(
                        SimboxApp.getInstance(),
                        "user_name",
                        ""
                    ) + "_linphone_" + start_time + ".zip"
                ZipUtils.zipFiles(
                    logPaths,
                    p_linphone_log_file_path + fileName, false
                )
                p_linphone_log_file_path + fileName
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {// linphone文件不存则
            if (toast) {
                ToastUtils.makeToastOnUIShort(
                    SimboxApp.getInstance().getString(R.string.No_linphone_log_file)
                )
            }
        }
        // Reached only when no linphone file exists; the zip branch above returns directly.
        return null
    }

    fun zipAnrLog(): String? {
        return try {
            val storagePath =
                DeviceUtil.getStoragePath(SimboxApp.getInstance()) + File.separator
            val anrLogs = ArrayList<String>()
            val anrFile = File("data/anr/traces.txt")
            // File.length() yields 0 for a missing file, so a missing or empty trace returns null
            // without creating a zip.
            val length = anrFile.length()
            if (length > 0) {
                anrLogs.add("data/anr/traces.txt")
                val anrTargetPath =
                    DateFormat.format("yyyy-MM-dd-HH:mm:ss", Date()).toString()
                val targetPath = SharedPreferencesUtils.getString(
                        SimboxApp.getInstance(),
                        "user_name",
                        ""
                    ) + "_anr_" + anrTargetPath + ".zip"
                ZipUtils.zipFiles(
                    anrLogs,
                    storagePath + targetPath, false
                )
                storagePath + targetPath
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun uploadANRLog() {

    }

    /**
     * Builds today's log path as the storage path plus yyyy-MM-dd.log and hands it to callBack
     * synchronously, without checking whether that file exists.
     */
    fun getLogFile(callBack: CallBack) {
        val storagePath = DeviceUtil.getStoragePath(SimboxApp.getInstance())
        val filePathName: String =
            storagePath + "/" + SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis())) + ".log"
        Timber.i("filepath is: $filePathName")
        callBack.invoke(filePathName)
    }
}
