/*
 * Keeps the local chat store for the signed-in user in one SQLite database: the user row, friends,
 * groups, group members, messages and one history row per conversation. Most queries are scoped to
 * the current user, which loadUser finds by matching the token held in Preference, so most methods
 * return null or do nothing when no user row carries that token. Incoming binary frames go through
 * createRecvMessage, which parses them into a MessageModel. When the friend or group is not known
 * locally, it stores the message and fetches the missing record over HttpRetro before calling
 * back. updateMessageAndHistory then saves the message and moves the matching history row forward.
 * Messages are hidden by setting status -1 and friends by reserve "del", and the listing queries
 * filter both out.
 */
package com.prirevio.core.sql

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Handler
import android.util.Log
import com.prirevio.core.MyApplication
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.util.DataUtils
import com.prirevio.core.util.Preference
import org.json.JSONException
import org.json.JSONObject
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

/**
 * The constructor is private, so instances come only from getInstance and every caller shares one
 * open helper, one session and one set of DAOs.
 */
class CommonSQL private constructor(context: Context) {
    /**
     * Opens or creates the named database file; the helper owns the connection, and the getter
     * below asks it for the writable database on each access.
     */
    private val helper: DaoMaster.DevOpenHelper = DaoMaster.DevOpenHelper(context, "look-talk-release.db")

    private val writableDatabase: SQLiteDatabase
        get() = helper.writableDatabase

    /**
     * Built once at construction; entities given __setDaoSession(session) later are attached to
     * it, so relation getters such as messageModel, friendModel, groupModel and userModel can load
     * through it.
     */
    internal val session: DaoSession = DaoMaster(writableDatabase).newSession()

    /**
     * One DAO per table, all taken from the single session in init, so they share its entity
     * cache.
     */
    private val dao: MessageModelDao
    private val uDao: UserModelDao
    private val fDao: FriendModelDao
    private val gDao: GroupModelDao
    /**
     * Internal rather than private, so code elsewhere in the module can reach the group member
     * table directly.
     */
    internal val mDao: GroupMemberDao
    private val hDao: HistoryModelDao

    init {
        dao = session.messageModelDao
        uDao = session.userModelDao
        fDao = session.friendModelDao
        gDao = session.groupModelDao
        mDao = session.groupMemberDao
        hDao = session.historyModelDao
    }

    /**
     * Matches the stored Token column against Preference.token and returns the first match, or
     * null when none matches. Almost every other method calls this first and stops when it returns
     * null.
     */
    fun loadUser(): UserModel? {
        return uDao.queryBuilder().where(UserModelDao.Properties.Token.eq(Preference.token)).build().list().let {
            if (it.isEmpty()) null
            else it[0]
        }
    }

    /**
     * Scoped to the current user's user_record_id and looked up by friend_id. A count query runs
     * before the list query, so a miss costs one query. Rows soft-deleted with reserve "del" are
     * still returned here.
     */
    fun loadFriend(friendId: Int): FriendModel? {
        val u = loadUser()
        return u?.run {
            val builder = fDao.queryBuilder().where(FriendModelDao.Properties.UserModelId.eq(user_record_id))
                .where(FriendModelDao.Properties.Friend_id.eq(friendId))
            if (builder.count() != 0L) {
                builder.build().list()[0]
            } else null
        }
    }

    /**
     * Same as loadFriend, but matched on friend_chat_id, the id that appears as senderId or
     * receiverId in message frames; createRecvMessage relies on this.
     */
    fun loadFriendBySender(senderId: Long): FriendModel? {
        val u = loadUser()
        return u?.run {
            val builder = fDao.queryBuilder().where(FriendModelDao.Properties.UserModelId.eq(user_record_id))
                .where(FriendModelDao.Properties.Friend_chat_id.eq(senderId))
            if (builder.count() != 0L) {
                builder.build().list()[0]
            } else null
        }
    }

    /**
     * Looks up a group of the current user by chat_group_id; null when there is no user or no such
     * group.
     */
    fun loadGroup(groupId: Int): GroupModel? {
        val u = loadUser()
        return u?.run {
            val builder = gDao.queryBuilder().where(GroupModelDao.Properties.UserModelId.eq(user_record_id))
                .where(GroupModelDao.Properties.Chat_group_id.eq(groupId))
            if (builder.count() != 0L) {
                builder.build().list()[0]
            } else null
        }
    }

    /**
     * Looks up by gid, the value that createSendMessage stores as receiverId for group messages,
     * so an incoming group frame can be matched by its receiverId.
     */
    private fun loadGroupByRoom(roomId: Long): GroupModel? {
        val u = loadUser()
        return u?.run {
            val builder = gDao.queryBuilder().where(GroupModelDao.Properties.UserModelId.eq(user_record_id))
                .where(GroupModelDao.Properties.Gid.eq(roomId))
            if (builder.count() != 0L) {
                builder.build().list()[0]
            } else null
        }
    }

    /**
     * History rows carry only targetId, so the cmd is checked on each row's linked message; this
     * keeps a friend and a group that share the same numeric id apart. The first row whose message
     * has that cmd wins.
     */
    fun loadHistory(targetId: Int, cmd: Int): HistoryModel? {
        val user = loadUser() ?: return null
        user.apply {
            val builder = hDao.queryBuilder().where(HistoryModelDao.Properties.UserModelId.eq(user_record_id))
                .where(HistoryModelDao.Properties.TargetId.eq(targetId))
            if (builder.count() > 0) {
                val list = builder.list()
                return list.find { it.messageModel.cmd == cmd }
            }
            return null
        }
    }

