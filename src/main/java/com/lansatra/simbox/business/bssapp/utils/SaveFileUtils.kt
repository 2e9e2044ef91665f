package com.lansatra.simbox.business.bssapp.utils

import com.lansatra.simbox.SimboxApp
import java.io.File

object SaveFileUtils {

    /**
     * Writes the text as UTF-8 to the named file in the app's files folder, replacing it.
     */
    @JvmStatic
    fun saveFile(content: String, fileName: String): File {
        // A fileName with folders that do not exist makes the write throw an IOException.
        val file = File(SimboxApp.getInstance().filesDir, fileName)
        file.writeText(content)
        return file
    }
}
