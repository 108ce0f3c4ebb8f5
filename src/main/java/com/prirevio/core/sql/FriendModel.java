/*
 * Holds one friend record both as a database row and as a Parcelable value. Display helpers prefer
 * the alias over the nickname and derive a first character for indexing. A to-one link to a user
 * row is kept as userModelId and loaded lazily through the DaoSession that __setDaoSession
 * attaches. The same call supplies the DAO that delete, refresh and update delegate to. Parcelling
 * writes the plain fields in one fixed order and leaves out the session, the DAO and the cached
 * user, so an unparcelled copy stays detached until a session is set again.
 */
package com.prirevio.core.sql;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.prirevio.core.util.DataUtils;

import org.greenrobot.greendao.DaoException;

public class FriendModel implements Parcelable {

    /**
     * TextUtils.isEmpty treats null and an empty string alike: with alias null or "" and nickname
     * "abc" this returns "abc", and with alias "xy" it returns "xy". The nickname may itself be
     * null.
     */
    public String getNewName(){
        if (TextUtils.isEmpty(alias)){
            return nickname;
        }
        return alias;
    }

    public String getFirstChar(){
        // Derives the character from the same name getNewName picks, so setting an alias changes
        // where the friend is grouped.
        return DataUtils.INSTANCE.firstChat(getNewName());
    }

    /**
     * Expects getFirstChar to return at least one character and returns that char's UTF-16 code as
     * an int, so "A" gives 65, a number callers can sort or bucket by.
     */
    public int getFirstIndex(){
        char[] chars = getFirstChar().toCharArray();
        return chars[0];
    }



    /**
     * Boxed so it can be null; the parcel code writes a presence byte ahead of it.
     */
    private Long friend_record_id;
    private int friend_id;
    private int user_id;
    private int is_back;//是否是背靠背好友
    private String nickname;//昵称
    private String avatar;//头像
    private String remark;//备注
    private int is_friend;//是否是好友
    private int is_collect;//是否加入收藏
    private int is_pass;//申请是否允许
    private String alias;//昵称
    private int is_me;//是否是自己
    private String mail;//邮箱
    private String from;//来源
    private String display_phone;//显示号码
    private String display_id;
    private String mobile;//手机号码
    private int create_at;//创建时间
    private long friend_chat_id;//聊天室Id
    private int message_retention;//消息保留
    private int message_disturb;//消息免打扰
    private int sex;//性别

    private String sign;//个性签名

    /**
     * Foreign key of the to-one user link. Being a primitive long it always holds a value, and
     * setUserModel refuses null to keep it set.
     */
    private long userModelId;
    /**
     * Only takes effect when Gson is configured to honour Expose, and then this field is neither
     * written nor read; the user is reached through getUserModel instead.
     */
    @Expose(deserialize = false,serialize = false)
    private UserModel userModel;

    private String reserve;

    /**
     * Key the cached userModel was loaded for, with null meaning nothing has been resolved yet. It
     * is transient, like the session fields below.
     */
    private transient Long userModel__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient FriendModelDao myDao;
    /**
     * Sets every persisted field at once. The argument order follows neither the field
     * declarations nor the parcel layout, so match arguments name by name.
     */
    public FriendModel(Long friend_record_id, int friend_id, String nickname,
            String avatar, String remark, int is_collect, int is_back, String alias,
            String mail, String from, String display_phone, String mobile,
            int create_at, int is_pass, int is_friend, int is_me, int user_id,
            String display_id, long friend_chat_id, int message_retention,
            int message_disturb, int sex, String sign, long userModelId,
            String reserve) {
        this.friend_record_id = friend_record_id;
        this.friend_id = friend_id;
        this.nickname = nickname;
        this.avatar = avatar;
        this.remark = remark;
        this.is_collect = is_collect;
        this.is_back = is_back;
        this.alias = alias;
        this.mail = mail;
        this.from = from;
        this.display_phone = display_phone;
        this.mobile = mobile;
        this.create_at = create_at;
        this.is_pass = is_pass;
        this.is_friend = is_friend;
        this.is_me = is_me;
        this.user_id = user_id;
        this.display_id = display_id;
        this.friend_chat_id = friend_chat_id;
        this.message_retention = message_retention;
        this.message_disturb = message_disturb;
        this.sex = sex;
        this.sign = sign;
        this.userModelId = userModelId;
        this.reserve = reserve;
    }

    /**
     * Leaves every int at 0, the strings and friend_record_id null, and no session attached.
     */
    public FriendModel() {
    }

    public Long getFriend_record_id() {
        return friend_record_id;
    }

    public void setFriend_record_id(Long friend_record_id) {
        this.friend_record_id = friend_record_id;
    }

    public int getFriend_id() {
        return this.friend_id;
    }

    public void setFriend_id(int friend_id) {
        this.friend_id = friend_id;
    }
    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(int is_collect) {
        this.is_collect = is_collect;
    }

    public int getIs_back() {
        return is_back;
    }

