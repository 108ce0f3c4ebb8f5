package com.prirevio.core.sql;

import com.prirevio.core.util.DataUtils;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.ToOne;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @property <private int cmd>    4-朋友会话列表消息
 *                                8-群聊天消息
 *
 * @property <private String content> 内容 json, 含 extra
 * @property <private long senderId> 发送人
 * @property <private int timeStamp> 时间戳
 * @property <private long messageId> 消息记录id
 * @property <private int status> 消息状态
 * @property <private long expireTime> 过期时间
 * @property <private long userModelId> 用户id
 * @property <private long friendModeId> 朋友id
 * @property <private long groupModelId> 群组id
 *
 */
@Entity
public class MessageModel {
    @Id(autoincrement = true)
    private Long message_record_id;

    @Property(nameInDb = "CMD")
    private int cmd;

    @Property(nameInDb = "OBJ_NAME")
    private String objName;

    @Property(nameInDb = "CONTENT")
    private String content;

    @Property(nameInDb = "SENDER_ID")
    private long senderId;

    @Property(nameInDb = "RECEIVER_ID")
    private long receiverId;

    @Property(nameInDb = "TIME_STAMP")
    private int timeStamp;

    @Property(nameInDb = "MESSAGE_ID")
    private long messageId;

    @Property(nameInDb = "STATUS")
    private int status;

    @Property(nameInDb = "EXPIRETIME")
    private long expireTime;

    @Property(nameInDb = "USER_MODEL_ID")
    private long userModelId;

    @ToOne(joinProperty = "userModelId")
    private UserModel userModel;

    @Property(nameInDb = "ORDER_NUM")
    private String orderNum;

    @Property(nameInDb = "FRIEND_MODE_ID")
    private long friendModeId;

    @ToOne(joinProperty = "friendModeId")
    private FriendModel friendModel;

    @Property(nameInDb = "GROUP_MODEL_ID")
    private long groupModelId;

    @ToOne(joinProperty = "groupModelId")
    private GroupModel groupModel;

    @Property(nameInDb = "RESERVE")
    private String reserve;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MessageModelDao myDao;

    private transient Long userModel__resolvedKey;

    private transient Long friendModel__resolvedKey;

    private transient Long groupModel__resolvedKey;


    @Generated(hash = 355280328)
    public MessageModel(Long message_record_id, int cmd, String objName,
                        String content, long senderId, long receiverId, int timeStamp,
                        long messageId, int status, long expireTime, long userModelId,
                        String orderNum, long friendModeId, long groupModelId,
                        String reserve) {
        this.message_record_id = message_record_id;
        this.cmd = cmd;
        this.objName = objName;
        this.content = content;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.timeStamp = timeStamp;
        this.messageId = messageId;
        this.status = status;
        this.expireTime = expireTime;
        this.userModelId = userModelId;
        this.orderNum = orderNum;
        this.friendModeId = friendModeId;
        this.groupModelId = groupModelId;
        this.reserve = reserve;
    }

    @Generated(hash = 585040212)
    public MessageModel() {
    }


    public int getDisturb() {
        if (cmd == 4 && getFriendModel() != null) {
            // 朋友
            return getFriendModel().getMessage_disturb();

        } else {
            if (cmd == 8 && getGroupModel() != null) {
                // 群发
                return getGroupModel().getMessage_disturb();
            }
        }
        return 0;
    }

    public String getNewName() {
        if (cmd == 4 && getFriendModel() != null) {
            // 朋友
            return getFriendModel().getNewName();

        } else {
            if (cmd == 8 && getGroupModel() != null) {
                // 群
                return getGroupModel().getNewName();
            }
        }
        return "";
    }


    public MessageType getType() {
        return getType(objName);
    }

    public static MessageType getType(String objName) {
        for (MessageType type : MessageType.values()) {
            if (objName.contains(type.name())) {
                return type;
            }
        }
        return MessageType.ProfileNtf;
    }

    public int getRetention() {
        try {
            JSONObject object = DataUtils.INSTANCE.getJSONObject(content, "extra");
            if (object != null && object.has("message_retention")) {
                return object.getInt("message_retention");
            }
        } catch (Exception e) {


        }
        return 0;
    }

