/*
 * Small stateless helpers used across the app. They find the index letter of a name, including the
 * pinyin initial of a Chinese first character, and read JSON fields without throwing. They turn a
 * picked Uri into a File, copying content into the cache folder when needed. They also format
 * bytes as hex and read one parameter from a query-style string. The parseUri and
 * createTemporalFileFrom pair is the only chained path: parseUri finds the display name and then
 * hands the opened stream to createTemporalFileFrom.
 */
package com.prirevio.core.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import com.prirevio.core.net.HttpRetro
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.InputStream

object DataUtils {

    /**
     * The index letter of a name: its first letter in upper case, the pinyin initial for a Chinese
     * character, and "~" (sorted after Z, shown as "#") for anything else or an empty name.
     */
    fun firstChat(s: String?): String {
        // A null, blank or whitespace-only name stops here with "~".
        val c = s?.trim()?.firstOrNull() ?: return "~"
        // Only a character in the Chinese regex range is transliterated, and only on API 29 and
        // up, where android.icu.text.Transliterator exists; below that the character stays as it
        // is, fails the A–Z test and yields "~".
        val latin = if (c.toString().matches(Regex("[\\u4e00-\\u9fa5]")) && Build.VERSION.SDK_INT >= 29) {
            try {
                android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(c.toString())
            } catch (e: Exception) {
                ""
            }
        } else c.toString()
        val first = latin.firstOrNull()?.uppercaseChar() ?: return "~"
        // Digits and non-Latin letters fall through to "~"; for example "9lives" gives "~" while
        // "bob" gives "B".
        return if (first in 'A'..'Z') first.toString() else "~"
    }

    /**
     * The object under key in the JSON text, or null when the text is not JSON or has none.
     */
    fun getJSONObject(json: String?, key: String): JSONObject? {
        return try {
            // `json ?: return null` leaves the function with null for null text; optJSONObject
            // also gives null when the key is missing or its value is not an object.
            JSONObject(json ?: return null).optJSONObject(key)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Same as getJSONObject, but for an array value: null for null text, text that is not JSON, a
     * missing key or a value that is not an array.
     */
    fun getJSONArray(json: String?, key: String): JSONArray? {
        return try {
            JSONObject(json ?: return null).optJSONArray(key)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A file for a picked uri: the file itself for file://, otherwise a copy in the cache folder
     * under the document's display name.
     */
    fun parseUri(uri: Uri, ctx: Context): File? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path?.let { File(it) }
        var name: String? = null
        // query may return no cursor, or a cursor with no rows; name then stays null and the uri's
        // last path segment is used instead.
        ctx.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) name = it.getString(0)
        }
        return try {
            // use closes the stream after copying; a null stream makes createTemporalFileFrom
            // return null.
            ctx.contentResolver.openInputStream(uri).use { createTemporalFileFrom(ctx, it, name ?: uri.lastPathSegment) }
        } catch (e: Exception) {
            // Any failure to open or copy the content gives null instead of throwing.
            e.printStackTrace()
            null
        }
    }

    fun bytes2hex(b: ByteArray): String {
        val sb = StringBuilder()
        // For a Byte argument, %x prints the unsigned value in two digits, so -1 becomes "ff" and
        // 10 becomes "0a".
        for (x in b) sb.append(String.format("%02x", x))
        return sb.toString()
    }

    /**
     * Copies input into the cache folder under name; null when there is no input.
     */
    fun createTemporalFileFrom(ctx: Context, input: InputStream?, name: String?): File? {
        input ?: return null
        // File(name).name keeps only the last path part, so "a/b.jpg" is written as "b.jpg" inside
        // the cache folder. A second copy under the same name replaces the first, and a null name
        // is replaced by the current time in milliseconds.
        val file = File(HttpRetro.cacheDir, File(name ?: System.currentTimeMillis().toString()).name)
        file.outputStream().use { input.copyTo(it) }
        return file
    }

    /**
     * The value of key in a query-style text such as "…?type=join_group&chat_group_id=3".
     */
    fun getParam(text: String, key: String): String? {
        // With no "?" the whole text is taken as the query, so "type=x" works as well.
        val query = text.substringAfter("?")
        for (pair in query.split("&")) {
            // limit = 2 keeps any further "=" in the value, so "k=a=b" gives "a=b".
            val kv = pair.split("=", limit = 2)
            // The first pair with the key wins, and its value is percent-decoded; for example
            // "x?type=join_group&chat_group_id=3" with key "chat_group_id" gives "3".
            if (kv.size == 2 && kv[0] == key) return Uri.decode(kv[1])
        }
        return null
    }
}
