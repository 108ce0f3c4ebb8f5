/*
 * Wraps a nullable DiskBean as data in a BaseBean subclass, so callers must handle an absent
 * payload.
 */
package com.prirevio.core.bean

data class DiskModel(
    val data: DiskBean?,
): BaseBean()
