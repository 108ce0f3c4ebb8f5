/*
 * Receives the images picked through PictureUtils and turns them into image messages sent through
 * the activity's adapter. Both paths first post a START_LOADING message with arg1 5 to the
 * activity handler, and only if that handler exists. The list path then schedules one
 * ListSelectRunnable per image on the same handler. The single path sends at once with createJSON
 * as the base payload.
 */
package com.prirevio.chat.chat

import android.os.Message
import android.util.Log
import com.prirevio.core.sql.MessageType
import com.prirevio.core.util.PictureUtils
import com.prirevio.core.base.BaseActivity

/**
 * Picks images for the chat and sends each one as an image message through the activity's adapter.
 */
class InitDataListener(val activity: BaseChatActivity): PictureUtils.PictureSelectListener {
    override fun throwError(e: Exception) {
        super.throwError(e)
    }

    override fun onListSelect(imagePath: List<String>) {
        super.onListSelect(imagePath)
        // A null or empty selection sends nothing and posts no handler message.
        if (imagePath.isNullOrEmpty()) return
        Log.d("PictureUtils", "imagePath =$imagePath")
        activity.handler?.let {
            val msg = Message()
            msg.what = BaseActivity.START_LOADING
            msg.arg1 = 5
            it.sendMessage(msg)
        }

        // Sends are staggered one second apart by list position, so the first image goes at once
        // and the third after 2000 ms.
        for (index in imagePath.indices){
            // Each runnable gets its own index and the whole list, so the image at that index is
            // sent. With a null handler, nothing is scheduled.
            activity.handler?.postDelayed(ListSelectRunnable(index, this, imagePath), 1000*index.toLong())
        }
    }

    /**
     * Single-image path. It sends at once with no delay, unlike the list path.
     */
    override fun onPictureSelect(imagePath: String?) {
        if (imagePath.isNullOrEmpty()) return
        Log.d("PictureUtils", "imagePath =$imagePath")
        activity.handler?.let {
            val msg = Message()
            msg.what = BaseActivity.START_LOADING
            msg.arg1 = 5
            it.sendMessage(msg)
        }
        // content holds the local path, imageUri is the literal "none" and isFull is true;
        // PictureSelectHandler receives the send result.
        activity.mAdapter.sendMessage(
            MessageType.ImgMsg,
            activity.createJSON()
                .put("content", imagePath)
                .put("imageUri", "none")
                .put("isFull", true),
            handle = PictureSelectHandler(this)
        )
    }
}
