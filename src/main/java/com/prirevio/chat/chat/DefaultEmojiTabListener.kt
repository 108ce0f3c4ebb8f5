/*
 * Switches the emoji panel inside withView to the built-in emoji tab: it sets the title, moves the
 * highlight from the custom tab icon to the default one, and shows rv_emoji while hiding
 * rv_custom_emoji.
 */
package com.prirevio.chat.chat

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.core.view.rv.GridRecyclerView

class DefaultEmojiTabListener(private val withView: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        withView.findViewById<TextView>(R.id.tv_emoji_title).text = "默认表情"
        withView.findViewById<ImageView>(R.id.iv_emoji).setBackgroundResource(R.drawable.shape_bg_fff_bottom)
        // A color of 0 is fully transparent, which clears the highlight that EmojiTabListener
        // sets.
        withView.findViewById<ImageView>(R.id.iv_custom_emoji).setBackgroundColor(0)
        withView.findViewById<GridRecyclerView>(R.id.rv_custom_emoji).visibility = View.GONE
        withView.findViewById<RecyclerView>(R.id.rv_emoji).visibility = View.VISIBLE
    }
}
