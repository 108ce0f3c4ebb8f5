/*
 * A property reference bound to one SingleChatService instance. get and set read and write that
 * instance's timer, while name, owner and signature describe the timer property to Kotlin
 * reflection.
 */
package com.prirevio.chat.chat.rtc

import android.os.CountDownTimer
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class SingleChatTimerReference(service: SingleChatService) : MutablePropertyReference0(service) {
    override fun get(): Any? {
        // receiver is the service passed to the constructor.
        return (this.receiver as SingleChatService).timer
    }

    /**
     * A value that is not a CountDownTimer throws ClassCastException, and null throws too, as timer is lateinit.
     */
    override fun set(value: Any?) {
        (this.receiver as SingleChatService).timer = value as CountDownTimer
    }

    override val name: String
        get() = "timer"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(SingleChatService::class.java)
    }

    override fun getSignature(): String {
        // This is the JVM getter descriptor: getTimer, taking no arguments and returning a
        // CountDownTimer.
        return "getTimer()Landroid/os/CountDownTimer;"
    }
}
