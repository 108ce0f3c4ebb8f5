/*
 * Keeps package-wide call state and one shared ringtone. ringPlay(true) creates the default
 * ringtone when needed and loops it; ringPlay(false) stops it and drops it.
 */
package com.prirevio.chat.chat.rtc

import android.app.Activity
import android.media.Ringtone
import android.media.RingtoneManager

const val TAG = "SingleChatService"

var currentStatus = RtcCallType.NO_CALL

private var ringtone: Ringtone? = null
/**
 * Starting returns early if the ringtone is already playing. Stopping acts only while it plays, so
 * a ringtone that exists but is silent is kept.
 */
fun ringPlay(start: Boolean, activity: Activity) {
    if (start) {
        if (ringtone?.isPlaying == true) {
            return
        }
        if (ringtone == null) {
            ringtone = RingtoneManager.getRingtone(
                activity,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            )
        }
        ringtone?.isLooping = true
        ringtone?.volume = (0.5f)
        ringtone?.play()


    } else if (ringtone?.isPlaying == true) {
        ringtone?.stop()
        ringtone = null
    }
}
