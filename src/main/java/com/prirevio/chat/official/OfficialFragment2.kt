/*
 * An entry screen with no list of its own: on first view, tapping the chat field opens
 * SearchArticleActivity, and tapping the add icon opens CollectionActivity.
 */
package com.prirevio.chat.official

import android.content.Intent
import com.prirevio.chat.R
import com.prirevio.core.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_official_2.*

class OfficialFragment2 : BaseFragment() {

    private var adapter: OfficialAdapter? = null
    override fun bindView(): Int {
        return R.layout.fragment_official_2
    }

    // Listeners are attached here rather than in bindView because the synthetic view references
    // need the layout to be inflated first.
    override fun onFirstView() {
        super.onFirstView()
        etChat.setOnClickListener {
            startActivity(Intent(mContext, SearchArticleActivity::class.java))
        }
        ivAdd.setOnClickListener {
            startActivity(Intent(mContext, CollectionActivity::class.java))

        }

    }
}
