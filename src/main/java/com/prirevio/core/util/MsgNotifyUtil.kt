/*
 * Declares a singleton object that holds no members.
 */
package com.prirevio.core.util

object MsgNotifyUtil {

}