    public void setRetention(int retention) {
        try {
            JSONObject object = new JSONObject(content);
            JSONObject object1 = DataUtils.INSTANCE.getJSONObject(content, "extra");
            if (object1 != null && object1.has("message_retention")) {
                object1.put("message_retention",retention);
                object.put("extra",object1);
                setContent(object.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getAt() {
        // @
        try {
            if (cmd == 8 && MessageModel.getType(objName) == MessageType.TxtMsg) {
                JSONObject object = DataUtils.INSTANCE.getJSONObject(content, "extra");
                if (object!= null && object.has("at")) {
                    JSONArray array = object.getJSONArray("at");
                    for (int i = 0; i < array.length(); i++) {
                        if (array.getInt(i) == -1 ||
                                array.getInt(i) == getUserModel().getChat_id()) {
                            return 1;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    public boolean getDist(long userId) {
        // 音视频 txt
        if (MessageModel.getType(objName) == MessageType.InfoNtf) {
            return false;
        }
        int peerId =  (int) senderId;
        if (MessageModel.getType(objName) == MessageType.RTCMsg) {
            try {
                JSONObject info = new JSONObject(content);
                peerId = info.getInt("offer");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return peerId == userId;
    }


    public Long getMessage_record_id() {
        return this.message_record_id;
    }

    public void setMessage_record_id(Long message_record_id) {
        this.message_record_id = message_record_id;
    }

    public int getCmd() {
        return this.cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getObjName() {
        return this.objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getSenderId() {
        return this.senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public long getReceiverId() {
        return this.receiverId;
    }

    public void setReceiverId(long receiverId) {
        this.receiverId = receiverId;
    }

    public int getTimeStamp() {
        return this.timeStamp;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getMessageId() {
        return this.messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getExpireTime() {
        return this.expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getUserModelId() {
        return this.userModelId;
    }

    public void setUserModelId(long userModelId) {
        this.userModelId = userModelId;
    }

    public long getFriendModeId() {
        return this.friendModeId;
    }

    public void setFriendModeId(long friendModeId) {
        this.friendModeId = friendModeId;
    }

    public long getGroupModelId() {
        return this.groupModelId;
    }

    public void setGroupModelId(long groupModelId) {
        this.groupModelId = groupModelId;
    }

    public String getReserve() {
        return this.reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    @Generated(hash = 925477592)
    public UserModel getUserModel() {
        long __key = this.userModelId;
        if (userModel__resolvedKey == null
                || !userModel__resolvedKey.equals(__key)) {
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

    /**
     * called by internal mechanisms, do not call yourself.
     */
    @Generated(hash = 1140314489)
    public void setUserModel(@NotNull UserModel userModel) {
        if (userModel == null) {
            throw new DaoException("To-one property 'userModelId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.userModel = userModel;
            userModelId = userModel.getUser_record_id();
            userModel__resolvedKey = userModelId;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    @Generated(hash = 128227216)
    public FriendModel getFriendModel() {
        long __key = this.friendModeId;
        if (friendModel__resolvedKey == null
                || !friendModel__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FriendModelDao targetDao = daoSession.getFriendModelDao();
            FriendModel friendModelNew = targetDao.load(__key);
            synchronized (this) {
                friendModel = friendModelNew;
                friendModel__resolvedKey = __key;
            }
        }
        return friendModel;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    @Generated(hash = 661988371)
    public void setFriendModel(@NotNull FriendModel friendModel) {
        if (friendModel == null) {
            throw new DaoException("To-one property 'friendModeId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.friendModel = friendModel;
            friendModeId = friendModel.getFriend_record_id();
            friendModel__resolvedKey = friendModeId;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    @Generated(hash = 691810173)
    public GroupModel getGroupModel() {
        long __key = this.groupModelId;
        if (groupModel__resolvedKey == null
                || !groupModel__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GroupModelDao targetDao = daoSession.getGroupModelDao();
            GroupModel groupModelNew = targetDao.load(__key);
            synchronized (this) {
                groupModel = groupModelNew;
                groupModel__resolvedKey = __key;
            }
        }
        return groupModel;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    @Generated(hash = 861458105)
    public void setGroupModel(@NotNull GroupModel groupModel) {
        if (groupModel == null) {
            throw new DaoException("To-one property 'groupModelId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.groupModel = groupModel;
            groupModelId = groupModel.getGroup_record_id();
            groupModel__resolvedKey = groupModelId;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated(hash = 128553479)
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated(hash = 1942392019)
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated(hash = 713229351)
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public String getOrderNum() {
        return this.orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    @Generated(hash = 432718202)
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMessageModelDao() : null;
    }


}
