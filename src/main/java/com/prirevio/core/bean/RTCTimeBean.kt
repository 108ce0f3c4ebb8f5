/*
 * Carries a single time value as a mutable Int.
 */
package com.prirevio.core.bean

data class RTCTimeBean(var time: Int)
