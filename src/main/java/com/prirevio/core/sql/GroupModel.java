package com.prirevio.core.sql;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirevio.core.R;
import com.prirevio.core.glide.GlideApp;
import com.prirevio.core.util.DisplayUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;
import org.greenrobot.greendao.annotation.ToOne;
import org.greenrobot.greendao.converter.PropertyConverter;

@Entity
public class GroupModel {
    /**
     *  群id
     */
    @Id(autoincrement = true)
    private Long group_record_id;
    /**
     *  群名称
     */
    private String group_name;
    private int last_active_at;

    /**
     *  聚合id （大聚合）
     */
    private long gid;

    /**
     *  群创建人id
     */
    private int create_user_id;

    /**
     *  群id （大聚合）
     */
    private int id;

    /**
     *  群id （单群）
     */
    private int chat_group_id;

    private int user_id;

    private int create_at;

    /**
     *  别名
     */
    private String alias;
    /**
     *  消息免打扰：1 免打扰，-1不需要
     */
    private int message_disturb;
    /**
     *  是不是管理员 ： 1是  -1不是
     */
    private int is_admin;

    private int is_communication;

    /**
     *  是否可邀请
     */
    private int is_invite;
    @Convert(converter = ListIntConverter.class, columnType = String.class)
    private List<Integer> has_able_invite;
    private int from;
    private int status;
    private int signout_at;
    private int kickout_at;
    private int group_count;

    /**
     *  群头像
     */
    @Convert(converter = ListOneConverter.class, columnType = String.class)
    private List<One> avatar_list;

    private String share_code;

    private long userModelId;

    private String reserve;

    @ToOne(joinProperty = "userModelId")
    private UserModel userModel;

    /**
     * 显示头像 ，
     * 注意，imageviews 必须为4个
     * @param imageViews imageView
     */
    public void showAvatarByList(LinearLayout container, ImageView... imageViews){
        if (avatar_list == null){
            return;
        }
        for (ImageView imageView : imageViews){
            if (imageView != null){
                imageView.setVisibility(View.GONE);
            }
        }
        loadAvatar(0,imageViews);
        loadAvatar(1,imageViews);
        container.setVisibility(avatar_list.size() > 2 ? View.VISIBLE : View.GONE);
        loadAvatar(2,imageViews);
        loadAvatar(3,imageViews);
    }
    private void loadAvatar(int index,ImageView... imageViews){
        if (avatar_list != null && avatar_list.size()> index){
            imageViews[index].setVisibility(View.VISIBLE);
            Integer i = DisplayUtils.INSTANCE.dip2px(6f);
            int padding = i == null ? 12 : i;
            GlideApp.with(imageViews[index].getContext())
                    .load(avatar_list.get(index).avatar)
                    .placeholder(R.drawable.ic_default)
                    .apply(
                            new RequestOptions()
                                    .transform(
                                            new CenterInside(),
                                            new RoundedCorners(padding)))
                    .into(imageViews[index]);
        }
    }

    /**
     * 获取群名称
     * @return
     */
    public String getNewName(){
        if (TextUtils.isEmpty(group_name) || "未命名".equals(group_name)){
            if (avatar_list == null){
                return "未命名";
            }
            StringBuilder sb = new StringBuilder();
            for (One one: avatar_list){
                sb.append(one.nickname);
                sb.append(",");
            }
            if (sb.length() < 1){
                return group_name;
            }else {
                return sb.substring(0,sb.length()-1);
            }
        }else {
            return group_name;
        }
    }
    public static class ListOneConverter implements PropertyConverter<List<One>, String>{
        private Type listType = new TypeToken<List<One>>(){}.getType();
        private Gson gson = new Gson();
        @Override
        public List<One> convertToEntityProperty(String s) {
            try {
                return gson.fromJson(s,listType);
            }catch (Throwable t){
                return null;
            }
        }

        @Override
        public String convertToDatabaseValue(List<One> oneList) {
            try {
                return gson.toJson(oneList,listType);
            }catch (Throwable t){
                return null;
            }
        }
    }
    public static class ListIntConverter implements PropertyConverter<List<Integer>, String>{
        private Type listType = new TypeToken<List<Integer>>(){}.getType();
        private Gson gson = new Gson();
        @Override
        public List<Integer> convertToEntityProperty(String s) {
            try {
                return gson.fromJson(s,listType);
            }catch (Throwable t){
                return null;
            }
        }

        @Override
        public String convertToDatabaseValue(List<Integer> intList) {
            try {
                return gson.toJson(intList,listType);
            }catch (Throwable t){
                return null;
            }
        }
    }
    public static class One {

        public String nickname;
        public  String avatar;
    }

