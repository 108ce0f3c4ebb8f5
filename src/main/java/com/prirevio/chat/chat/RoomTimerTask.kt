/*
 * A timer tick that advances the room's elapsed seconds and shows them as MM:SS.
 */
package com.prirevio.chat.chat

import android.widget.TextView
import com.prirevio.chat.R
import java.util.TimerTask

class RoomTimerTask(private val activity: RoomActivity) : TimerTask() {

    override fun run() {
        // If handler is null, the tick is dropped and time does not advance.
        activity.handler?.post {
            activity.time += 1
            val timeAC: TextView = activity.findViewById(R.id.timeAC)
            // For example, 125 gives "02:05". Minutes are not capped, so 3600 gives "60:00".
            timeAC.text = String.format("%1$02d:%2$02d", activity.time / 60, activity.time % 60)
        }
    }

}
