/*
 * Builds a group from two friends through the history tab's add menu, then sends a text mentioning
 * one of them. For each of the two friends, it checks that the message arrived with the mentioned
 * member's chat id in extra.at.
 */
package com.prirevio.group

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.chat.chat.GroupAtActivity
import com.prirevio.chat.chat.GroupChatActivity
import com.prirevio.chat.history.AddGroupActivity
import com.prirevio.chat.history.HistoryFragment
import org.junit.Assert.assertEquals
import org.junit.Test

class CreateGroupTest : GroupBase() {
    @Test
    fun aGroupMadeFromTwoFriendsCarriesAMention() {
        three("15280000001", "15280000002", "15280000003")
        val main = main()
        val history = main.tab(HistoryFragment::class.java)
        history.findViewById<View>(R.id.ivAdd).performClick()
        history.findViewById<View>(R.id.tvGroup).performClick()
        val add = next(main, AddGroupActivity::class.java)
        waitFor("friends") { add.adapter.list.size >= 2 }
        // Rows are picked by their index in the adapter's list, matched by friend_id.
        listOf(friend, third).forEach { f -> add.findViewById<RecyclerView>(R.id.rv).clickRow(add.adapter.list.indexOfFirst { it.friend_id == f["id"].asInt }) }
        add.findViewById<View>(R.id.tvNext).performClick()
        val chat = await(add, GroupChatActivity::class.java)
        // Three members: the two friends and the user.
        waitFor("members") { chat.members.size == 3 }

        chat.findViewById<View>(R.id.tvGroup).performClick()
        val at = next(chat, GroupAtActivity::class.java)
        val rv = at.findViewById<RecyclerView>(R.id.rv_chat)
        // The mention list holds the two other members.
        waitFor("members to mention") { rv.adapter?.itemCount == 2 }
        rv.clickName(friend["nickname"].asString)
        // Hands the picker's result back to the chat.
        result(chat, at)
        say(chat, "你好")
        for (u in listOf(friend, third))
            assertEquals(friend["chat_id"].asLong, heard(u["id"].asInt, "@${friend["nickname"].asString} 你好").getJSONObject("extra").getJSONArray("at").getLong(0))
    }
}
