/*
 * A response whose data payload may be null, on top of BaseBean's status fields.
 */
package com.prirevio.core.bean

data class CommonBean(val data: CommonData?) : BaseBean()
