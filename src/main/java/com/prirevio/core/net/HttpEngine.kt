/*
 * Wraps the app's server calls. Most methods, createDir included, go through HttpRetro.req, so
 * their callbacks run on the main thread and only on code 200. uploadDisk and downloadDisk call
 * the clients directly instead. They report through a map whose "code" is 200 on success or -1 on
 * a network error, with progress from ProgressBody or the download loop.
 */
package com.prirevio.core.net

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.prirevio.core.MyApplication
import com.prirevio.core.bean.DiskModel
import com.prirevio.core.bean.UploadBean
import com.prirevio.core.sql.CommonSQL
import io.reactivex.Observable
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.BufferedSink
import okio.buffer
import okio.source
import java.io.File
import java.io.IOException

/**
 * Requests built on API and HttpRetro: profile and friend field updates, uploads, SMS codes and
 * the cloud disk.
 */
object HttpEngine {

    /**
     * Called repeatedly with done false as chunks move, then once with done true and 0 remaining.
     * remainingBytes is totalBytes minus the bytes moved so far.
     */
    interface ProgressListener {
        fun onProgress(done: Boolean, totalBytes: Long, remainingBytes: Long)
    }

    /**
     * Sets one profile field on the server, then in the stored user; backOk gets the new value.
     */
    fun update(ctx: Context?, key: String, value: String, backOk: (String) -> Unit) {
        HttpRetro.req(HttpRetro.api.update(key, value)) {
            // Runs only after the server accepts. A null ctx falls back to the application
            // context.
            val sql = CommonSQL.getInstance(ctx ?: MyApplication.context)
            sql.updateParam(key, value)
            // The user is reloaded after the field is written, so the in-memory copy matches
            // storage.
            MyApplication.self = sql.loadUser()
            backOk(value)
        }
    }

    /**
     * Sets one field of a friend. The other fields are sent with their stored values, so only key
     * changes; the stored friend is updated once the server accepts it. view is disabled meanwhile.
     */
    fun updateFriend(ctx: Context, friendId: Int, key: String, value: String, view: View?, ok: () -> Unit) {
        val sql = CommonSQL.getInstance(ctx)
        val friend = sql.loadFriend(friendId)
        // With no stored friend, every field is sent as an empty string.
        val fields = mutableMapOf(
            "remark" to (friend?.remark ?: ""),
            "is_collect" to (friend?.is_collect?.toString() ?: ""),
            "alias" to (friend?.alias ?: ""),
            "is_back" to (friend?.is_back?.toString() ?: ""),
            "display_phone" to (friend?.display_phone ?: ""),
            "message_retention" to (friend?.message_retention?.toString() ?: ""),
            "message_disturb" to (friend?.message_disturb?.toString() ?: "")
        )
        // Overrides just the one field. The seven keys are always present, so each !! lookup below
        // finds a value.
        fields[key] = value
        HttpRetro.req(
            HttpRetro.api.updateFriend(
                friendId.toString(), fields["remark"]!!, fields["is_collect"]!!, fields["alias"]!!,
                fields["is_back"]!!, fields["display_phone"]!!, fields["message_retention"]!!,
                fields["message_disturb"]!!
            ), view = view
        ) {
            // The local copy changes only after the server accepts.
            sql.updateFriend(friendId, key, value)
            ok()
        }
    }

    /**
     * Uploads a file and hands back its address: type "1" (avatars, emoji) asks for the stored
     * path (src), any other type for the full url.
     */
    fun uploadNew(file: File, onFail: () -> Unit, type: String = "0", successBlock: (String) -> Unit) {
        // The part is named "file" and sent as raw bytes.
        val part = MultipartBody.Part.createFormData(
            "file", file.name, file.asRequestBody("application/octet-stream".toMediaTypeOrNull())
        )
        // A network error or a non-200 code calls onFail through error instead of a toast, unless
        // the logout action takes a 401 or 502.
        HttpRetro.req(HttpRetro.api.upload(part), error = { onFail() }) {
            // Each type falls back to the other field. For type "1", a reply with only url still
            // gives url; for any other type, a reply with only src gives src.
            val url = if (type == "1") it.data?.src ?: it.data?.url else it.data?.url ?: it.data?.src
            // A successful reply with neither address still counts as a failure.
            if (url.isNullOrEmpty()) onFail() else successBlock(url)
        }
    }

