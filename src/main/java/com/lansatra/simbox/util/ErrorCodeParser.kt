/*
 * Parses an error-code JSON table once, on first use of the object, from
 * cacheDir/dist/js/errorcode.json if that file exists, and otherwise from the bundled asset at the
 * same relative path. getMessage returns an entry's message, and getLevelMessage adds the text
 * stored under that entry's level object.
 */
package com.lansatra.simbox.util

import com.alibaba.fastjson.JSONObject
import com.lansatra.simbox.SimboxApp
import java.io.File
import okio.Okio

object ErrorCodeParser {
    private val dataDir: File = SimboxApp.getInstance().cacheDir
    var code: JSONObject? = null

    init {
        val configPath = File("$dataDir/dist/js/errorcode.json")
        code = if (!configPath.exists()) {
            JSONObject.parseObject(
                Okio.buffer(Okio.source(SimboxApp.getInstance().assets.open("dist/js/errorcode.json"))).readUtf8()
            )
        } else {
            JSONObject.parseObject(Okio.buffer(Okio.source(configPath)).readUtf8())
        }
    }

    fun getMessage(errorCode: String):String {
        // An unknown code makes getJSONObject return null, so the !! throws.
        var message = code!!.getJSONObject(errorCode)!!.getString("message")
        return message
    }

    fun getLevelMessage(errorCode: String, level: String): String {
        var message = code!!.getJSONObject(errorCode)!!.getString("message") + code!!.getJSONObject(
            errorCode
        )!!.getJSONObject(
            "level"
        ).getString(
            level
        )
        return message
    }
}
