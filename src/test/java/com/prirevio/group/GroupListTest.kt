/*
 * Checks the group list end to end against the server. In a group made by the friend, the app's
 * user sends a text that reaches third, and the friend replies from their own device. A group made
 * after the list opened shows up once the list is pulled to refresh.
 */
package com.prirevio.group

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.chat.history.HistoryFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Test

class GroupListTest : GroupBase() {
    @Test
    fun theGroupListOpensAChatThatCarriesMessagesBothWays() {
        three("15290000031", "15290000032", "15290000033")
        // The friend makes the group, so the app's user and third are plain members.
        val group = makeGroup(friend["token"].asString, me.id, third["id"].asInt)
        say(openGroup(group), "大家好")
        heard(third["id"].asInt, "大家好")

        switchToFriend("15290000032")
        // The friend's device links the synced text to the group only once it has fetched the group: as a user would,
        // the friend opens the group after the conversation list shows its text.
        val main = main()
        val rv = main.tab(HistoryFragment::class.java).findViewById<RecyclerView>(R.id.rv)
        waitFor("the group's text in the conversation list") { laid(rv).any { it.findViewById<TextView>(R.id.tvContent).text.contains("大家好") } }
        val chat = openGroup(group, main)
        // The friend's copy of the text is looked for in the chat screen's own adapter, not on the
        // server.
        waitFor("the text in the friend's chat") { chat.mAdapter.getData().any { it.content.contains("大家好") } }
        say(chat, "收到")
        heard(third["id"].asInt, "收到")
    }

    /** Pulling the group list down shows a group made after it opened. */
    @Test
    fun pullingTheGroupListDownShowsANewGroup() {
        three("15290000034", "15290000035", "15290000036")
        val list = groupList()
        // The first load must finish before the group exists, so the new group can only appear
        // through the refresh below.
        waitFor("the list") { list.listAdapter != null }
        val group = makeGroup(friend["token"].asString, me.id, third["id"].asInt)
        list.findViewById<SmartRefreshLayout>(R.id.refresh).autoRefresh()
        ticking("the new group") { list.listAdapter!!.list.any { it.chat_group_id == group } }
    }
}
