/*
 * Holds one storage-space record: VIP flag and expiry, save and upload limits, used amount and
 * timestamps.
 */
package com.prirevio.core.bean

/**
 * Only limit_size and space are Long, so those two can hold values beyond Int range.
 */
data class SpaceData(
    val able_save_day: Int,
    val able_upload_file: Int,
    val create_at: Int,
    val id: Int,
    val is_vip: Int,
    val limit_size: Long,
    val saved: Int,
    val space: Long,
    val uid: Int,
    val update_at: Int,
    val vip_expire_at: Int,
)
