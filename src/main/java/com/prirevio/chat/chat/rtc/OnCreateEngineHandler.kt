/*
 * A subclass of EngineHandler that adds and overrides nothing.
 */
package com.prirevio.chat.chat.rtc

class OnCreateEngineHandler : EngineHandler() {

}
