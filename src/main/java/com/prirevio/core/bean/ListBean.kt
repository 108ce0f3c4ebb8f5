package com.prirevio.core.bean

/**
 * @Describe 包含列表的bean
 */
data class ListBean<T> (
    var data: List<T>? = mutableListOf()
) : BaseBean()
