/*
 * Stores a report type's id, title and creation time, all as strings.
 */
package com.prirevio.core.bean

data class ReportType(val id: String, val title: String, val create_at: String)
