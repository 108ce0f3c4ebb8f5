/*
 * Holds one GROUP_MEMBER row as plain fields whose getters and setters GroupMemberDao uses to bind
 * and read columns. It also has display helpers: getNewName picks the alias or else the nickname,
 * and getFirstChar and getFirstIndex derive a first character and its code from that name.
 */
package com.prirevio.core.sql;

import android.text.TextUtils;

import com.prirevio.core.util.DataUtils;

/**
 * A member of one group, stored per group and per logged-in user; shaped like FriendModel.
 * is_me also carries the UI sentinels -1 (add cell or collected copy) and -2 (remove cell).
 */
public class GroupMember {

    public String getNewName(){
        // Empty or null alias falls back to nickname, which may itself be null.
        if (TextUtils.isEmpty(alias)){
            return nickname;
        }
        return alias;
    }

    public String getFirstChar(){
        // The name passed in is null when both alias and nickname are null.
        return DataUtils.INSTANCE.firstChat(getNewName());
    }

    /**
     * Returns the UTF-16 code of the first character of getFirstChar.
     */
    public int getFirstIndex(){
        // If getFirstChar returns an empty string, chars[0] throws ArrayIndexOutOfBoundsException.
        char[] chars = getFirstChar().toCharArray();
        return chars[0];
    }

    /**
     * Null until the row is inserted; GroupMemberDao.updateKeyAfterInsert then sets it to the
     * SQLite row id.
     */
    private Long member_record_id;
    private int friend_id;//好友Id
    private long chat_id;//聊天Id
    private String nickname;//昵称
    private String alias;//群内昵称
    private String avatar;//头像
    private int is_me;//是否是自己
    private int is_admin;//是否是群主
    private int is_friend;//是否是好友
    private int is_collect;//是否加入收藏
    /**
     * Both links are primitive longs, so an unset link is 0 rather than null, and it is still
     * stored because both columns are NOT NULL.
     */
    private long groupModelId;
    private long userModelId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GroupMemberDao myDao;

    /**
     * Parameters follow the GROUP_MEMBER column order, and GroupMemberDao.readEntity passes cursor
     * values by position, so reordering either side puts values into the wrong fields.
     */
    public GroupMember(Long member_record_id, int friend_id, long chat_id, String nickname, String alias, String avatar, int is_me, int is_admin, int is_friend, int is_collect, long groupModelId, long userModelId) {
        this.member_record_id = member_record_id;
        this.friend_id = friend_id;
        this.chat_id = chat_id;
        this.nickname = nickname;
        this.alias = alias;
        this.avatar = avatar;
        this.is_me = is_me;
        this.is_admin = is_admin;
        this.is_friend = is_friend;
        this.is_collect = is_collect;
        this.groupModelId = groupModelId;
        this.userModelId = userModelId;
    }

    /**
     * Leaves the key null and every number 0, so inserting this object lets SQLite assign
     * member_record_id.
     */
    public GroupMember() {
    }

    public Long getMember_record_id() {
        return member_record_id;
    }

    public void setMember_record_id(Long member_record_id) {
        this.member_record_id = member_record_id;
    }

    public int getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(int friend_id) {
        this.friend_id = friend_id;
    }

    public long getChat_id() {
        return chat_id;
    }

    public void setChat_id(long chat_id) {
        this.chat_id = chat_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getIs_me() {
        return is_me;
    }

    public void setIs_me(int is_me) {
        this.is_me = is_me;
    }

    public int getIs_admin() {
        return is_admin;
    }

    public void setIs_admin(int is_admin) {
        this.is_admin = is_admin;
    }

    public int getIs_friend() {
        return is_friend;
    }

    public void setIs_friend(int is_friend) {
        this.is_friend = is_friend;
    }

    public int getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(int is_collect) {
        this.is_collect = is_collect;
    }

    public long getGroupModelId() {
        return groupModelId;
    }

    public void setGroupModelId(long groupModelId) {
        this.groupModelId = groupModelId;
    }

    public long getUserModelId() {
        return userModelId;
    }

    public void setUserModelId(long userModelId) {
        this.userModelId = userModelId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // myDao follows the session, so passing a null session clears both fields.
        myDao = daoSession != null ? daoSession.getGroupMemberDao() : null;
    }
}
