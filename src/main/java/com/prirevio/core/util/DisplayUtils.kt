/*
 * Holds the Application that init receives and reads display metrics and the status bar size from
 * its resources.
 */
package com.prirevio.core.util

import android.annotation.SuppressLint
import android.app.Application

/**
 * Screen sizes and dp conversion; init must run first, until then the nullable values are null.
 */
@SuppressLint("StaticFieldLeak")
object DisplayUtils {

    private var app: Application? = null

    fun init(app: Application) {
        this.app = app
    }

    fun dip2px(dp: Float): Int? {
        // Adding 0.5 before truncating rounds to the nearest pixel; for example 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return app?.resources?.displayMetrics?.density?.let { (dp * it + 0.5f).toInt() }
    }

    val screenWidth: Int?
        get() = app?.resources?.displayMetrics?.widthPixels

    val statusBarHeight: Int
        get() {
            val res = app?.resources ?: return 0
            // The id comes from the system "android" package; 0 is returned when it is missing or
            // init has not run.
            val id = res.getIdentifier("status_bar_height", "dimen", "android")
            return if (id > 0) res.getDimensionPixelSize(id) else 0
        }
}
