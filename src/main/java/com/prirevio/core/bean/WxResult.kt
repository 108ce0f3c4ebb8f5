/*
 * Holds one set of payment-request string fields plus an integer timestamp, mapped from JSON by
 * Gson.
 */
package com.prirevio.core.bean

import com.google.gson.annotations.SerializedName

data class WxResult(
    @SerializedName("package")
    val packageValue: String = "",
    val appid: String = "",
    val sign: String = "",
    val partnerid: String = "",
    val prepayid: String = "",
    val noncestr: String = "",
    val timestamp: Int = 0
)