    /**
     * Matches on messageId, the id carried in frames, not on message_record_id, the local key.
     */
    fun loadMessage(msgId: Long): MessageModel? {
        val user = loadUser() ?: return null
        user.apply {
            val builder = dao.queryBuilder().where(MessageModelDao.Properties.UserModelId.eq(user_record_id))
                .where(MessageModelDao.Properties.MessageId.eq(msgId))
            return if (builder.count() != 0L) {
                // Rows with empty content are skipped. If every match is empty, null is returned.
                builder.build().list().filter { x -> !x.content.isNullOrEmpty() }.firstOrNull()
            } else null
        }
    }

    /**
     * Upserts by user_id. On a match, the existing local key is copied into the incoming object so
     * update writes over that row instead of adding a second one. A null argument is ignored.
     */
    fun insertUser(userModel: UserModel?) {
        if (userModel != null) {
            val builder = uDao.queryBuilder().where(UserModelDao.Properties.User_id.eq(userModel.user_id))
            if (builder.count() > 0) {
                userModel.user_record_id = builder.build().list()[0].user_record_id
                uDao.update(userModel)
            } else {
                uDao.insert(userModel)
            }
        }
    }

    /**
     * Upsert keyed on friend_id for the current user. The update path keeps the stored record and
     * owner ids. The insert path attaches the session, sets the owner and stores the generated key
     * back on data. Returns null only when there is no current user.
     */
    fun insertFriend(data: FriendModel): FriendModel? {
        loadFriend(data.friend_id)?.let {
            data.friend_record_id = it.friend_record_id
            data.userModelId = it.userModelId
            fDao.update(data)
            return data
        }
        loadUser()?.let {
            data.__setDaoSession(session)
            data.userModelId = it.user_record_id
            data.friend_record_id = fDao.insert(data)
            return data
        }
        return null
    }

    /**
     * Same upsert as insertFriend, keyed on chat_group_id.
     */
    fun insertGroup(data: GroupModel): GroupModel? {
        loadGroup(data.chat_group_id)?.let {
            data.group_record_id = it.group_record_id
            data.userModelId = it.userModelId
            gDao.update(data)
            return data
        }
        loadUser()?.let {
            data.__setDaoSession(session)
            data.userModelId = it.user_record_id
            data.group_record_id = gDao.insert(data)
            return data
        }
        return null
    }

    /**
     * Returns every stored user row, not only the one holding the current token.
     */
    fun findAllUser(): MutableList<UserModel> {
        return uDao.loadAll()
    }

    /**
     * Bulk delete by user_id; entities already loaded into the session are not detached, so cached
     * objects for that row can still be handed out by the session.
     */
    fun dropUser(id: Int?) {
        uDao.queryBuilder().where(UserModelDao.Properties.User_id.eq(id)).buildDelete()
            .executeDeleteWithoutDetachingEntities()
    }

    /**
     * The field is chosen by name. An unknown type changes nothing, but the row is still written.
     * Numeric fields parse str, so a non-numeric string throws before update runs.
     */
    fun updateParam(type: String, str: String) {
        val u = loadUser()
        u?.let {
            when (type) {
                "mobile" -> it.mobile = str
                "nickname" -> it.nickname = str
                "sign" -> it.sign = str
                "avatar" -> it.avatar = str
                "chat_token" -> it.chat_token = str
                "sex" -> it.sex = str.toInt()
                "is_pc_online" -> it.is_pc_online = str.toInt()
                "check_add_me" -> it.check_add_me = str.toInt()
                "message_notification" -> it.message_notification = str.toInt()
                "message_notification_type" -> it.message_notification_type = str.toInt()
                "is_pc_online_show" -> it.is_pc_online_show = str.toInt()
                "sync_key" -> it.sync_key = str.toLong()
            }
            uDao.update(u)
        }
    }

    fun dropFriend(friendId: String?) {
        // A non-null id must parse as an integer; otherwise toInt throws before any lookup.
        friendId?.let {
            it.toInt()
            val u = loadUser()
            u?.run {
                val list = fDao.queryBuilder().where(FriendModelDao.Properties.Friend_id.eq(friendId))
                    .where(FriendModelDao.Properties.UserModelId.eq(u.user_record_id)).list()
                list.firstOrNull()?.let {
                    // Friends are soft-deleted with reserve "del", which findAllFriend filters
                    // out. Nothing happens when no row matches.
                    it.reserve = "del"
                    fDao.update(it)
                }
            }
        }
    }

    /**
     * Edits one friend field chosen by name and writes the row; unknown types write the row
     * unchanged, and numeric fields throw on a non-numeric str.
     */
    fun updateFriend(friendId: Int, type: String, str: String) {
        loadFriend(friendId)?.let {
            when (type) {
                "is_back" -> it.is_back = str.toInt()
                "is_collect" -> it.is_collect = str.toInt()
                "message_retention" -> it.message_retention = str.toInt()
                "alias" -> it.alias = str
                "message_disturb" -> it.message_disturb = str.toInt()
            }
            fDao.update(it)
        }
    }

