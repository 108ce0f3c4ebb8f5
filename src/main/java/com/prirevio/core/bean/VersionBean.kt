/*
 * Extends BaseBean with a read-only data field of type Data.
 */
package com.prirevio.core.bean

data class VersionBean(
    val data: Data
) : BaseBean()
