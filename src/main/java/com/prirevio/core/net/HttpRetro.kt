/*
 * Holds the one HTTP client and the Retrofit API built on it, and runs requests through req.
 * base_url is read each time it is used, so the token interceptor and api follow the system
 * property when it changes. req turns each reply or error into a success call, an error message or
 * a logout.
 */
package com.prirevio.core.net

import android.util.Log
import android.view.View
import com.google.gson.Gson
import com.prirevio.core.MyApplication
import com.prirevio.core.bean.BaseBean
import com.prirevio.core.util.Preference
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File

/**
 * Retrofit client for API. Every response is a BaseBean envelope whose code 200 means success.
 */
object HttpRetro {

    /**
     * The REST server. It is a setting: the JVM system property "chat.base_url" points a run at
     * another server, and it defaults to this machine.
     */
    val base_url: String
        get() = System.getProperty("chat.base_url", "http://127.0.0.1:18080")

    /**
     * Falls back to the internal cache when external storage gives no directory.
     */
    val cacheDir: File
        get() = MyApplication.context.externalCacheDir ?: MyApplication.context.cacheDir

    /**
     * Shared by the Retrofit API and by HttpEngine's direct requests. The token of the logged-in
     * user travels as the "token" query parameter on every request to the REST server, unless the
     * call passes its own.
     */
    internal val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request()
            val token = Preference.token
            val url = request.url
            // All three must hold: a token is stored, the request goes to the same host as
            // base_url, and it carries no token yet. A request to another host, or an unparsable
            // base_url, goes out unchanged.
            if (token.isNotEmpty() && url.host == base_url.toHttpUrlOrNull()?.host && url.queryParameter("token") == null) {
                chain.proceed(request.newBuilder().url(url.newBuilder().addQueryParameter("token", token).build()).build())
            } else chain.proceed(request)
        }
        .build()

    /**
     * The API paired with the address it was built for. api reuses it only while base_url is the
     * same string, so any change, even a trailing slash, builds a new one.
     */
    private var built: Pair<String, API>? = null

    /**
     * Built for the current base_url, and built again only when the setting changes.
     */
    val api: API
        get() = base_url.let { url ->
            built?.takeIf { it.first == url }?.second ?: Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(API::class.java)
                .also { built = url to it }
        }

    /**
     * Until an action is set, 401 and 502 are treated like any other failure.
     */
    private var logoutAction: ((code: Int, message: String) -> Boolean)? = null

    /**
     * Codes 401 and 502 are handed to action; it returns true when the user was logged out.
     */
    fun setLogoutAction(action: (code: Int, message: String) -> Boolean) {
        logoutAction = action
    }

    /**
     * Runs the request on the io scheduler and the callbacks on the main thread. onStart runs
     * first, on the calling thread; view is disabled until the request ends. success gets the
     * bean when its code is 200, and a non-empty String it returns is shown as a toast. Codes 401
     * and 502 go to the logout action; other codes and network errors go to error with the
     * message, or to a toast of it when there is no error callback.
     */
    fun <T : BaseBean, R> req(
        api: Observable<T>,
        onStart: (() -> Unit)? = null,
        view: View? = null,
        error: ((String) -> Unit)? = null,
        success: (T) -> R
    ) {
        onStart?.invoke()
        view?.isEnabled = false
        // A 401 or 502 also goes to error or a toast when the logout action returns false or is
        // unset. For example, a 500 reply with message "x" calls error("x").
        val fail = { code: Int, message: String ->
            Log.d("HttpRetro", "code: $code, message: $message")
            if (!(code in arrayOf(401, 502) && logoutAction?.invoke(code, message) == true)) {
                if (error != null) error(message) else MyApplication.toast(message)
            }
        }
        // Both callbacks run on the main thread, and doFinally re-enables view after success or
        // error. Errors that are not HTTP statuses, such as timeouts or parse failures, are
        // reported with code -1.
        api.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { view?.isEnabled = true }
            .subscribe({ bean ->
                if (bean.code == 200) {
                    val result = success(bean)
                    // Returning Unit or an empty String shows nothing.
                    if (result is String && result.isNotEmpty()) MyApplication.toast(result)
                } else fail(bean.code, bean.message)
            }, { e ->
                if (e is HttpException) {
                    // An error status may still carry the envelope; its message is shown when it
                    // parses.
                    val message = try {
                        // Reading the error body consumes it. A body that is not the envelope, or
                        // is empty, gives null, and the HTTP reason phrase is used instead.
                        Gson().fromJson(e.response()?.errorBody()?.string(), BaseBean::class.java)?.message
                    } catch (x: Exception) {
                        null
                    }
                    fail(e.code(), if (message.isNullOrEmpty()) e.message() else message)
                } else fail(-1, e.message ?: e.toString())
            })
    }
}
