/*
 * Holds one USER_MODEL record as a plain mutable bean: a nullable Long record id plus thirty-three
 * other fields. Each field has a getter and setter that read or write it directly, with no checks
 * or conversions. The full constructor assigns every field in declaration order, and the empty
 * constructor leaves the fields at Java defaults. MessageModelDao attaches an instance to a
 * message when its deep join finds a matching USER_MODEL row. The class defines no equals or
 * hashCode, so two instances with the same field values are unequal under equals.
 */
package com.prirevio.core.sql;

/** 
 * Entity mapped to table "USER_MODEL".
 */
public class UserModel {

    /**
     * Only this field is boxed, so only it can be null, as on an object built with the empty
     * constructor. Every other number defaults to 0, so a stored 0 can't be told apart from a
     * value that was never set.
     */
    private Long user_record_id;
    /**
     * No code here ties id, user_id, display_id and user_record_id together; setting one leaves
     * the others unchanged.
     */
    private int id;
    private String nickname;
    private String mobile;
    private String avatar;
    /**
     * The balance is a binary double, so decimal amounts are approximate; e.g. 0.1 + 0.2 gives
     * 0.30000000000000004, and sums may need rounding before they are shown or compared.
     */
    private double balance;
    private int score;
    private int status;
    private int first_password;
    private int sex;
    private String sign;
    private String mail;
    private int check_add_me;
    private String display_id;
    private int message_notification;
    private int message_notification_type;
    private int is_online;
    private int is_pc_online;
    private int is_pc_online_show;
    private String token;
    private int user_id;
    /**
     * createtime, expiretime and expires_in are plain ints with no unit or relation enforced here;
     * changing one never recomputes another.
     */
    private int createtime;
    private int expiretime;
    private String channel;
    private int expires_in;
    private String chat_token;
    /**
     * chat_id and sync_key are long, unlike the int ids, so their values can exceed
     * Integer.MAX_VALUE (2147483647).
     */
    private long chat_id;
    private String push_token;
    private String realname;
    private String id_no;
    private String ali_account;
    private String last_refund;
    private long sync_key;
    private String reserve;

    /**
     * Leaves user_record_id and all strings null, every int and long 0, and balance 0.0.
     */
    public UserModel() {
    }

    /**
     * Assigns each argument to the field of the same name without validation. The arguments are
     * positional, so two adjacent parameters of the same type, such as the many ints, are silently
     * swapped if they are passed in the wrong order.
     */
    public UserModel(Long user_record_id, int id, String nickname, String mobile, String avatar, double balance, int score, int status, int first_password, int sex, String sign, String mail, int check_add_me, String display_id, int message_notification, int message_notification_type, int is_online, int is_pc_online, int is_pc_online_show, String token, int user_id, int createtime, int expiretime, String channel, int expires_in, String chat_token, long chat_id, String push_token, String realname, String id_no, String ali_account, String last_refund, long sync_key, String reserve) {
        this.user_record_id = user_record_id;
        this.id = id;
        this.nickname = nickname;
        this.mobile = mobile;
        this.avatar = avatar;
        this.balance = balance;
        this.score = score;
        this.status = status;
        this.first_password = first_password;
        this.sex = sex;
        this.sign = sign;
        this.mail = mail;
        this.check_add_me = check_add_me;
        this.display_id = display_id;
        this.message_notification = message_notification;
        this.message_notification_type = message_notification_type;
        this.is_online = is_online;
        this.is_pc_online = is_pc_online;
        this.is_pc_online_show = is_pc_online_show;
        this.token = token;
        this.user_id = user_id;
        this.createtime = createtime;
        this.expiretime = expiretime;
        this.channel = channel;
        this.expires_in = expires_in;
        this.chat_token = chat_token;
        this.chat_id = chat_id;
        this.push_token = push_token;
        this.realname = realname;
        this.id_no = id_no;
        this.ali_account = ali_account;
        this.last_refund = last_refund;
        this.sync_key = sync_key;
        this.reserve = reserve;
    }

    /**
     * Unboxing this into a long throws NullPointerException while the id is null.
     */
    public Long getUser_record_id() {
        return user_record_id;
    }

    /**
     * Accepts null, which puts the object back in the state where the record id is unset.
     */
    public void setUser_record_id(Long user_record_id) {
        this.user_record_id = user_record_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns the stored double unchanged; no rounding is applied here.
     */
    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * first_password is an int and not a boolean, so any int can be stored; nothing here limits it
     * to particular values.
     */
    public int getFirst_password() {
        return first_password;
    }

    public void setFirst_password(int first_password) {
        this.first_password = first_password;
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

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public int getCheck_add_me() {
        return check_add_me;
    }

    public void setCheck_add_me(int check_add_me) {
        this.check_add_me = check_add_me;
    }

    public String getDisplay_id() {
        return display_id;
    }

    public void setDisplay_id(String display_id) {
        this.display_id = display_id;
    }

    public int getMessage_notification() {
        return message_notification;
    }

    public void setMessage_notification(int message_notification) {
        this.message_notification = message_notification;
    }

    public int getMessage_notification_type() {
        return message_notification_type;
    }

    public void setMessage_notification_type(int message_notification_type) {
        this.message_notification_type = message_notification_type;
    }

    /**
     * The string accessors store and return the given reference, and null is allowed for every
     * string field.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getCreatetime() {
        return createtime;
    }

    public void setCreatetime(int createtime) {
        this.createtime = createtime;
    }

    public int getExpiretime() {
        return expiretime;
    }

    public void setExpiretime(int expiretime) {
        this.expiretime = expiretime;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }

    public String getChat_token() {
        return chat_token;
    }

    public void setChat_token(String chat_token) {
        this.chat_token = chat_token;
    }

    public long getChat_id() {
        return chat_id;
    }

    public void setChat_id(long chat_id) {
        this.chat_id = chat_id;
    }

    public String getPush_token() {
        return push_token;
    }

    public void setPush_token(String push_token) {
        this.push_token = push_token;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getId_no() {
        return id_no;
    }

    public void setId_no(String id_no) {
        this.id_no = id_no;
    }

    public String getAli_account() {
        return ali_account;
    }

    public void setAli_account(String ali_account) {
        this.ali_account = ali_account;
    }

    /**
     * sync_key is a long; setSync_key stores any value, including negative ones, without comparing
     * it with the old value.
     */
    public long getSync_key() {
        return sync_key;
    }

    public void setSync_key(long sync_key) {
        this.sync_key = sync_key;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    /**
     * These accessors come after reserve instead of in field order; they behave like the others.
     */
    public String getLast_refund() {
        return last_refund;
    }

    public void setLast_refund(String last_refund) {
        this.last_refund = last_refund;
    }

    /**
     * The is_* flags are ints and not booleans, so any int can be stored; nothing here limits them
     * to 0 or 1.
     */
    public int getIs_online() {
        return is_online;
    }

    public void setIs_online(int is_online) {
        this.is_online = is_online;
    }

    public int getIs_pc_online() {
        return is_pc_online;
    }

    public void setIs_pc_online(int is_pc_online) {
        this.is_pc_online = is_pc_online;
    }

    public int getIs_pc_online_show() {
        return is_pc_online_show;
    }

    public void setIs_pc_online_show(int is_pc_online_show) {
        this.is_pc_online_show = is_pc_online_show;
    }

}
