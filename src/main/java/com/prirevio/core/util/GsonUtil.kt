/*
 * Reads a text asset from the app's assets into one string, for JSON stored among the app's
 * assets.
 */
package com.prirevio.core.util

import android.content.Context

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object GsonUtil {
    /**
     * Lines are joined with no separator, so line breaks are dropped; an IOException is logged and
     * the text read so far is returned.
     */
    fun getJson(context: Context, fileName: String?): String {
        val jsonBuilder = StringBuilder()
        try {
            // A null fileName throws here, and that exception is not caught.
            val inputStream = context.assets.open(fileName!!)
            val reader = BufferedReader(InputStreamReader(inputStream))
            while (true) {
                val line = reader.readLine() ?: break
                jsonBuilder.append(line)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return jsonBuilder.toString()
    }
}
