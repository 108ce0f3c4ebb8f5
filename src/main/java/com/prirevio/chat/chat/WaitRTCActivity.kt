/*
 * Reuses SingleRTCActivity's refresh with its own layout. initData hands a stored call message to
 * SingleChatService when no call is active. doBusiness starts the ring while the stage is 2,
 * ringing in. The screen finishes on stop and stops the ring on destroy once the call has left
 * stage 2.
 */
package com.prirevio.chat.chat

import android.os.Bundle
import com.prirevio.chat.R
import com.prirevio.chat.chat.rtc.RtcCallType
import com.prirevio.chat.chat.rtc.SingleChatService
import com.prirevio.chat.chat.rtc.currentStatus
import com.prirevio.chat.chat.rtc.ringPlay
import com.prirevio.core.sql.CommonSQL

/**
 * The ringing screen of an incoming call (extra "message" is the id of the call's RTCMsg). Once
 * the call connects, SingleChatService opens SingleRTCActivity and this screen goes.
 */
class WaitRTCActivity : SingleRTCActivity() {

    override fun bindLayout(): Int {
        return R.layout.activity_wait_rtc
    }

    /**
     * Opened straight from a received call while no call is in hand: the service takes the
     * message and opens this screen again, so this one closes in refresh.
     */
    override fun initData(bundle: Bundle?) {
        if (currentStatus == RtcCallType.NO_CALL) {
            // A missing extra reads as message 0, and a message that loadMessage does not return
            // skips the receiver call.
            CommonSQL.getInstance(this).loadMessage(bundle?.getLong("message") ?: 0L)?.let {
                SingleChatService.receiver(this, it)
            }
        }
    }

    override fun doBusiness() {
        // refresh runs here first and may already finish the screen when no call is active.
        super.doBusiness()
        if (currentStatus.ss == 2) ringPlay(true, this)
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen ends it unless the call is still ringing, so a ringing call keeps its
        // screen.
        if (currentStatus.ss != 2) finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // a screen closed while the call still rings leaves the ring on
        if (currentStatus.ss != 2) ringPlay(false, this)
    }
}
