/*
 * A callback that does nothing when it is invoked.
 */
package com.prirevio.chat.chat.rtc

object HandlerSendDone : () -> Unit {

    override fun invoke() {

    }
}
