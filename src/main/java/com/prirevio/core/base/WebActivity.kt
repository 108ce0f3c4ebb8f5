/*
 * Shows web content in a WebView screen with a back button and a loading label. The companion
 * helpers start the screen with an Intent extra. doBusiness sets up the WebView with JavaScript,
 * DOM storage, cache-first loading and zoom. It then loads either the HTML passed in the "str"
 * extra or agentStr. The WebViewClient keeps link navigation inside the same view and shows the
 * loading label around each page load.
 */
package com.prirevio.core.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.prirevio.core.R
import com.prirevio.core.net.HttpRetro

class WebActivity : BaseActivity() {

    override fun bindLayout(): Int = R.layout.activity_web

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
    }

    override fun initData(bundle: Bundle?) {

    }

    companion object {
        /**
         * Builds a help-page URL under HttpRetro.base_url: type "faq" gives base_url +
         * "/index/help/faq".
         */
        fun goWeb(mContext: Context, type: String) {
            val intent = Intent(mContext, WebActivity::class.java)
            intent.putExtra("activity_intent_single_data",
                HttpRetro.base_url + "/index/help/$type")
            ActivityCompat.startActivity(mContext, intent, null)
        }

        /**
         * The string is passed as HTML markup, not as a URL.
         */
        fun goStr(mContext: Context, str: String) {
            val intent = Intent(mContext, WebActivity::class.java)
            intent.putExtra("str",
                str)
            ActivityCompat.startActivity(mContext, intent, null)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun doBusiness() {

        findViewById<WebView>(R.id.wv).apply {
            webViewClient = object : WebViewClient() {
                // Cancelling stops loading any page whose certificate fails validation, instead of
                // proceeding.
                override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                    handler.cancel()
                }

                // Loads the url in this same WebView and returns true, so each clicked link stays
                // in this screen rather than going to another app.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    this@WebActivity.findViewById<WebView>(R.id.wv).loadUrl(url)
                    return true
                }

                // The label is shown on page start and hidden on finish, so it tracks the current
                // load.
                override fun onPageFinished(view: WebView, url: String?) {
                    super.onPageFinished(view, url)
                    this@WebActivity.findViewById<TextView>(R.id.load).visibility = View.GONE
                }

                override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    this@WebActivity.findViewById<TextView>(R.id.load).visibility = View.VISIBLE
                }
            }
            settings.run {
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                settings.setAppCacheEnabled(true)
            }
            // Cached resources are used when present, even if expired, and the network is tried
            // only when nothing is cached.
            settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK//设置缓存模式
            settings.setSupportZoom(true) // 支持缩放
            settings.useWideViewPort = true//将图片调整到适合webview的大小
            settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING

            settings.setDisplayZoomControls(true)

            settings.defaultFontSize = 12

            settings.domStorageEnabled = true


            // Together with the wide viewport, pages are first shown zoomed out to fit the screen
            // width.
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            settings.builtInZoomControls = true

        }

        // Without a "str" extra, agentStr is loaded; otherwise the extra is shown as HTML in
        // UTF-8.
        val str = intent.getStringExtra("str")
        if (str.isNullOrEmpty())
            findViewById<WebView>(R.id.wv).loadUrl(agentStr)
        else
            findViewById<WebView>(R.id.wv).loadDataWithBaseURL(null, str, "text/html", "utf-8", null)
    }


}
