/*
 * Shows one article from the list OfficialFragment already holds and fetches nothing itself.
 * doBusiness fills the title, author and time views and loads the content into the WebView.
 */
package com.prirevio.chat.official

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.util.ActivityUtils

/**
 * One article of OfficialFragment, picked by the artist id that OfficialAdapter passes as a
 * String; its content is the article's address.
 */
class OfficialArtistActivity : BaseActivity() {

    override fun bindLayout(): Int = R.layout.activity_official_artist

    override fun initData(bundle: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        findViewById<View>(R.id.ivBack).setOnClickListener { finish() }
    }

    override fun doBusiness() {
        // Matches on the string form of the id. With no match it returns, the screen stays empty
        // and the back button still works.
        val artist = OfficialFragment.artistList.find { it.artist_id.toString() == agentStr } ?: return
        findViewById<TextView>(R.id.tvTitle).text = artist.title
        findViewById<TextView>(R.id.tvName).text = artist.author_name
        findViewById<TextView>(R.id.tvTime).text = ActivityUtils.showTime(artist.create_at)
        findViewById<WebView>(R.id.wv).loadUrl(artist.content)
    }
}
