/*
 * Holds one image-loading entry point taking a context, optional URL and ImageView.
 */
package com.prirevio.core.util

import android.content.Context
import android.widget.ImageView

object GlideUtil {
    fun loadImage(context: Context, imageUrl: String?, iv: ImageView) {
    }
}