    @Generated(hash = 1112258084)
    private transient Long userModel__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    @Generated(hash = 191566906)
    private transient GroupModelDao myDao;
    @Generated(hash = 375520435)
    public GroupModel(Long group_record_id, String group_name, int last_active_at,
            long gid, int create_user_id, int id, int chat_group_id, int user_id,
            int create_at, String alias, int message_disturb, int is_admin,
            int is_invite, List<Integer> has_able_invite, int is_communication,
            int from, int status, int signout_at, int kickout_at, int group_count,
            List<One> avatar_list, String share_code, long userModelId,
            String reserve) {
        this.group_record_id = group_record_id;
        this.group_name = group_name;
        this.last_active_at = last_active_at;
        this.gid = gid;
        this.create_user_id = create_user_id;
        this.id = id;
        this.chat_group_id = chat_group_id;
        this.user_id = user_id;
        this.create_at = create_at;
        this.alias = alias;
        this.message_disturb = message_disturb;
        this.is_admin = is_admin;
        this.is_invite = is_invite;
        this.has_able_invite = has_able_invite;
        this.is_communication = is_communication;
        this.from = from;
        this.status = status;
        this.signout_at = signout_at;
        this.kickout_at = kickout_at;
        this.group_count = group_count;
        this.avatar_list = avatar_list;
        this.share_code = share_code;
        this.userModelId = userModelId;
        this.reserve = reserve;
    }
    @Generated(hash = 831101194)
    public GroupModel() {
    }
    public Long getGroup_record_id() {
        return this.group_record_id;
    }
    public void setGroup_record_id(Long group_record_id) {
        this.group_record_id = group_record_id;
    }
    public String getGroup_name() {
        return this.group_name;
    }
    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }
    public int getLast_active_at() {
        return this.last_active_at;
    }
    public void setLast_active_at(int last_active_at) {
        this.last_active_at = last_active_at;
    }
    public long getGid() {
        return this.gid;
    }
    public void setGid(long gid) {
        this.gid = gid;
    }
    public int getCreate_user_id() {
        return this.create_user_id;
    }
    public void setCreate_user_id(int create_user_id) {
        this.create_user_id = create_user_id;
    }
    public int getId() {
        return this.id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getChat_group_id() {
        return this.chat_group_id;
    }
    public void setChat_group_id(int chat_group_id) {
        this.chat_group_id = chat_group_id;
    }
    public int getUser_id() {
        return this.user_id;
    }
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
    public int getCreate_at() {
        return this.create_at;
    }
    public void setCreate_at(int create_at) {
        this.create_at = create_at;
    }
    public String getAlias() {
        return this.alias;
    }
    public void setAlias(String alias) {
        this.alias = alias;
    }
    public int getMessage_disturb() {
        return this.message_disturb;
    }
    public void setMessage_disturb(int message_disturb) {
        this.message_disturb = message_disturb;
    }
    public int getIs_admin() {
        return this.is_admin;
    }
    public void setIs_admin(int is_admin) {
        this.is_admin = is_admin;
    }
    public int getIs_communication() {
        return this.is_communication;
    }
    public void setIs_communication(int is_communication) {
        this.is_communication = is_communication;
    }
    public int getFrom() {
        return this.from;
    }
    public void setFrom(int from) {
        this.from = from;
    }
    public int getStatus() {
        return this.status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public int getSignout_at() {
        return this.signout_at;
    }
    public void setSignout_at(int signout_at) {
        this.signout_at = signout_at;
    }
    public int getKickout_at() {
        return this.kickout_at;
    }
    public void setKickout_at(int kickout_at) {
        this.kickout_at = kickout_at;
    }
    public int getGroup_count() {
        return this.group_count;
    }
    public void setGroup_count(int group_count) {
        this.group_count = group_count;
    }
    public List<One> getAvatar_list() {
        return this.avatar_list;
    }
    public void setAvatar_list(List<One> avatar_list) {
        this.avatar_list = avatar_list;
    }
    public String getShare_code() {
        return this.share_code;
    }
    public void setShare_code(String share_code) {
        this.share_code = share_code;
    }
    public long getUserModelId() {
        return this.userModelId;
    }
    public void setUserModelId(long userModelId) {
        this.userModelId = userModelId;
    }
    public String getReserve() {
        return this.reserve;
    }
    public void setReserve(String reserve) {
        this.reserve = reserve;
    }
    /** To-one relationship, resolved on first access. */
    @Generated(hash = 788353396)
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
    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 1805471626)
    public void setUserModel(@NotNull UserModel userModel) {
        if (userModel == null) {
            throw new DaoException(
                    "To-one property 'userModelId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.userModel = userModel;
            userModelId = userModel.getUser_record_id();
            userModel__resolvedKey = userModelId;
        }
    }
    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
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
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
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
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated(hash = 713229351)
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }
    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 1767291190)
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getGroupModelDao() : null;
    }
    public int getIs_invite() {
        return this.is_invite;
    }
    public void setIs_invite(int is_invite) {
        this.is_invite = is_invite;
    }
    public List<Integer> getHas_able_invite() {
        return this.has_able_invite;
    }
    public void setHas_able_invite(List<Integer> has_able_invite) {
        this.has_able_invite = has_able_invite;
    }

}