    /**
     * In SQL, reserve != 'del' is not true for a NULL reserve, so isNull is ORed in to keep
     * friends that never had a reserve value. Returns null when there is no current user.
     */
    fun findAllFriend(): List<FriendModel>? {
        val u = loadUser()
        u?.run {
            val query = fDao.queryBuilder()
                .where(FriendModelDao.Properties.UserModelId.eq(u.user_record_id))
                .whereOr(FriendModelDao.Properties.Reserve.notEq("del"), FriendModelDao.Properties.Reserve.isNull())
            return query.build().list()
        }
        return null
    }

    /**
     * Searches the group's members by chat_id in memory; null when the group is unknown or no
     * member matches.
     */
    fun findMemberByGroupAndSenderId(groupId: Int, sender: Long): GroupMember? {
        return findMembersByGroup(groupId)?.firstOrNull { it.chat_id == sender }
    }

    /**
     * Members are matched by the group's local record id and the same owner id, not by
     * chat_group_id.
     */
    private fun findMembersByGroup(groupId: Int): List<GroupMember>? {
        return loadGroup(groupId)?.let {
            mDao.queryBuilder().where(GroupMemberDao.Properties.GroupModelId.eq(it.group_record_id))
                .where(GroupMemberDao.Properties.UserModelId.eq(it.userModelId))
                .list()
        }
    }

    /**
     * Same pattern as updateFriend for group fields; a missing group means no write at all.
     */
    fun updateGroup(groupId: Int, type: String, str: String) {
        loadGroup(groupId)?.let {
            when (type) {
                "alias" -> it.alias = str
                "group_count" -> it.group_count = str.toInt()
                "is_invite" -> it.is_invite = str.toInt()
                "group_name" -> it.group_name = str
                "message_disturb" -> it.message_disturb = str.toInt()
                "is_communication" -> it.is_communication = str.toInt()
            }
            gDao.update(it)
        }
    }

    /**
     * Returns one history row per conversation, newest first. Unless key is null or empty, only
     * rows whose friend or group name contains the key are returned. Null when there is no current
     * user.
     */
    fun findHistoryByKey(key: String?): List<HistoryModel>? {
        Log.d("SQL", "findHistoryByKey $key")
        val u = loadUser()
        u?.run {
            val filteredHistories: MutableList<HistoryModel> = ArrayList()
            // The session and the history cache are cleared first, so rows and their linked
            // messages and names are read fresh from the tables rather than from stale cached
            // objects.
            session.clear()
            hDao.detachAll()
            val iterator = hDao.queryBuilder().where(HistoryModelDao.Properties.UserModelId.eq(user_record_id))
                .orderDesc(HistoryModelDao.Properties.MessageModelId).listIterator()
            while (iterator.hasNext()) {
                // Rows come newest first by MessageModelId, so the first row seen for each
                // targetId and cmd is kept and any later, older row for the same target and cmd
                // is deleted from the table.
                val next = iterator.next()
                // 同一会话只保留最新一条，其余删除
                if (filteredHistories.any { it.targetId == next.targetId && it.messageModel?.cmd == next.messageModel?.cmd }) {
                    hDao.delete(next)
                    continue
                }
                // With a key, only cmd 4 rows are matched against the friend's newName and only
                // cmd 8 rows against the group's newName, ignoring case. Other cmd values never
                // match. Duplicates are only checked against kept rows, so older duplicates of a
                // target whose name does not match stay in the table.
                if (key.isNullOrEmpty()) {
                    filteredHistories.add(next)
                } else {
                    if (next.messageModel.cmd == 4) {
                        //单聊
                        if (next.messageModel.friendModel.newName.contains(key, true)) filteredHistories.add(
                            next
                        )
                    } else if (next.messageModel.cmd == 8) {
                        //群聊
                        if (next.messageModel.groupModel.newName.contains(key, true)) filteredHistories.add(
                            next
                        )
                    }
                }
            }
            return filteredHistories
        }
        return null
    }

    /**
     * Deletes every message of one conversation, then removes its history row, or keeps it marked
     * "clear" when reserve is true. Any cmd other than 4 is handled as a group.
     */
    fun deleteByTarget(targetId: Int, cmd: Int, reserve: Boolean = false) {
        Log.d("SQL", "deleteByTarget $targetId $cmd $reserve")

        // Looked up while its message is still there: loadHistory matches the row by its message's cmd.
        val history = loadHistory(targetId, cmd)
        if (cmd == 4) {
            loadFriend(targetId)?.let { u ->
                val list = dao.queryBuilder()
                    .where(MessageModelDao.Properties.UserModelId.eq(u.userModelId))
                    .where(MessageModelDao.Properties.FriendModeId.eq(u.friend_record_id)).list()
                // Each message is deleted in its own transaction, one call per row.
                list.forEach { dao.deleteInTx(it) }
            }
        } else {
            loadGroup(targetId)?.let { u ->
                val list = dao.queryBuilder()
                    .where(MessageModelDao.Properties.UserModelId.eq(u.userModelId))
                    .where(MessageModelDao.Properties.GroupModelId.eq(u.group_record_id)).list()
                list.forEach { dao.deleteInTx(it) }
            }
        }
        history?.let {
            // With reserve the history row stays, with reserve "clear", the same marker
            // updateHistory sets when a message has no record id.
            if (reserve) {
                it.reserve = "clear"
                hDao.update(it)
            } else {
                hDao.delete(it)
            }
        }
    }

