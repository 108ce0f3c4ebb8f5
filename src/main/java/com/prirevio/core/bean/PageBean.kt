/*
 * Wraps one page of results in a BaseBean; the page itself may be null.
 */
package com.prirevio.core.bean

data class PageBean<T>(var data: PageData<T>?) : BaseBean()