    public void setIs_back(int is_back) {
        this.is_back = is_back;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getDisplay_phone() {
        return display_phone;
    }

    public void setDisplay_phone(String display_phone) {
        this.display_phone = display_phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getCreate_at() {
        return create_at;
    }

    public void setCreate_at(int create_at) {
        this.create_at = create_at;
    }

    public int getIs_pass() {
        return is_pass;
    }

    public void setIs_pass(int is_pass) {
        this.is_pass = is_pass;
    }

    public int getIs_friend() {
        return is_friend;
    }

    public void setIs_friend(int is_friend) {
        this.is_friend = is_friend;
    }

    public int getIs_me() {
        return is_me;
    }

    public void setIs_me(int is_me) {
        this.is_me = is_me;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getDisplay_id() {
        return display_id;
    }

    public void setDisplay_id(String display_id) {
        this.display_id = display_id;
    }

    public long getFriend_chat_id() {
        return friend_chat_id;
    }

    public void setFriend_chat_id(long friend_chat_id) {
        this.friend_chat_id = friend_chat_id;
    }

    public int getMessage_retention() {
        return message_retention;
    }

    public void setMessage_retention(int message_retention) {
        this.message_retention = message_retention;
    }

    public int getMessage_disturb() {
        return message_disturb;
    }

    public void setMessage_disturb(int message_disturb) {
        this.message_disturb = message_disturb;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public long getUserModelId() {
        return userModelId;
    }

    public void setUserModelId(long userModelId) {
        this.userModelId = userModelId;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public UserModel getUserModel() {
        // Lazy load keyed by id: a reload happens only when nothing has been resolved or
        // userModelId has changed since. For example, a cached key of 5 with userModelId 7
        // triggers a fresh load of 7. The equals call compares values because __key is boxed to
        // Long.
        long __key = this.userModelId;
        if (userModel__resolvedKey == null
                || !userModel__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            // Loading needs a session, and an entity built with new or read from a parcel has none
            // until __setDaoSession runs.
            if (daoSession == null) {
                throw new DaoException(
                        "Entity is detached from DAO context");
            }
            UserModelDao targetDao = daoSession.getUserModelDao();
            // The load runs outside the lock and yields null when no user row has this key; that
            // null is then cached under the key like any result.
            UserModel userModelNew = targetDao.load(__key);
            // Assigns the object and its key together under the instance lock, so a concurrent
            // setUserModel cannot leave them paired with different users.
            synchronized (this) {
                userModel = userModelNew;
                userModel__resolvedKey = __key;
            }
        }
        return userModel;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setUserModel(UserModel userModel) {
        // userModelId is a primitive long with no null state, so the link cannot be cleared.
        if (userModel == null) {
            throw new DaoException(
                    "To-one property 'userModelId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.userModel = userModel;
            // Copies the user's key into the foreign key and marks it resolved, so the next
            // getUserModel returns this object without a query.
            userModelId = userModel.getUser_record_id();
            userModel__resolvedKey = userModelId;
        }
    }
    
    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession; without it there is no DAO to act through.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Overwrites this object's fields with the values stored in its row.
        myDao.refresh(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes all current field values to the row keyed by friend_record_id.
        myDao.update(this);
    }

    /**
     * Android calls this to rebuild objects from a Parcel; newArray only allocates an empty array
     * of the requested size.
     */
    public static final Creator<FriendModel> CREATOR = new Creator<FriendModel>() {
        @Override
        public FriendModel createFromParcel(Parcel in) {
            return new FriendModel(in);
        }

        @Override
        public FriendModel[] newArray(int size) {
            return new FriendModel[size];
        }
    };

    protected FriendModel(Parcel in) {
        // Reads must mirror writeToParcel in type and order exactly. A flag byte of 0 means the
        // key was null, and any other value means a long follows.
        if (in.readByte() == 0) {
            friend_record_id = null;
        } else {
            friend_record_id = in.readLong();
        }
        friend_id = in.readInt();
        nickname = in.readString();
        avatar = in.readString();
        remark = in.readString();
        is_collect = in.readInt();
        is_back = in.readInt();
        alias = in.readString();
        mail = in.readString();
        from = in.readString();
        display_phone = in.readString();
        mobile = in.readString();
        create_at = in.readInt();
        is_pass = in.readInt();
        is_friend = in.readInt();
        is_me = in.readInt();
        user_id = in.readInt();
        display_id = in.readString();
        friend_chat_id = in.readLong();
        message_retention = in.readInt();
        message_disturb = in.readInt();
        sex = in.readInt();
        sign = in.readString();
        // Only the user's key is carried; the user object, session and DAO are not restored, so
        // getUserModel throws until a session is attached.
        userModelId = in.readLong();
        reserve = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel has no nullable long, so a flag byte precedes the key: key 12 becomes byte 1 then
        // long 12, and null becomes a single byte 0.
        if (friend_record_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(friend_record_id);
        }
        dest.writeInt(friend_id);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(remark);
        dest.writeInt(is_collect);
        dest.writeInt(is_back);
        dest.writeString(alias);
        dest.writeString(mail);
        dest.writeString(from);
        dest.writeString(display_phone);
        dest.writeString(mobile);
        dest.writeInt(create_at);
        dest.writeInt(is_pass);
        dest.writeInt(is_friend);
        dest.writeInt(is_me);
        dest.writeInt(user_id);
        dest.writeString(display_id);
        dest.writeLong(friend_chat_id);
        dest.writeInt(message_retention);
        dest.writeInt(message_disturb);
        dest.writeInt(sex);
        dest.writeString(sign);
        dest.writeLong(userModelId);
        dest.writeString(reserve);
    }
    
    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: myDao becomes null, so delete, refresh, update and any
        // getUserModel call that must load throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getFriendModelDao() : null;
    }
}
