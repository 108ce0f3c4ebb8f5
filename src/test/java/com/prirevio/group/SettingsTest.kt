/*
 * Exercises the group settings screens as admin and as member, checking each change both on screen
 * and on the server. The admin removes a member and dissolves the group. The admin also turns on
 * invite check, grants and withdraws invite rights, and hands the group to the friend, who renames
 * it. A member sets an alias, mutes, leaves contacts and quits. Under invite check, the settings
 * grid and the QR screen differ by rights. Most steps open a screen with go, act on it, and then
 * wait for the screen to finish or for the chat to come back.
 */
package com.prirevio.group

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.chat.chat.GroupChatActivity
import com.prirevio.chat.chat.GroupInviteActivity
import com.prirevio.chat.chat.GroupInviteAddActivity
import com.prirevio.chat.chat.GroupManageActivity
import com.prirevio.chat.chat.GroupMemberActivity
import com.prirevio.chat.chat.GroupNameActivity
import com.prirevio.chat.chat.GroupSettingActivity
import com.prirevio.chat.chat.GroupTurnActivity
import com.prirevio.chat.chat.RemoveMemberActivity
import com.prirevio.chat.person.MyQrActivity
import com.prirevio.core.sql.CommonSQL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SettingsTest : GroupBase() {
    @Test
    fun theAdminRemovesAMemberWhoGetsNoMoreMessagesThenDissolves() {
        three("15320000041", "15320000042", "15320000043")
        // The app's user makes the group, so it is the admin here.
        val group = makeGroup(me.token, friend["id"].asInt, third["id"].asInt)
        val chat = openGroup(group)
        val setting = go(chat, R.id.tvMore, GroupSettingActivity::class.java)
        val all = go(setting, R.id.llAllMember, GroupMemberActivity::class.java)
        // Waits for two entries in the list. The first tvNick in the screen then shows the user's
        // own nickname.
        waitFor("members") { all.adapter!!.list.size == 2 }
        assertEquals(me.nickname, all.findViewById<TextView>(R.id.tvNick).text.toString())

        val grid = setting.findViewById<RecyclerView>(R.id.rvSelected)
        // The admin's grid holds five cells. In the last test, a plain member sees three and a
        // granted member four.
        waitFor("the grid") { grid.adapter?.itemCount == 5 }
        // Laid out by hand so that position 4 has a view holder to click.
        grid.measure(0, 0); grid.layout(0, 0, 1000, 1000)
        // Spaces the grid click from the jump to the member list, made from the same settings
        // screen just before.
        later()
        grid.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<View>(R.id.ivImg).performClick()
        val remove = next(setting, RemoveMemberActivity::class.java)
        val rv = remove.findViewById<RecyclerView>(R.id.rv)
        waitFor("others") { rv.adapter?.itemCount == 2 }
        rv.clickName(third["nickname"].asString)
        remove.findViewById<View>(R.id.tvNext).performClick()
        // Once the removal screen has finished, members() is read right away and compared in the
        // server's order.
        waitFor("removed") { remove.isFinishing }
        assertEquals(listOf(me.id, friend["id"].asInt), members(group))

        say(chat, "还在吗")
        heard(friend["id"].asInt, "还在吗")
        // Checked only after the friend has the text, which gives it time to reach everyone still
        // in the group.
        assertTrue(texts(third["id"].asInt).isEmpty())

        setting.findViewById<View>(R.id.tvDel).performClick()
        confirm()
        // code() is compared to 200. Once the group is gone, its info call no longer answers with
        // 200.
        waitFor("dissolved") { code(me.token, "/api/ChatGroup/group_info", "chat_group_id" to group) != 200 }
    }

    @Test
    fun theAdminChecksInvitesGrantsRightsAndHandsOverToOneWhoRenames() {
        three("15320000051", "15320000052", "15320000053")
        val group = makeGroup(me.token, friend["id"].asInt, third["id"].asInt)
        val setting = go(openGroup(group), R.id.tvMore, GroupSettingActivity::class.java)
        val manage = go(setting, R.id.llManage, GroupManageActivity::class.java)
        val on = manage.findViewById<View>(R.id.ivOn)
        // The switch does nothing when clicked until its listener is set, so the click waits for
        // that.
        waitFor("the switch") { on.hasOnClickListeners() }
        on.performClick()
        waitFor("invite check on") { manage.findViewById<View>(R.id.llMember).visibility == View.VISIBLE }
        // The server must agree with the screen.
        assertEquals(1, info(group)["is_invite"].asInt)

        val rights = go(manage, R.id.llMember, GroupInviteActivity::class.java)
        val add = go(rights, R.id.tvNext, GroupInviteAddActivity::class.java)
        val rv = add.findViewById<RecyclerView>(R.id.rv)
        waitFor("members") { (rv.adapter?.itemCount ?: 0) == 3 }
        rv.clickName(friend["nickname"].asString)
        add.findViewById<View>(R.id.tvNext).performClick()
        // Saving the rights returns to the group chat.
        await(add, GroupChatActivity::class.java)
        assertEquals(friend["id"].asInt, info(group)["has_able_invite"].asJsonArray.single().asInt)
        // Spaces this jump from manage's earlier jump to the rights screen.
        later()
        val holders = go(manage, R.id.llMember, GroupInviteActivity::class.java).findViewById<RecyclerView>(R.id.rv_chat)
        waitFor("the member with rights") { holders.adapter?.itemCount == 1 }
        holders.clickRow(0)
        confirm()
        // Both the server's list and the screen's list must be empty.
        waitFor("rights withdrawn") { info(group)["has_able_invite"].asJsonArray.isEmpty && holders.adapter?.itemCount == 0 }

        later()
        val turn = go(manage, R.id.llTurn, GroupTurnActivity::class.java)
        val list = turn.findViewById<RecyclerView>(R.id.rv_chat)
        waitFor("members") { list.adapter?.itemCount == 2 }
        list.clickName(friend["nickname"].asString)
        confirm()
        await(turn, GroupChatActivity::class.java)
        // Read with the friend's token, as the new admin.
        assertEquals(1, info(group, friend["token"].asString)["is_admin"].asInt)

        switchToFriend("15320000052")
        val settingB = go(openGroup(group), R.id.tvMore, GroupSettingActivity::class.java)
        // The manage row, hidden from plain members, now shows for the friend.
        assertEquals(View.VISIBLE, settingB.findViewById<View>(R.id.llManage).visibility)
        val name = go(settingB, R.id.llName, GroupNameActivity::class.java)
        name.findViewById<EditText>(R.id.etNick).setText("新群名")
        name.findViewById<View>(R.id.tvNext).performClick()
        await(name, GroupChatActivity::class.java)
        assertEquals("新群名", info(group)["group_name"].asString)
        // Searches the whole raw message list, so a tip of any message type counts, not only the
        // texts that texts() keeps.
        waitFor("the rename tip") { inbox(third["id"].asInt)["messages"].asJsonArray.any { it.toString().contains("新群名") } }
    }

    @Test
    fun aMemberSetsAnAliasMutesAndQuits() {
        three("15320000061", "15320000062", "15320000063")
        // The friend makes the group, so the app's user is a plain member and the manage row stays
        // hidden.
        val group = makeGroup(friend["token"].asString, me.id, third["id"].asInt)
        val setting = go(openGroup(group), R.id.tvMore, GroupSettingActivity::class.java)
        assertEquals(View.GONE, setting.findViewById<View>(R.id.llManage).visibility)
        // The same GroupNameActivity serves both alias and group name; coming from llAlias, the
        // info check below finds the alias saved.
        val alias = go(setting, R.id.llAlias, GroupNameActivity::class.java)
        alias.findViewById<EditText>(R.id.etNick).setText("小名")
        alias.findViewById<View>(R.id.tvNext).performClick()
        waitFor("alias saved") { alias.isFinishing }
        setting.findViewById<View>(R.id.ivDisturb).performClick()
        waitFor("muted") { setting.findViewById<View>(R.id.ivDisturb).isSelected }
        val mine = info(group)
        assertEquals("小名" to 1, mine["alias"].asString to mine["message_disturb"].asInt)
        val contact = setting.findViewById<View>(R.id.ivContact)
        assertTrue(contact.isSelected)
        contact.performClick()
        waitFor("out of contacts") { !contact.isSelected }
        // Checks both the server and the app's local database. loadGroup!! throws if the group
        // isn't stored locally.
        assertEquals(0 to 0, info(group)["is_communication"].asInt to CommonSQL.getInstance(setting).loadGroup(group)!!.is_communication)

        setting.findViewById<View>(R.id.tvQuit).performClick()
        confirm()
        // Read with the friend's token, since the app's user has just left.
        waitFor("quit") { me.id !in members(group, friend["token"].asString) }
    }

    @Test
    fun underInviteCheckOnlyTheAdminAndGrantedMembersMayAddAndTheCodeIsWithheld() {
        three("15320000081", "15320000082", "15320000083")
        val group = makeGroup(me.token, friend["id"].asInt, third["id"].asInt)
        // Invite check and the friend's grant are set straight through REST. The grant's user_id
        // is a list, which is why postJson is used.
        post("/api/ChatGroup/is_invite_user", "token" to me.token, "chat_group_id" to group, "status" to 1)
        postJson("/api/ChatGroup/give_user_able_invite", me.token, "chat_group_id" to group, "user_id" to listOf(friend["id"].asInt))
        // Third, a plain member, must see three grid cells. The friend, granted invite rights,
        // must see four.
        for ((mobile, cells) in listOf("15320000083" to 3, "15320000082" to 4)) {
            switchToFriend(mobile)
            val setting = go(openGroup(group), R.id.tvMore, GroupSettingActivity::class.java)
            val grid = setting.findViewById<RecyclerView>(R.id.rvSelected)
            waitFor("the grid") { grid.adapter != null }
            assertEquals(cells, grid.adapter!!.itemCount)
            val qr = go(setting, R.id.llQr, MyQrActivity::class.java)
            waitFor("the group") { qr.findViewById<View>(R.id.tvQR).visibility == View.VISIBLE }
            // With invite check on, the save button stays hidden for both members.
            assertEquals(View.GONE, qr.findViewById<View>(R.id.tvSave).visibility)
        }
    }
}
