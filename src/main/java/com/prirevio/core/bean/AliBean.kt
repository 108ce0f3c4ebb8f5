/*
 * A response that holds an AliData payload alongside BaseBean's code, time and message fields.
 */
package com.prirevio.core.bean

data class AliBean(var data: AliData) : BaseBean()