    /**
     * Removes the current user's history and message rows only; friends, groups and members are
     * kept.
     */
    fun deleteAllBySelf() {
        Log.d("SQL", "deleteAllBySelf")

        loadUser()?.let {
            hDao.queryBuilder().where(HistoryModelDao.Properties.UserModelId.eq(it.user_record_id)).buildDelete()
                .executeDeleteWithoutDetachingEntities()
            dao.queryBuilder().where(MessageModelDao.Properties.UserModelId.eq(it.user_record_id)).buildDelete()
                .executeDeleteWithoutDetachingEntities()
        }
    }

    /**
     * Resets the mention marker and unread count of one conversation; nothing happens when
     * loadHistory finds no row.
     */
    fun clearHistoryFlag(targetId: Int, cmd: Int) {
        Log.d("SQL", "clearHistoryFlag $targetId $cmd ")

        loadHistory(targetId, cmd)?.apply {
            at = 0
            unReadCount = 0
            hDao.save(this)
        }
    }

    /**
     * Builds, stores and returns an outgoing message for a friend (cmd 4) or a group (any other
     * cmd). Returns null when there is no current user.
     */
    fun createSendMessage(messageType: MessageType, content: String, targetId: Int, cmd: Int, id: Long? = null): MessageModel? {
        Log.d("SQL", "createSendMessage $targetId $cmd $messageType $content")

        return loadUser()?.let { user ->
            val model = MessageModel()
            model.cmd = cmd
            model.objName = messageType.rcName
            model.content = content
            model.senderId = user.chat_id
            model.__setDaoSession(session)
            model.userModelId = user.user_record_id
            // Without an explicit id, the clock plus MyApplication.delay is used in milliseconds.
            // For example, x = 5_123_456 gives messageId 5_123_456 and timeStamp 5_123 seconds.
            val x = id ?: (System.currentTimeMillis() + MyApplication.delay)
            model.timeStamp = (x / 1000).toInt()
            model.messageId = x

            // unique() expects at most one matching row. When the friend or group is not found,
            // the message is still inserted, but without a receiverId or a conversation link.
            if (cmd == 4) {
                val f = fDao.queryBuilder().where(FriendModelDao.Properties.UserModelId.eq(user.user_record_id))
                    .where(FriendModelDao.Properties.Friend_id.eq(targetId)).build().unique()
                if (f != null) {
                    model.receiverId = f.friend_chat_id
                    model.friendModeId = f.friend_record_id
                }
            } else {
                val g = gDao.queryBuilder().where(GroupModelDao.Properties.UserModelId.eq(user.user_record_id))
                    .where(GroupModelDao.Properties.Chat_group_id.eq(targetId)).build().unique()
                if (g != null) {
                    model.receiverId = g.gid
                    model.groupModelId = g.group_record_id
                }
            }
            model.message_record_id = dao.insert(model)
            model
        }
    }

