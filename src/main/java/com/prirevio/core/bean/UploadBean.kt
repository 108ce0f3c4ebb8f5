/*
 * Pairs an UploadData payload with a text message and an integer status.
 */
package com.prirevio.core.bean

data class UploadBean(
    val data: UploadData,
    val message: String,
    val status: Int
)
