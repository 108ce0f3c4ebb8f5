/*
 * Callback that receives the original URL of the image now shown in preview.
 */
package com.prirevio.core.glide

interface OnPicturePreviewListener{
        fun currentPosition(url:String)
}
