/*
 * Toggles the local camera on the room screen. The close-camera button's tag, "off" or "on", holds
 * the state, and each click flips it, restyles the button, and shows or hides the switch-camera
 * button. It also finds the activity's own member entry and swaps that member's avatar and video
 * views. The local video stream on the activity's RTC engine is muted or unmuted only when that
 * entry is found.
 */
package com.prirevio.chat.chat

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import com.prirevio.chat.R
import com.prirevio.core.bean.RoomMemberBean

class CloseCameraClickListener(private val activity: RoomActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        val closeCameraButton: Button = activity.findViewById(R.id.btn_close_camera)
        // A tag of "off" turns the camera on. Any other tag, including null on the first click,
        // goes to the else branch and turns it off.
        if (closeCameraButton.tag == "off") {
            closeCameraButton.tag = "on"
            closeCameraButton.setBackgroundResource(R.drawable.ic_button_groupchat_camera_on)
            closeCameraButton.text = "关闭摄像头"
            closeCameraButton.setTextColor(Color.parseColor("#2D2D2D"))

            val switchCameraButton: Button = activity.findViewById(R.id.btn_switch_camera)
            switchCameraButton.visibility = View.VISIBLE
            // This runs on every turn-on. setOnClickListener replaces the earlier listener, so
            // repeated toggles never stack handlers.
            activity.findViewById<Button>(R.id.btn_switch_camera).setOnClickListener {
                val switchCameraButton: Button = activity.findViewById(R.id.btn_switch_camera)
                // The switch button's own tag only tracks which icon to show. switchCamera is
                // called on every click whatever the tag is.
                if (switchCameraButton.tag == "off") {
                    activity.findViewById<Button>(R.id.btn_switch_camera).setBackgroundResource(R.drawable.camera_on)
                    switchCameraButton.tag = "on"
                } else {
                    activity.findViewById<Button>(R.id.btn_switch_camera).setBackgroundResource(R.drawable.camera_off)
                    switchCameraButton.tag = "off"
                }
                activity.mRtcEngine?.switchCamera()
            }

            var value: RoomMemberBean?
            val iterator: Iterator<RoomMemberBean> = activity.data.iterator()
            // This is a linear search for the first member whose id equals self's chat_id. It
            // leaves value null when the list is empty or nothing matches.
            do {
                if (!iterator.hasNext()) {
                    value = null
                    break
                }
                value = iterator.next()
            } while (value?.id != activity.self?.chat_id)
            // With no match, the engine and the views stay untouched, even though the button is
            // already restyled.
            value?.let {
                activity.mRtcEngine!!.muteLocalVideoStream(false)
                it.view?.findViewById<ImageView>(R.id.ivAvatar)?.visibility = View.GONE
                it.view?.findViewById<FrameLayout>(R.id.fl_wait)?.visibility = View.GONE
                // With the camera on, the video container is shown and the avatar and waiting
                // overlay are hidden.
                it.view?.findViewById<FrameLayout>(R.id.remoteView)?.visibility = View.VISIBLE
            }
        } else {
            closeCameraButton.tag = "off"
            closeCameraButton.setBackgroundResource(R.drawable.ic_button_groupchat_camera_off)
            closeCameraButton.text = "打开摄像头"
            closeCameraButton.setTextColor(Color.parseColor("#99FFFFFF"))

            val switchCameraButton: Button = activity.findViewById(R.id.btn_switch_camera)
            switchCameraButton.visibility = View.GONE
            var value: RoomMemberBean?
            val iterator: Iterator<RoomMemberBean> = activity.data.iterator()
            do {
                if (!iterator.hasNext()) {
                    value = null
                    break
                }
                value = iterator.next()
            } while (value?.id != activity.self?.chat_id)
            value?.let {
                // Muting stops local video, so the avatar replaces the video view. The waiting
                // overlay is hidden in both branches.
                activity.mRtcEngine!!.muteLocalVideoStream(true)
                it.view?.findViewById<ImageView>(R.id.ivAvatar)?.visibility = View.VISIBLE
                it.view?.findViewById<FrameLayout>(R.id.fl_wait)?.visibility = View.GONE
                it.view?.findViewById<FrameLayout>(R.id.remoteView)?.visibility = View.GONE
            }
        }
    }

}
