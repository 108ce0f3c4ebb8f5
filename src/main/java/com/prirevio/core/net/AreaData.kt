/*
 * Holds one country-code entry, a prefix plus English and Chinese names, and derives its sort
 * index from the Chinese name.
 */
package com.prirevio.core.net

import com.prirevio.core.util.DataUtils

data class AreaData(
    val prefix: String,
    val en: String,
    val cn: String,

) {
    /**
     * Computed on every read, with no backing field.
     */
    val firstIndex: Int
        get() {
            // A null firstChar throws here; an empty one fails at cs[0].
            val cs: CharArray = firstChar!!.toCharArray()
            // Returns the UTF-16 code unit; for example, "A" gives 65.
            return cs[0].code
        }
    val firstChar: String?
        get() = DataUtils.firstChat(cn)
}
