/*
 * Pairs an integer file_id with the DiskData held in file_result.
 */
package com.prirevio.core.bean

data class UploadData(
    val file_id: Int,
    val file_result: DiskData
)
