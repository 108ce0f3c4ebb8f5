/*
 * Holds one chat-list entry: row ids pointing at a MessageModel and a UserModel, plus a target id,
 * an unread count and an @-mention flag. Before use, __setDaoSession must attach it to a
 * DaoSession; getMessageModel and getUserModel then load the related rows lazily and cache them
 * against the foreign key they were resolved for, and delete, refresh and update forward to this
 * entity's DAO. The Parcelable methods carry only the scalar fields, so an unparcelled copy has no
 * session and no cached relations. isTop decides pinning by looking up targetId in two preference
 * sets keyed by userModelId.
 */
package com.prirevio.core.sql;

import android.os.Parcel;
import android.os.Parcelable;

import com.prirevio.core.util.Preference;

import java.util.Set;

import org.greenrobot.greendao.DaoException;

public class HistoryModel implements Parcelable { // 消息列表
    private Long history_record_id ; // 主键
    private int targetId ; // 指向用户表的ID或者群聊信息表的ID

    private MessageModel messageModel ; // 最新消息记录
    /**
     * A primitive foreign key with no null state; setMessageModel keeps it equal to the cached
     * object's key.
     */
    private long messageModelId  ;
    private UserModel userModel ; // 当前用户信息
    private long userModelId ;

    private int unReadCount ; // 未读消息数量

    private int at ; // 若是群聊，是否有人 @了我

    private String reserve ;// 预留字段
    /** Used to resolve relations */
    private transient DaoSession daoSession;
    /** Used for active entity operations. */
    private transient HistoryModelDao myDao;
    /** Used to resolve relations */
    private transient Long messageModel__resolvedKey;
    /** Used to resolve relations */
    private transient Long userModel__resolvedKey;

    /**
     * Takes only ids and scalars; relation objects stay null until a getter resolves them through
     * an attached session.
     */
    public HistoryModel(Long history_record_id, int targetId, long messageModelId,
                        long userModelId, int unReadCount, int at, String reserve) {
        this.history_record_id = history_record_id;
        this.targetId = targetId;
        this.messageModelId = messageModelId;
        this.userModelId = userModelId;
        this.unReadCount = unReadCount;
        this.at = at;
        this.reserve = reserve;
    }

    public HistoryModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a leading byte of 0 means
     * history_record_id was null.
     */
    protected HistoryModel(Parcel in) {
        if (in.readByte() == 0) {
            history_record_id = null;
        } else {
            history_record_id = in.readLong();
        }
        targetId = in.readInt();
        messageModelId = in.readLong();
        userModelId = in.readLong();
        unReadCount = in.readInt();
        at = in.readInt();
        reserve = in.readString();
    }

    public boolean isTop() {
        // Both keys are built from userModelId, so for user 7 the sets come from "top-group-7" and
        // "top-single-7"; targetId is compared as a decimal string, meaning 42 matches "42", and a
        // match in either set counts, with the group set checked first.
        Set<String> groups = Preference.INSTANCE.getChatTop("top-group-" + userModelId);
        Set<String> user = Preference.INSTANCE.getChatTop("top-single-" + userModelId);

        if(groups != null && groups.contains(targetId + "")) {
            return true;
        } else {
            return user != null && user.contains(targetId + "");
        }
    }

    public Long getHistory_record_id() {
        return history_record_id;
    }

    public void setHistory_record_id(Long history_record_id) {
        this.history_record_id = history_record_id;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public long getMessageModelId() {
        return messageModelId;
    }

    public void setMessageModelId(long messageModelId) {
        this.messageModelId = messageModelId;
    }

    public long getUserModelId() {
        return userModelId;
    }

    public void setUserModelId(long userModelId) {
        this.userModelId = userModelId;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getAt() {
        return at;
    }

    public void setAt(int at) {
        this.at = at;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    /** To-one relationship, resolved on first access. */
    public MessageModel getMessageModel() {
        long __key = this.messageModelId;
        // Reloads when nothing has been resolved yet or when messageModelId has changed since the
        // last load, for example after setMessageModelId(5) following a load for 3; the loaded
        // value may be null if no row has that key.
        if (messageModel__resolvedKey == null || !messageModel__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MessageModelDao targetDao = daoSession.getMessageModelDao();
            MessageModel messageModelNew = targetDao.load(__key);
            // Both fields are updated under one lock so the cached object and the key it belongs
            // to change together.
            synchronized (this) {
                messageModel = messageModelNew;
                messageModel__resolvedKey = __key;
            }
        }
        return messageModel;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setMessageModel(MessageModel messageModel) {
        // The foreign key is a primitive long and cannot express absence, so a null relation is
        // refused.
        if (messageModel == null) {
            throw new DaoException(
                "To-one property 'messageModelId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.messageModel = messageModel;
            messageModelId = messageModel.getMessage_record_id();
            messageModel__resolvedKey = messageModelId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public UserModel getUserModel() {
        long __key = this.userModelId;
        // Uses the same staleness rule as getMessageModel, keyed on userModelId.
        if (userModel__resolvedKey == null || !userModel__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserModelDao targetDao = daoSession.getUserModelDao();
            UserModel userModelNew = targetDao.load(__key);
            synchronized (this) {
                userModel = userModelNew;
                userModel__resolvedKey = __key;
            }
        }
        return userModel;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setUserModel(UserModel userModel) {
        if (userModel == null) {
            throw new DaoException(
                "To-one property 'userModelId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            // Setting the object also rewrites userModelId and marks it resolved, so the next
            // getUserModel call returns this object without a load.
            this.userModel = userModel;
            userModelId = userModel.getUser_record_id();
            userModel__resolvedKey = userModelId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. 
     *  Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is assigned only in __setDaoSession, so entities built by a constructor or from a
        // Parcel throw here until attached.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }   
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. 
     *  Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }   
        myDao.refresh(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. 
     *  Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }   
        myDao.update(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A presence byte precedes the nullable key because Parcel has no null marker for a long.
        if (history_record_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(history_record_id);
        }
        dest.writeInt(targetId);
        dest.writeLong(messageModelId);
        dest.writeLong(userModelId);
        dest.writeInt(unReadCount);
        dest.writeInt(at);
        // The relation objects, session and resolved keys are not written, so the receiving side
        // must attach again before relations can be loaded.
        dest.writeString(reserve);
    }

    public static final Parcelable.Creator<HistoryModel> CREATOR = new Parcelable.Creator<HistoryModel>() {
        @Override
        public HistoryModel createFromParcel(Parcel in) {
            return new HistoryModel(in);
        }

        @Override
        public HistoryModel[] newArray(int size) {
            return new HistoryModel[size];
        }
    };

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, after which delete, refresh, update and relation
        // loading throw DaoException.
        myDao = daoSession != null ? daoSession.getHistoryModelDao() : null;
    }
}
