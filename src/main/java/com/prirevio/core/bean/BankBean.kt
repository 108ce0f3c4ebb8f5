/*
 * Describes one saved bank card or payment account and puts its logo into an ImageView. Three bank
 * codes map to bundled drawables, and any other code is handed to GlideLoader.
 */
package com.prirevio.core.bean

import android.widget.ImageView
import com.prirevio.core.R
import com.prirevio.core.glide.GlideLoader

data class BankBean(
    val id: Int = 0,
    val user_id: Int = 0,
    val bank_name: String = "",
    val bank_code: String = "",
    val card_type: String = "",
    val bank_card: String = "",
    val real_name: String = "",
    val mobile: String = "",
    val create_at: Int = 0
) {
    /**
     * 根据银行代码 放置其LOGO
     */
    fun placeImg(view: ImageView?) {
        // Matching is exact and case-sensitive, so "Ali" goes to the else branch. A null view
        // makes the three drawable branches do nothing.
        when (bank_code) {
            "ali" -> view?.setImageResource(R.drawable.ic_alipay)
            "wx" -> view?.setImageResource(R.drawable.ic_weixin)
            "coin" -> view?.setImageResource(R.drawable.ic_icon_coinpurse)
            else -> GlideLoader.loadBankImg(view, bank_code)
        }
    }
}