    /**
     * Sends an SMS code for event and then counts 60 seconds down on tvCode, which stays disabled
     * meanwhile. A failure is shown in tvTip, or as a toast when there is none.
     */
    fun send(ctx: Context?, mobile: String, event: String, tvCode: TextView, tvTip: TextView?, area: String = "") {
        // tvCode is passed as view, so it is disabled during the request and re-enabled when the
        // request ends, before the countdown takes over.
        HttpRetro.req(HttpRetro.api.send(mobile, event, area), view = tvCode, error = {
            if (tvTip != null) {
                tvTip.visibility = View.VISIBLE
                tvTip.text = it
            } else MyApplication.toast(it)
        }) {
            tvTip?.visibility = View.GONE
            // Runs 60000 ms in 1000 ms steps. CountDownTimer calls onTick as soon as it starts, so
            // the button greys out immediately.
            object : CountDownTimer(1000 * 60, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    tvCode.setTextColor(Color.parseColor("#D8D8D8"))
                    tvCode.isEnabled = false
                    // Shows whole seconds left, truncated: with 59400 ms left it shows 59s.
                    tvCode.text = "重新发送 ${millisUntilFinished / 1000}s"
                }

                override fun onFinish() {
                    tvCode.setTextColor(Color.parseColor("#ff9600"))
                    tvCode.isEnabled = true
                    tvCode.text = "重新发送"
                }
            }.start()
        }
    }

    /**
     * Creates a disk directory from the form fields in params; cb gets the created directory.
     */
    fun createDir(params: Map<String, Any?>, cb: (DiskModel) -> Unit) {
        // Null values are left out of the form; the rest are sent as their toString.
        val form = FormBody.Builder().apply {
            params.forEach { (k, v) -> if (v != null) add(k, v.toString()) }
        }.build()
        // Built on the shared client, so the token interceptor still adds the token.
        val request = Request.Builder().url(HttpRetro.base_url + "/api/Fastdfs/create_dir").post(form).build()
        // execute blocks, but req subscribes on the io scheduler, so it runs off the main thread.
        // An empty body makes Gson return null, which becomes an IOException and is reported like
        // a network error, with code -1.
        HttpRetro.req(Observable.fromCallable {
            HttpRetro.client.newCall(request).execute().use {
                Gson().fromJson(it.body?.string(), DiskModel::class.java) ?: throw IOException("empty response ${it.code}")
            }
        }) {
            cb(it)
        }
    }

    /**
     * Uploads one file into the disk directory dirId. done gets "code" (200 on success) and, on
     * success, "file", the stored DiskData; it runs on the HTTP thread.
     */
    fun uploadDisk(file: File, dirId: String, l: ProgressListener, done: (Map<String, Any?>) -> Unit) {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("dir_id", dirId)
            .addFormDataPart("file", file.name, ProgressBody(file, l))
            .build()
        val request = Request.Builder().url(HttpRetro.base_url + "/api/Fastdfs/upload").post(body).build()
        // enqueue returns at once. ProgressBody's progress calls happen while OkHttp writes the
        // body, before either callback.
        HttpRetro.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                done(mapOf("code" to -1, "message" to (e.message ?: e.toString())))
            }

            override fun onResponse(call: Call, response: Response) {
                // A body that fails to parse, or is empty, gives a null bean and falls through to
                // the HTTP status below.
                val bean = try {
                    response.use { Gson().fromJson(it.body?.string(), UploadBean::class.java) }
                } catch (e: Exception) {
                    null
                }
                if (bean != null && bean.status == 200) {
                    done(mapOf("code" to 200, "message" to bean.message, "file" to bean.data.file_result))
                } else {
                    // Otherwise the envelope's status and message are passed on. With no envelope,
                    // such as a 502 page that is not JSON, the HTTP code and reason are passed
                    // instead.
                    done(mapOf("code" to (bean?.status ?: response.code), "message" to (bean?.message ?: response.message)))
                }
            }
        })
    }

    /**
     * Downloads a shared disk file into out. done gets "code", the HTTP status (200 on success);
     * it runs on the HTTP thread.
     */
    fun downloadDisk(url: String, takeCode: String, password: String, out: File, l: ProgressListener, done: (Map<String, Any?>) -> Unit) {
        HttpRetro.api.download2(url, takeCode, password).enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onFailure(call: retrofit2.Call<ResponseBody>, t: Throwable) {
                done(mapOf("code" to -1, "message" to (t.message ?: t.toString())))
            }

            override fun onResponse(call: retrofit2.Call<ResponseBody>, response: retrofit2.Response<ResponseBody>) {
                val body = response.body()
                // A non-2xx status or a missing body ends here with the HTTP code, before out is
                // opened.
                if (!response.isSuccessful || body == null) {
                    done(mapOf("code" to response.code(), "message" to response.message()))
                    return
                }
                try {
                    val total = body.contentLength()
                    var read = 0L
                    // out is written from the start, and both streams close even when the copy
                    // throws.
                    body.byteStream().use { input ->
                        out.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            // Copies in 8 KB chunks and reports after each. For 20000 bytes read
                            // in full chunks, the remaining values are 11808, 3616 and 0, then the
                            // final done call.
                            while (true) {
                                val n = input.read(buffer)
                                if (n == -1) break
                                output.write(buffer, 0, n)
                                read += n
                                l.onProgress(false, total, total - read)
                            }
                        }
                    }
                    l.onProgress(true, total, 0)
                    done(mapOf("code" to 200))
                } catch (e: IOException) {
                    // A failed read or write reports -1 with the exception's message.
                    done(mapOf("code" to -1, "message" to (e.message ?: e.toString())))
                }
            }
        })
    }

    /**
     * A file body that reports the bytes still to send as it is written.
     */
    private class ProgressBody(private val file: File, private val l: ProgressListener) : RequestBody() {
        override fun contentType(): MediaType? = "application/octet-stream".toMediaTypeOrNull()

        /**
         * Giving the file's length lets the multipart body send a Content-Length. It is also the
         * total used for progress.
         */
        override fun contentLength(): Long = file.length()

        override fun writeTo(sink: BufferedSink) {
            val total = contentLength()
            var sent = 0L
            file.source().buffer().use { source ->
                while (true) {
                    // Reads up to 8 KB from the file straight into the sink's buffer and flushes
                    // it. Progress therefore follows bytes handed on toward the network, not just
                    // bytes read.
                    val n = source.read(sink.buffer, 8192)
                    if (n == -1L) break
                    sent += n
                    sink.flush()
                    l.onProgress(false, total, total - sent)
                }
            }
            // Reported after the source closes, once the whole file has been written.
            l.onProgress(true, total, 0)
        }
    }
}
