/*
 * Holds file helpers: it turns content URIs into files, sorts files into numeric types by
 * extension, downloads URLs into the app's external files directory and converts files and bitmaps
 * to and from Base64 text. The message download writes each stage into the message's JSON and
 * saves it through CommonSQL before passing the same stage to the callback, so stored state and
 * caller move together from "downloading" to a path or "failure". compressImg writes a fixed cache
 * file and reads it back through encodeBase64File. Several helpers catch their own exceptions and
 * return null, an empty string or false.
 */
package com.prirevio.core.util

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Base64
import android.util.Log

import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.MessageModel

import id.zelory.compressor.Compressor

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object FileUtils {
    /**
     * Shared by every caller of getFilePathFromContentUri on the pre-N branch, which assigns it
     * and closes it in its finally block, so overlapping calls use the same field.
     */
    var inputStream: InputStream? = null

    /**
     * Returns null when any step fails, because exceptions are caught on both branches.
     */
    fun getFilePathFromContentUri(
        context: Context?,
        selectedVideoUri: Uri?,
        contentResolver: ContentResolver
    ): File? {
        var filePath: String? = null
        var file: File? = null
        // From API 24 the path is read from the MediaStore DATA column, and a failed query or
        // missing row is silently swallowed. Older versions copy the stream through
        // DataUtils.createTemporalFileFrom, named after the URI's last segment including its
        // leading "/".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                val cursor: Cursor? =
                    contentResolver.query(selectedVideoUri!!, filePathColumn, null, null, null)
                cursor?.moveToFirst()
                val columnIndex = cursor!!.getColumnIndex(filePathColumn[0])
                filePath = cursor.getString(columnIndex)
                cursor.close()
                file = File(filePath)
            } catch (e: Exception) {

            }
        } else {
            try {
                inputStream = contentResolver.openInputStream(selectedVideoUri!!)
                file = DataUtils.createTemporalFileFrom(
                    context!!,
                    inputStream,
                    selectedVideoUri?.toString()
                        ?.substring(selectedVideoUri?.toString()!!.lastIndexOf("/"))
                )
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    inputStream?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return file
    }

    /**
     * Maps a file to a type code: -1 for a directory, 1 to 9 for the listed suffix groups, 0
     * otherwise.
     */
    fun getFileType(file: File): Int {
        val isD = file.isDirectory
        if (isD) {
            Log.d("TAG", "getFileType: the target is a directory")
            return -1
        }
        val path = file.name
        // A name with no dot has no suffix and gives 0. For "a.tar.gz" only ".gz" is compared.
        if (path!!.lastIndexOf(".") < 0) return 0
        val suffix = path.substring(path!!.lastIndexOf("."))
        // The comparison is case-sensitive, so "report.PDF" gives 0 while "report.pdf" gives 7.
        when (suffix) {
            ".doc", ".docx" -> return 1
            ".xls", ".xlsx" -> return 2
            ".ppt", ".pptx" -> return 3
            ".jpg", ".jpeg", ".pneg", ".png" -> return 4
            ".zip", ".rar", ".7z" -> return 5
            ".mp3", ".wav", ".mp4", ".rmvb", ".avi" -> return 6
            ".pdf" -> return 7
            ".html", ".js", ".txt", ".htm", ".java" -> return 8
            ".chm" -> return 9
        }
        return 0
    }

    /**
     * Parses the message content as JSON, which must hold "fileUrl" and "name", or the constructor
     * or getString throws before any file is touched.
     */
    fun downloadFile(item: MessageModel, mContext: BaseActivity, state: (String) -> Unit) {
        val obj = JSONObject(item.content)
        val fileUrl = obj.getString("fileUrl")
        // Wrapping in File keeps only the last path segment, so a name such as "dir/a.pdf" is
        // saved as "a.pdf".
        val name = File(obj.getString("name")).name
        name.let {
            var file = File(mContext.getExternalFilesDir(null), name)
            // If the target exists, a counter is inserted before the first dot until a free name
            // is found: "a.b.pdf" tries "a(1).b.pdf", then "a(2).b.pdf". A name without a dot
            // makes substring throw, and the catch deletes the existing file so it is overwritten.
            if (file.isFile) {
                var i = 1
                try {
                    while (file.exists()) {
                        val dirFile: File =
                            File(
                                mContext.getExternalFilesDir(null),
                                name.substring(
                                    0,
                                    name.indexOf(".")
                                ) + "(" + i + ")" + name.substring(name.indexOf("."))
                            )
                        file = dirFile
                        ++i
                    }
                } catch (e: Exception) {
                    if (file.exists() && file.isFile) {
                        file.delete()
                    }
                }

            } else {
                if (file.exists() && file.isFile) {
                    file.delete()
                }
            }

            // The empty file is created before the request starts, so it exists even if the
            // download later fails.
            file.createNewFile()
            val model = CommonSQL.getInstance(mContext).loadUser()!!
            // The local state key is tied to the logged-in user's chat_id, so each user keeps a
            // separate path in the same message JSON.
            val key = "localPath-" + model.chat_id
            // The same JSONObject is mutated in every stage and reserialized into item.content, so
            // later stages keep all earlier keys.
            item?.content = obj.put(key, "downloading").toString()
            CommonSQL.getInstance(mContext).updateMessage(item!!)
            state("downloading")
            val api = HttpRetro.api
            val call = api.download(fileUrl!!)
            // Runs asynchronously, so this method returns right after "downloading" has been
            // stored and reported.
            call.enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    item?.content = obj.put(key, "failure").toString()
                    CommonSQL.getInstance(mContext).updateMessage(item)
                    state("failure")
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // A non-2xx response or a null body is reported and stored as "failure".
                    if (response.isSuccessful && response.body() != null) {
                        val bufferSize = 4096
                        response.body()?.let {
                            val inputStream: InputStream = it.byteStream()
                            val buffer: ByteArray = ByteArray(bufferSize)
                            var bytesRead = -1
                            val outputStream: FileOutputStream = FileOutputStream(file)
                            // Copies the body in 4096-byte chunks until read returns -1, and
                            // writes exactly bytesRead bytes so the last partial chunk is not
                            // padded.
                            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                                outputStream.write(buffer, 0, bytesRead)
                            }
                            outputStream.flush()
                            closeIO(outputStream, it)
                            // Only after a full copy is the absolute path stored as the local
                            // state, while the callback gets file.path.
                            item?.content = obj.put(key, file.absolutePath).toString()
                            CommonSQL.getInstance(mContext).updateMessage(item)
                            state(file.path)
                        }
                    } else {
                        // Routes HTTP errors through onFailure so storage and callback get the
                        // same "failure" as network errors.
                        onFailure(call, IOException("HTTP ${response.code()}"))
                    }
                }
            })
        }

    }

    /**
     * Same download flow for a bare URL, without touching the database; the callback gets only
     * "failure" or the saved path.
     */
    fun downloadFile(item: String, mContext: Activity, state: (String) -> Unit) {
        var name: String
        try {
            name = item.substring(item.lastIndexOf("/") + 1)
        } catch (e: Exception) {
            name = System.currentTimeMillis().toString() + ".mp4"
        }

        var file = File(mContext.getExternalFilesDir(null), name)
        if (file.isFile) {
            var i = 1
            try {
                while (file.exists()) {
                    val dirFile: File = File(
                        mContext.getExternalFilesDir(null),
                        name.substring(0, name.indexOf(".")) + "(" + i + ")" + name.substring(
                            name.indexOf(".")
                        )
                    )
                    file = dirFile
                    ++i
                }
            } catch (e: Exception) {
                if (file.exists() && file.isFile) {
                    file.delete()
                }
            }
        } else {
            if (file.exists() && file.isFile) {
                file.delete()
            }
        }
        file.createNewFile()
        val api = HttpRetro.api
        val call = api.download(item!!)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                state("failure")
            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                // A non-2xx response or a null body is reported as "failure".
                if (response.isSuccessful && response.body() != null) {
                    val bufferSize = 4096
                    response.body()?.let {
                        val inputStream: InputStream = it.byteStream()
                        val buffer: ByteArray = ByteArray(bufferSize)
                        var bytesRead = -1
                        val outputStream: FileOutputStream = FileOutputStream(file)
                        while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                            outputStream.write(buffer, 0, bytesRead)
                        }
                        outputStream.flush()
                        closeIO(outputStream, it)
                        state(file.path)
                    }
                } else {
                    onFailure(call, IOException("HTTP ${response.code()}"))
                }
            }
        })
    }

    /**
     * Reads the whole file into one array sized by its length and returns single-line Base64, or
     * "" on any exception.
     */
    fun encodeBase64File(file: File): String {
        try {
            val fis = FileInputStream(file)
            val buffer = ByteArray(file.length().toInt())
            fis.read(buffer)
            fis.close()
            // Base64.DEFAULT inserts line breaks, and these replaces strip them along with spaces
            // so the text stays on one line.
            return Base64.encodeToString(buffer, Base64.DEFAULT).replace("\r", "").replace("\n", "")
                .replace(" ", "")
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * Decodes with the DEFAULT flags and overwrites the file; bad input or write errors are
     * ignored, leaving the file unchanged or partly written.
     */
    fun decoderBase64File(base64Code: String, file: File) {
        try {
            val buffer = Base64.decode(base64Code, Base64.DEFAULT)
            val out = FileOutputStream(file)
            out.write(buffer)
            out.close()
        } catch (e: Exception) {
        }
    }

    /**
     * Scales the image to at most 240×240 as JPEG at quality 60, re-encodes it at quality 50 and
     * returns that as single-line Base64.
     */
    fun compressImg(file: File, mContext: Context): String {
        val compressedBitmap = Compressor(mContext)
            .setMaxWidth(240)
            .setMaxHeight(240)
            .setQuality(60)
            .setCompressFormat(Bitmap.CompressFormat.JPEG)
            .setDestinationDirectoryPath(mContext.cacheDir.absolutePath)
            .compressToBitmap(file)

        val baos = ByteArrayOutputStream()
        compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos)

        // Every call reuses cache/temp.jpg, deleting and recreating it, so two calls at once
        // overwrite each other's data.
        val savePath = File(mContext.cacheDir, "temp.jpg")
        try {
            if (savePath.exists()) {
                savePath.delete()
            }
            savePath.createNewFile()
            val outStream = FileOutputStream(savePath)
            val isBm: InputStream = ByteArrayInputStream(baos.toByteArray());
            // Copies the in-memory JPEG into the file in 100 KB chunks; a write failure is only
            // logged, and the partial file is still encoded.
            val buffer = ByteArray(100 * 1024)
            var len: Int = 0;
            while (isBm.read(buffer).also { len = it } != -1) {
                outStream.write(buffer, 0, len)
            }
            outStream.close()

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return encodeBase64File(savePath)
    }

    /**
     * Returns false for a null file or content or an IOException while writing, and true once the
     * content is written.
     */
    fun writeFileFromString(
        file: File?,
        content: String?,
        append: Boolean
    ): Boolean {
        if (file == null || content == null) return false
        // Unless appending, the file is deleted and recreated before opening.
        if (!append && file.exists()) {
            file.delete()
        }
        // Outside the try, so an IOException from createNewFile reaches the caller instead of
        // returning false.
        file.createNewFile()
        var fw: FileWriter? = null
        try {
            fw = FileWriter(file, append)
            fw.write(content)
            return true
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        } finally {
            closeIO(fw)
        }
    }

    /**
     * Closes the given streams in order and skips nulls; the first IOException ends the loop and
     * is only logged.
     */
    fun closeIO(vararg closeables: Closeable?) {
        try {
            for (closeable in closeables) {
                closeable?.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns null for a null bitmap or an IOException; otherwise the JPEG bytes at quality 50 as
     * Base64.
     */
    fun bitmapToBase64(bitmap: Bitmap?): String? {
        var result: String? = null
        var baos: ByteArrayOutputStream? = null
        try {
            if (bitmap != null) {
                baos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos)
                baos.flush()
                baos.close()
                val bitmapBytes: ByteArray = baos.toByteArray()
                // Unlike encodeBase64File, line breaks from Base64.DEFAULT are kept here.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                if (baos != null) {
                    baos.flush()
                    baos.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return result
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed text, while bytes that are not a
     * known image make decodeByteArray return null.
     */
    fun base64ToBitmap(base64Data: String): Bitmap? {
        val bytes: ByteArray = Base64.decode(base64Data, Base64.DEFAULT)
        val bitmap: Bitmap? = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        return bitmap
    }
}