    /**
     * Head layout: bytes 0 to 3 hold the payload length as an int and byte 8 holds the cmd, so
     * fewer than 9 bytes are rejected. The body layout is the one read by insertBufferToModel. The
     * callback flag is true only after a friend or group was fetched from the server.
     */
    fun createRecvMessage(mContext: Context, head: ByteArray, body: ByteArray, result: (Boolean, MessageModel) -> Unit) {
        Log.d("SQL", "createRecvMessage ${DataUtils.bytes2hex(body)}")

        loadUser()?.apply {
            if (head.size < 9) return
            val headBuff = ByteBuffer.wrap(head)
            // The length comes from the head, not from body.size, and is checked against the body
            // before any field is read.
            if (!isBodyWellFormed(body, headBuff.getInt(0))) return
            val buff = ByteBuffer.wrap(body)
            val keyName = buff.getLong(20)
            val exist = loadMessage(keyName)
            // For a known messageId, fields are parsed again into the stored object and passed
            // back with false, but not written here. Stored messages linked to neither a friend
            // nor a group are dropped silently, with no callback.
            if (exist != null) {
                if (exist.friendModeId + exist.groupModelId == 0L) return
                insertBufferToModel(buff, headBuff.getInt(0), exist)
                return result.invoke(false, exist)
            }
            val model = MessageModel()
            insertBufferToModel(buff, headBuff.getInt(0), model)
            model.__setDaoSession(session)
            // New incoming messages start with status 1 and belong to the current user; the cmd
            // comes from byte 8 of the head.
            model.status = 1
            model.userModelId = user_record_id
            model.cmd = headBuff.get(8).toInt()
            // 本地没有对应会话时，向服务端拉取好友或群信息
            if (model.cmd == 4) {
                // When the sender is the user's own chat_id, the peer is the receiver; otherwise
                // the peer is the sender.
                val friendChatId = if (model.senderId == chat_id)
                    model.receiverId
                else
                    model.senderId
                // A known friend links the message and calls back at once; the message is not
                // inserted on this path.
                loadFriendBySender(friendChatId)?.let {
                    model.friendModeId = it.friend_record_id
                    return result.invoke(false, model)
                }
                // For an unknown friend, the message is stored first, then the friend is fetched.
                // The callback runs only if insertFriend returns a row, so it never fires when the
                // request fails or there is no current user.
                dao.insert(model)
                // The request is started from the main looper, so this method returns before the
                // friend is known.
                Handler(mContext.mainLooper).post {
                    HttpRetro.req(HttpRetro.api.friendChat(friendChatId.toString())) {
                        insertFriend(it.data)?.let {
                            model.friendModeId = it.friend_record_id
                            model.friendModel = it
                            result.invoke(true, model)
                        }
                    }
                }
            } else {
                // Group frames are matched through receiverId, which holds the group's gid.
                loadGroupByRoom(model.receiverId)?.let {
                    model.groupModelId = it.group_record_id
                    return result.invoke(false, model)
                }
                dao.insert(model)
                Handler(mContext.mainLooper).post {
                    HttpRetro.req(HttpRetro.api.group("", model.receiverId.toString())) {
                        it.data?.let { group_response ->
                            insertGroup(group_response)?.let { it1 ->
                                model.groupModelId = it1.group_record_id
                                model.groupModel = it1
                                // The callback fires before the member list arrives. Each fetched
                                // member is then inserted with the new group's record id and the
                                // current user as owner.
                                result.invoke(true, model)
                                HttpRetro.req(HttpRetro.api.groupMember(group_response.chat_group_id.toString(), "")) { chatMember ->
                                    chatMember.data?.forEach { member ->
                                        member.groupModelId = it1.group_record_id
                                        member.userModelId = user_record_id
                                        member.__setDaoSession(session)
                                        mDao.insert(member)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * If a member with the same friend_id already exists in the group, its local key is reused, so
     * insertOrReplace overwrites that row instead of adding a second one. Nothing happens when the
     * group is unknown.
     */
    fun insertMember(groupId: Int, member: GroupMember) {
        loadGroup(groupId)?.let {
            val query = mDao
                .queryBuilder()
                .where(GroupMemberDao.Properties.Friend_id.eq(member.friend_id))
                .where(GroupMemberDao.Properties.GroupModelId.eq(it.group_record_id))
                .where(GroupMemberDao.Properties.UserModelId.eq(it.userModelId))

            if (query.count() > 0) {
                val candidateForUpdate = query.list()[0]
                member.member_record_id = candidateForUpdate.member_record_id
                member.__setDaoSession(session)
            }
            member.groupModelId = it.group_record_id
            member.userModelId = it.userModelId
            mDao.insertOrReplace(member)
        }
    }

    /**
     * Requires the fixed 29-byte prefix, a name that fits inside length, and a length no larger
     * than the body. Example: body of 40 bytes, body[28] = 5, length 34 passes, since 34 >= 34 and
     * 34 <= 40, leaving 0 content bytes. Bytes are signed, so a name length byte of 128 or more
     * reads as negative and is rejected.
     */
    private fun isBodyWellFormed(body: ByteArray, length: Int): Boolean {
        if (body.size < 29) return false
        val nameLen = body[28].toInt()
        return nameLen >= 0 && length >= 29 + nameLen && length <= body.size
    }

    /**
     * ByteBuffer reads big-endian: sender at 0, receiver at 8, int timestamp at 16, messageId at
     * 20, name length at 28, then the UTF-8 name, then UTF-8 content up to length. Example: length
     * 40 and nameLen 5 give 6 content bytes starting at offset 34.
     */
    private fun insertBufferToModel(body: ByteBuffer, length: Int, model: MessageModel) {
        model.senderId = body.getLong(0)
        model.receiverId = body.getLong(8)
        model.timeStamp = body.getInt(16)
        model.messageId = body.getLong(20)
        val byteArrayOffset = 29
        val nameLen = body.get(28).toInt()
        val bsName = ByteArray(nameLen)
        for (i in 0 until nameLen) {
            bsName[i] = body.get(byteArrayOffset + i)
        }
        model.objName = String(bsName, StandardCharsets.UTF_8)
        val contentLen = length - byteArrayOffset - nameLen
        val bsContent = ByteArray(contentLen)
        for (i in 0 until contentLen) {
            bsContent[i] = body.get(byteArrayOffset + nameLen + i)
        }
        val newContent = String(bsContent, StandardCharsets.UTF_8)
        // Existing content is replaced unless it parses as a JSON object with an "ishidden" key.
        // For example, old content {"ishidden":1} is kept, while empty, non-JSON or other JSON
        // content is overwritten.
        if (model.content.isNullOrEmpty()) {
            model.content = newContent
        } else {
            try {
                val old = JSONObject(model.content)
                if (!old.has("ishidden")) {
                    model.content = newContent
                }
            } catch (e: Exception) {
                model.content = newContent
            }
        }
    }

    // 保存消息并更新对应会话记录
    fun updateMessageAndHistory(model: MessageModel, result: () -> Unit) {
        // Saves the message with insertOrReplace, then finds the conversation by friend_id for cmd
        // 4 and by chat_group_id otherwise. If reading that relation throws, the method returns
        // without touching history and without calling result. loadUser()!! throws when there is
        // no current user.
        Log.d("SQL", "updateMessageAndHistory ${model.content} ")
        model.message_record_id = dao.insertOrReplace(model)
        model.apply {
            val targetId = try {
                if (this.cmd == 4) {
                    friendModel.friend_id
                } else {
                    groupModel.chat_group_id
                }
            } catch (e: Exception) {
                return
            }
            val history = loadHistory(targetId, cmd)
            history?.let {
                // Only a newer messageId moves the history forward, but result runs either way.
                // Example: history at messageId 100 with unread 2; message 101 with getDist false
                // and a type other than CmdNtf or RTCState gives unread 3 and points at 101.
                // Message 99 changes nothing.
                if (this.messageId > it.messageModel.messageId) {
                    if (this.getDist(loadUser()!!.chat_id)) {
                        it.unReadCount = 0
                    } else {
                        if (type != MessageType.CmdNtf && type != MessageType.RTCState) {
                            it.unReadCount++
                        }
                    }
                    it.messageModelId = message_record_id
                    // A mention marker already set is kept. Clearing reserve brings a row
                    // previously marked "clear" back to normal.
                    if (it.at == 0) it.at = this.at
                    it.reserve = null
                    hDao.update(it)
                }
                return result.invoke()
            } ?: run {
                // First message for this conversation: a history row is created with unread 0 or 1
                // depending on getDist.
                val history = HistoryModel()
                history.__setDaoSession(session)
                history.unReadCount = if (this.getDist(loadUser()!!.chat_id)) 0 else 1
                history.messageModelId = message_record_id
                history.targetId = targetId
                history.userModelId = userModelId
                history.at = at
                hDao.insert(history)
                return result.invoke()
            }
        }
    }

    //创建消息更新历史
    fun updateHistory(model: MessageModel, target: Int) {
        // Without a record id the conversation row is marked "clear"; otherwise it is pointed at
        // this message. Nothing happens when no row exists.
        Log.d("SQL", "updateHistory ${model.content} ")
        loadHistory(target, model.cmd)?.run {
            if (model.message_record_id == null) {
                reserve = "clear"
            } else {
                messageModelId = model.message_record_id
            }
            hDao.update(this)
        }
    }

    /**
     * Writes only objects that already carry a key; an unsaved model is ignored rather than
     * inserted.
     */
    fun updateMessage(model: MessageModel) {
        Log.d("SQL", "updateMessage ${model.content} ")

        if (dao.hasKey(model)) {
            dao.update(model)
        }
    }

    /**
     * Every message of the current user to receiverId with messageId up to and including msgId and
     * status 200 is set to status 1, one update per row. result is skipped when there is no
     * current user.
     */
    fun updateBefore(msgId: Long, receiverId: Long, result: () -> Unit) {
        Log.d("SQL", "updateBefore ")

        loadUser()?.let {
            val list = dao.queryBuilder().where(MessageModelDao.Properties.UserModelId.eq(it.user_record_id))
                .where(MessageModelDao.Properties.ReceiverId.eq(receiverId))
                .where(MessageModelDao.Properties.MessageId.le(msgId))
                .where(MessageModelDao.Properties.Status.eq(200)).list()
            list.forEach {
                it.status = 1
                dao.update(it)
            }
            result.invoke()
        }
    }

    /**
     * Newest record first, paged by offset and limit. Empty-content rows are removed after paging,
     * so a page can be short. For example, limit 10 with 3 empty rows returns 7.
     */
    fun findListWithPageByFriendId(friendId: Int, offset: Int = 0, limit: Int = 10): List<MessageModel>? {
        Log.d("SQL", "findListWithPageByFriendId $friendId ")

        return loadFriend(friendId)?.run {
            val list =
                dao.queryBuilder().where(MessageModelDao.Properties.FriendModeId.eq(friend_record_id)).where(MessageModelDao.Properties.UserModelId.eq(userModel.user_record_id))
                    .where(MessageModelDao.Properties.Status.notEq(-1))
                    .orderDesc(MessageModelDao.Properties.Message_record_id).offset(offset).limit(limit)
            list.build().list().filter { x -> !x.content.isNullOrEmpty() }
        }
    }

    /**
     * A time_stamp of -1 means no bound; otherwise only messages strictly older are read. The page
     * then goes through transformMsg, which can drop expired rows, so it can come back shorter
     * than limit.
     */
    fun findListWithPageByFriendId(
        friendId: Int,
        offset: Int = 0,
        time_stamp: Int = -1,
        limit: Int = 10
    ): List<MessageModel>? {
        Log.d("SQL", "findListWithPageByFriendId  ")

        return loadFriend(friendId)?.run {
            val builder = dao.queryBuilder()
                .where(MessageModelDao.Properties.FriendModeId.eq(friend_record_id))
                .where(MessageModelDao.Properties.UserModelId.eq(userModel.user_record_id))
                .where(MessageModelDao.Properties.Status.notEq(-1))
                .orderDesc(MessageModelDao.Properties.Message_record_id)
            if (time_stamp != -1) {
                builder.where(MessageModelDao.Properties.TimeStamp.lt(time_stamp))
            }
            transformMsg(
                builder.offset(offset).limit(limit).build().list()
            ).filter { x -> !x.content.isNullOrEmpty() }
        }
    }

    fun findListUnReadMsgByFriendId(friendId: Int, time_stamp: Int = -1): List<MessageModel>? {
        Log.d("SQL", "findListUnReadMsgByFriendId  ")

        // Without a timestamp, null is returned. Otherwise all messages strictly newer than
        // time_stamp are returned, with no paging.
        if (time_stamp == -1) return null
        return loadFriend(friendId)?.run {
            val builder = dao.queryBuilder()
                .where(MessageModelDao.Properties.FriendModeId.eq(friend_record_id))
                .where(MessageModelDao.Properties.UserModelId.eq(userModel.user_record_id))
                .where(MessageModelDao.Properties.Status.notEq(-1))
                .orderDesc(MessageModelDao.Properties.Message_record_id)
            if (time_stamp != -1) {
                builder.where(MessageModelDao.Properties.TimeStamp.gt(time_stamp))
            }
            transformMsg(
                builder.build().list()
            ).filter { x -> !x.content.isNullOrEmpty() }
        }
    }

    /**
     * Expiry uses the clock plus MyApplication.delay, and an expireTime of 0 never expires.
     * Expired rows get status -1 stored and are left out. Rows with status 0 are stored as 504.
     * Rows are kept only if status is not -1 and their type has a nonzero sendResId.
     */
    private fun transformMsg(data: List<MessageModel>?): MutableList<MessageModel> {
        Log.d("SQL", "transformMsg  ")

        val list = mutableListOf<MessageModel>()
        data?.forEach {
            if (it.expireTime <= System.currentTimeMillis() + MyApplication.delay && it.expireTime != 0L) {
                dropMessage(it)
            } else {
                if (it.status == 0) {
                    it.status = 504
                    updateMessage(it)
                }
                if (it.status != -1 && it.type.sendResId != 0) {
                    list.add(it)
                }
            }
        }
        return list
    }

    // 处理图片
    private fun transformPic(data: List<MessageModel>?): List<MessageModel> {
        // Same expiry, status and type steps as transformMsg, but returns a read-only copy of the
        // list.
        Log.d("SQL", "transformPic  ")

        val list = mutableListOf<MessageModel>()
        data?.forEach {
            if (it.expireTime <= System.currentTimeMillis() + MyApplication.delay && it.expireTime != 0L) {
                dropMessage(it)
            } else {
                if (it.status == 0) {
                    it.status = 504
                    updateMessage(it)
                }
                if (it.status != -1 && it.type.sendResId != 0) {
                    list.add(it)
                }
            }
        }
        return list.toList()
    }

    /**
     * Like the paged friend query, but limited to the six objName values listed and passed through
     * transformMsg.
     */
    fun findReportChatHistoryMsgByFriendId(friendId: Int, offset: Int = 0, limit: Int = 10): List<MessageModel>? {
        Log.d("SQL", "findReportChatHistoryMsgByFriendId  ")

        return loadFriend(friendId)?.run {
            val list =
                dao.queryBuilder().where(MessageModelDao.Properties.FriendModeId.eq(friend_record_id)).where(MessageModelDao.Properties.UserModelId.eq(userModel.user_record_id))
                    .where(
                        MessageModelDao.Properties.ObjName.`in`(
                            // 聊天记录中消息类型包括文字、语音、文件、图片、表情、名片
                            MessageType.TxtMsg.rcName,
                            MessageType.VcMsg.rcName,
                            MessageType.FileMsg.rcName,
                            MessageType.ImgMsg.rcName,
                            MessageType.Emoji.rcName,
                            MessageType.CardMsg.rcName
                        )
                    )
                    .where(MessageModelDao.Properties.Status.notEq(-1))
                    .orderDesc(MessageModelDao.Properties.Message_record_id).offset(offset).limit(limit)
            transformMsg(
                list.build().list()
            ).filter { x -> !x.content.isNullOrEmpty() }
        }
    }

    /**
     * Paged like the friend version, but not passed through transformMsg, so expiry and the status
     * 0 rewrite are not applied here.
     */
    fun findListWithPageByGroupId(groupId: Int, offset: Int = 0, limit: Int = 10): List<MessageModel>? {
        Log.d("SQL", "findListWithPageByGroupId  ")

        return loadGroup(groupId)?.run {
            val builder = dao.queryBuilder()
                .where(MessageModelDao.Properties.GroupModelId.eq(group_record_id))
                .where(MessageModelDao.Properties.UserModelId.eq(userModel.user_record_id))
                .where(MessageModelDao.Properties.Status.notEq(-1))
                .orderDesc(MessageModelDao.Properties.Message_record_id)
            builder.offset(offset).limit(limit).build().list().filter { x -> !x.content.isNullOrEmpty() }
        }
    }

    // 处理 群未读消息
    fun findListWithPageByGroupId(
        groupId: Int,
        offset: Int = 0,
        time_stamp: Int,
        limit: Int = 10
    ): List<MessageModel>? {
        // -1 returns null. Otherwise messages strictly newer than time_stamp are paged newest
        // first, without transformMsg.
        if (time_stamp == -1) {
            return null
        }
        Log.d("SQL", "findListWithPageByGroupId  ")

        return loadGroup(groupId)?.run {
            val builder = dao.queryBuilder()
                .where(MessageModelDao.Properties.GroupModelId.eq(group_record_id))
                .where(MessageModelDao.Properties.UserModelId.eq(userModel.user_record_id))
                .where(MessageModelDao.Properties.Status.notEq(-1))
                .where(MessageModelDao.Properties.TimeStamp.gt(time_stamp))
                .orderDesc(MessageModelDao.Properties.Message_record_id)
            builder.offset(offset).limit(limit).build().list().filter { x -> !x.content.isNullOrEmpty() }
        }
    }

    /**
     * Soft delete: the row stays, but status -1 keeps it out of every listing query here.
     */
    fun dropMessage(message: MessageModel) {
        message.status = -1
        dao.update(message)
    }

    /**
     * Empties all six tables for every user, not just the current one.
     */
    fun deleteAll() {
        dao.deleteAll()
        uDao.deleteAll()
        fDao.deleteAll()
        gDao.deleteAll()
        mDao.deleteAll()
        hDao.deleteAll()
    }

    /**
     * Rewrites the JSON content's event, and type and extra when given. An empty type is not
     * written. timeStamp is raised by 1. If content is not valid JSON, the error is swallowed and
     * the message is returned unchanged without an update.
     */
    fun updateRTCEvent(msgId: Long, type: String? = null, event: String, pair: Pair<String, String>? = null): MessageModel? {
        return loadMessage(msgId)?.let {
            try {
                val obj = JSONObject(it.content)
                obj.put("event", event)
                type?.let { t ->
                    if (type.isNotEmpty()) obj.put("type", t)
                }
                pair?.let { p ->
                    obj.put("extra", JSONObject().put(p.first, p.second))
                }
                it.content = obj.toString()
                // Example: timeStamp 5_123 becomes 5_124 and is saved with the new content.
                it.timeStamp += 1
                dao.update(it)
            } catch (e: Exception) {
            }
            it
        }
    }

    /**
     * Not scoped to the current user. Only the first message with that order number changes, and
     * only while its state is 1. A content without a "state" field throws JSONException to the
     * caller.
     */
    fun updateOrder(order_num: String, i: Int) {
        dao.queryBuilder().where(MessageModelDao.Properties.OrderNum.eq(order_num)).list().let {
            if (it.isNotEmpty()) {
                val msgModel = it[0]
                val json = JSONObject(msgModel.content)
                if (json.getInt("state") == 1) {
                    json.put("state", i)
                    msgModel.content = json.toString()
                    dao.update(msgModel)
                }
            }
        }
    }

    /**
     * Counts Transfer messages from the friend to the user with status 200 or 1 in the last 86_400
     * seconds whose raw content contains the exact text "state":1. The LIKE test is textual, so
     * "state": 1 with a space would not match. Returns 0 when the friend is unknown.
     */
    fun unreadTransfer(friendId: Int): Int {
        return loadFriend(friendId)?.run {
            val from = userModel.chat_id
            val to = friend_chat_id
            // Plain seconds from the clock, without MyApplication.delay, minus one day.
            val currentTime = (System.currentTimeMillis() / 1000).toInt() - 86_400
            val count = dao.queryBuilder().where(
                MessageModelDao.Properties.SenderId.eq(to),
                MessageModelDao.Properties.ReceiverId.eq(from),
                MessageModelDao.Properties.ObjName.eq(MessageType.Transfer.rcName),
                MessageModelDao.Properties.Status.`in`(200, 1),
                MessageModelDao.Properties.Content.like("%\"state\":1%"),
                MessageModelDao.Properties.TimeStamp.gt(currentTime)
            ).count().toInt()
            return count
        } ?: 0
    }

    @Throws(JSONException::class)
    fun getImageList(target: Int, cmd: Int): List<MessageModel>? {
        // cmd 4 matches by friend record and cmd, cmd 8 matches by receiverId equal to the group's
        // gid, and any other cmd returns null. Hidden images are excluded. Content that is not
        // JSON throws JSONException.
        if (cmd == 4) {
            return loadFriend(target)?.run {
                userModel.chat_id
                friend_chat_id
                val sql = dao.queryBuilder()
                sql.where(MessageModelDao.Properties.FriendModeId.eq(friend_record_id))
                    .where(MessageModelDao.Properties.UserModelId.eq(userModel.user_record_id))
                    .where(MessageModelDao.Properties.ObjName.eq(MessageType.ImgMsg.rcName))
                    .where(MessageModelDao.Properties.Cmd.eq(cmd))
                    .where(MessageModelDao.Properties.Status.notEq(-1)).listIterator()
                return@run transformPic(sql.build().list().filter { !it.content.isNullOrEmpty() }.filter {
                    !JSONObject(
                        it.content
                    ).has(
                        "ishidden"
                    )
                }).filter { it.content != null }
            }
        } else if (cmd == 8) {
            // The group path skips transformPic, so expiry and the status 0 rewrite are not
            // applied to group images.
            val filteredList = loadGroup(target)?.run {
                val sql = dao.queryBuilder()
                sql.where(MessageModelDao.Properties.UserModelId.eq(userModel.user_record_id))
                    .where(MessageModelDao.Properties.ReceiverId.eq(gid))
                    .where(MessageModelDao.Properties.Status.notEq(-1))
                    .where(MessageModelDao.Properties.ObjName.eq(MessageType.ImgMsg.rcName)).build()
                sql.list().filter { !it.content.isNullOrEmpty() }.filter { !JSONObject(it.content).has("ishidden") }
            }
            return filteredList
        }
        return null
    }

    /**
     * Hard-deletes one history row as given; its messages are not touched.
     */
    fun deleteHistory(history: HistoryModel) {
        hDao.delete(history)
    }

    companion object {
        @Volatile
        private var instance: CommonSQL? = null

        fun getInstance(mContext: Context): CommonSQL =
            instance ?: synchronized(CommonSQL::class.java) {
                instance ?: CommonSQL(mContext).also { instance = it }
            }
    }

    /**
     * Checks across all users: true only when exactly one stored row has this messageId. Zero or
     * several rows give false.
     */
    fun containMsgIdOnlyOne(item: MessageModel): Boolean {
        val list =
            dao.queryBuilder()
                .where(MessageModelDao.Properties.MessageId.eq(item.messageId))
                .list()
        if (list.isNullOrEmpty() || list.size > 1) {
            return false
        }
        return true
    }
}
