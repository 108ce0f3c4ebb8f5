/*
 * Checks CommonSQL's rules for a signed-in user's local rows. A friend or group member stored
 * twice is replaced, not duplicated. A conversation's history row follows its newest message id,
 * and friend and group conversations stay apart by cmd. Received messages are written through a
 * ChatSender frame, split the way the socket delivers it.
 */
package com.prirevio.core

import com.prirevio.AppTest
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.FriendModel
import com.prirevio.core.sql.GroupMember
import com.prirevio.core.sql.GroupModel
import com.prirevio.core.sql.MessageModel
import com.prirevio.core.sql.MessageType
import com.prirevio.core.tcp.ChatSender
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** The CommonSQL rules that the contact, group and conversation screens rest on. */
class SqlTest : AppTest() {
    private val sql get() = CommonSQL.getInstance(RuntimeEnvironment.getApplication())

    /**
     * friend_chat_id is 10_000 plus the id, so friend 902 is found as sender 10_902.
     */
    private fun friend(id: Int, name: String) = FriendModel().apply { friend_id = id; friend_chat_id = 10_000L + id; nickname = name }

    @Test
    fun friendsBelongToTheirUserSurviveReLoginAndHideOnceDeleted() {
        signIn("15210000031")
        sql.insertFriend(friend(901, "甲"))
        // A second insert of 901 replaces the first row instead of adding one, so the list reads 乙
        // then 丙.
        sql.insertFriend(friend(901, "乙"))
        sql.insertFriend(friend(902, "丙"))
        assertEquals(listOf("乙", "丙"), sql.findAllFriend()!!.map { it.nickname })
        sql.dropFriend("901")
        val me = signIn("15210000031")
        assertEquals(1, sql.findAllUser().count { it.user_id == me.user_id })
        assertEquals(listOf("丙"), sql.findAllFriend()!!.map { it.nickname })
        assertEquals(902, sql.loadFriendBySender(10_902)!!.friend_id)
        signIn("15210000032")
        // Friends belong to the user who was signed in when they were stored, so another user sees
        // none.
        assertEquals(emptyList<FriendModel>(), sql.findAllFriend())
    }

    @Test
    fun aGroupKeepsOneRowPerMember() {
        signIn("15210000033")
        sql.insertGroup(GroupModel().apply { chat_group_id = 801; gid = 8801; group_name = "群" })
        sql.insertMember(801, GroupMember().apply { friend_id = 1; chat_id = 11; nickname = "旧" })
        // The same friend and chat id in the same group replace the row, so the lookup by sender
        // id 11 gives the newer nickname.
        sql.insertMember(801, GroupMember().apply { friend_id = 1; chat_id = 11; nickname = "新" })
        sql.insertMember(801, GroupMember().apply { friend_id = 2; chat_id = 12; nickname = "二" })
        assertEquals("新", sql.findMemberByGroupAndSenderId(801, 11)!!.nickname)
        assertEquals("二", sql.findMemberByGroupAndSenderId(801, 12)!!.nickname)
        sql.updateGroup(801, "group_name", "改名")
        assertEquals("改名", sql.loadGroup(801)!!.group_name)
    }

    @Test
    fun historyFollowsTheNewestMessageAndCountsWhatOthersSent() {
        val me = signIn("15210000034")
        sql.insertFriend(friend(701, "朋友"))
        val text = """{"content":"x"}"""
        sql.updateMessageAndHistory(sql.createSendMessage(MessageType.TxtMsg, text, 701, 4, 1_000L)!!) {}
        assertEquals(0, sql.loadHistory(701, 4)!!.unReadCount)
        // These arrive out of order: 3_000 first, then two older ids. The history keeps 3_000, and
        // the count ends at 1, not 3.
        for (id in listOf(3_000L, 2_000L, 500L)) {
            val frame = ChatSender(MessageModel().apply {
                cmd = 4; objName = MessageType.TxtMsg.rcName; content = text; senderId = 10_701; receiverId = me.chat_id; messageId = id
            }).parse()
            // createRecvMessage takes the 12-byte header and the body apart, as frames come off
            // the socket.
            sql.createRecvMessage(RuntimeEnvironment.getApplication(), frame.copyOf(12), frame.copyOfRange(12, frame.size)) { _, m ->
                sql.updateMessageAndHistory(m) {}
            }
        }
        sql.loadHistory(701, 4)!!.apply {
            assertEquals(3_000L, messageModel.messageId)
            assertEquals(1, unReadCount)
        }
        sql.dropMessage(sql.loadMessage(2_000L)!!)
        // The expected order matches newest insert first: the inserts 1_000, 3_000, 2_000, 500
        // read as 500, 2_000, 3_000, 1_000, and with 2_000 dropped this leaves 500, 3_000, 1_000.
        assertEquals(listOf(500L, 3_000L, 1_000L), sql.findListWithPageByFriendId(701, 0, -1, 10)!!.map { it.messageId })
        // The key matches part of the friend's nickname; a key with no match gives an empty list,
        // not null.
        assertEquals(1, sql.findHistoryByKey("朋")!!.size)
        assertEquals(0, sql.findHistoryByKey("无")!!.size)
        sql.session.clear() // nothing cached, as when the conversation's row was not shown
        sql.deleteByTarget(701, 4, true)
        assertEquals(0, sql.findListWithPageByFriendId(701, 0, -1, 10)!!.size)
        // After deleting with true, the messages are gone but the conversation's history row
        // remains, with clear in reserve.
        assertEquals(listOf("clear"), sql.findHistoryByKey("")!!.map { it.reserve })
    }

    @Test
    fun aFriendAndAGroupWithTheSameIdKeepTheirOwnConversations() {
        signIn("15210000035")
        sql.insertFriend(friend(702, "朋友"))
        sql.insertGroup(GroupModel().apply { chat_group_id = 702; gid = 8702; group_name = "群" })
        for ((cmd, id) in listOf(4 to 1_000L, 8 to 2_000L))
            sql.updateMessageAndHistory(sql.createSendMessage(MessageType.TxtMsg, """{"content":"x"}""", 702, cmd, id)!!) {}
        // Friend and group share id 702 but keep two history rows; the group's row, with the
        // larger id 2_000, is listed first.
        assertEquals(listOf(8, 4), sql.findHistoryByKey("")!!.map { it.messageModel.cmd })
    }
}
