// Stand-in for the app's chat server, written only from the app's callers: the in-memory state and the
// REST endpoints. Replies use the envelope BaseBean reads ({code, message, sys_time, data}; 200 = ok,
// 400 = refused or missing, 401 = no valid token) and the field names and types of the app's beans
// (core/bean/*.kt, core/sql/*.java). Times are unix seconds except sys_time (milliseconds).
// All methods run under the Store's monitor (StubServer and TcpServer lock it).
package stubserver;

import stubserver.StubServer.Part;
import stubserver.StubServer.Req;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Store {
    String base;
    int tcpPort;
    String tcpHost;
    TcpServer tcp;
    private final SecureRandom random = new SecureRandom();

    // ---------------------------------------------------------------- state
    static final class User {
        int id, sex, created, checkAddMe = 1, notify = 1, notifyType, pcOnline, pcOnlineShow = 1;
        long chatId;
        String mobile = "", nickname = "", avatar = "", sign = "", password, payPassword, realname, idNo, aliAccount;
        BigDecimal balance = BigDecimal.ZERO;
        boolean deleted;
    }

    static final class Session { String token, chatToken; int userId; }

    /** One side of a friendship: what `owner` keeps about a friend. */
    static final class Rel { String remark = "", alias = "", from = "", phone = ""; int collect, back, retention, disturb, created; }

    static final class Apply { int from, to, passed, created; String remark = "", source = "", phone = ""; }

    static final class Group {
        int id, creator, admin, created, lastActive, isInvite;
        long gid;
        String name = "";
        final List<Integer> able = new ArrayList<>();
        final LinkedHashMap<Integer, Member> members = new LinkedHashMap<>();
    }

    static final class Member { String alias = ""; int disturb, comm = 1, from, joined; }

    static final class Room { long gid; int adminId, expireAt; final LinkedHashMap<Integer, Integer> members = new LinkedHashMap<>(); }

    static final class Bank { int id, userId, created; String name = "", code = "", type = "", card = "", realName = "", mobile = ""; }

    /** A recharge (type 0) or withdrawal (type 1) order, as WithdrawalRecharge reads it. */
    static final class Wr {
        int id, userId, type, mode, status, created, updated;
        String orderNum, account = "";
        BigDecimal amount, gratuity = BigDecimal.ZERO, balance = BigDecimal.ZERO;
    }

    /** type 1 unreceived, 2 received, 3 expired (money back), 4 returned, as TransferDetailActivity reads it. */
    static final class Transfer { int id, from, to, mode, type = 1, created, overAt, getAt; String orderNum; BigDecimal money; }

    static final class Log { int id, userId, type, moneyType, receiverId, created; String orderNo; BigDecimal money; Wr wr; Transfer tr; }

    static final class Goods { int id, sales, created; String name, desc; double price; }

    static final class ShopOrder { int id, userId, goodsId, num, created; String order, name, phone, area, address; double total; }

    static final class Emoji { int id, userId; long created; String url; }

    static final class Upload { int id, userId, created; String name, type, url, md5; byte[] bytes; Dir dir; }

    static final class Dir {
        int id, uid, created, updated, expireAt, saveDay, downloadTime, countDownload, isRestrict, isSaved, isShare;
        String name = "", type = "file", password = "", takeCode;
        final List<Upload> files = new ArrayList<>();
    }

    static final class Stored { long serial; int cmd; byte[] body; }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Session> chatTokens = new HashMap<>();
    private final Map<Integer, LinkedHashMap<Integer, Rel>> rels = new HashMap<>();
    private final List<Apply> applies = new ArrayList<>();
    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private final Map<Long, Room> rooms = new HashMap<>();
    private final Map<Integer, Bank> banks = new LinkedHashMap<>();
    private final Map<String, Wr> wrs = new HashMap<>();
    private final Map<String, Transfer> transfers = new LinkedHashMap<>();
    private final List<Log> logs = new ArrayList<>();
    private final Map<Integer, Goods> goods = new LinkedHashMap<>();
    private final List<ShopOrder> shopOrders = new ArrayList<>();
    private final List<Emoji> emojis = new ArrayList<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final List<Map<String, Object>> errorLogs = new ArrayList<>();
    private final Map<Integer, Upload> uploads = new HashMap<>();
    private final Map<Integer, Dir> dirs = new LinkedHashMap<>();
    private final Map<String, String[]> sms = new HashMap<>();
    private final Map<Integer, List<Stored>> inbox = new HashMap<>();
    private final Map<Integer, Long> syncKeys = new HashMap<>();
    private int nextUser = 1001, nextGroup = 1, nextId = 1;
    private long nextSerial = 1;

    Store() {
        // Customer service: the app opens friend id 7 as its service contact (ServiceDetailActivity).
        User service = new User();
        service.id = 7;
        service.chatId = 10_000_000L + 7;
        service.nickname = "客服";
        service.created = now();
        users.put(7, service);
        addGoods("便携迷你除湿器", "梅雨天多雨，迷你除湿器带来舒适体验", 59.0);
        addGoods("蓝牙耳机", "轻巧便携，长效续航", 129.0);
        addGoods("保温杯", "316不锈钢，12小时保温", 39.9);
    }

    private void addGoods(String name, String desc, double price) {
        Goods g = new Goods();
        g.id = goods.size() + 1;
        g.name = name;
        g.desc = desc;
        g.price = price;
        g.created = now();
        goods.put(g.id, g);
    }

    // ---------------------------------------------------------------- envelope and helpers
    static int now() { return (int) (System.currentTimeMillis() / 1000); }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static Map<String, Object> ok(Object data) {
        return m("code", 200, "message", "操作成功", "sys_time", System.currentTimeMillis(), "data", data);
    }

    static Map<String, Object> ok() { return ok(null); }

    static Map<String, Object> err(int code, String message) {
        return m("code", code, "message", message, "sys_time", System.currentTimeMillis());
    }

    static Map<String, Object> err(String message) { return err(400, message); }

    static Map<String, Object> page(List<?> all, int page) {
        int per = 10, p = Math.max(page, 1), from = Math.min((p - 1) * per, all.size());
        return m("total", all.size(), "per_page", per, "current_page", p, "last_page", Math.max(1, (all.size() + per - 1) / per),
                "data", new ArrayList<>(all.subList(from, Math.min(from + per, all.size()))));
    }

    private static String money(BigDecimal b) { return b.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    private static BigDecimal amount(String s) {
        try {
            BigDecimal b = new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
            return b.signum() > 0 ? b : null;
        } catch (Exception e) {
            return null;
        }
    }

    private String code(int digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    private String orderNum(String prefix) { return prefix + System.currentTimeMillis() + code(4); }

    Session session(String token) { return token == null ? null : sessions.get(token); }

    private User me(Req r) { return users.get(r.session.userId); }

    private User user(int id) { User u = users.get(id); return u == null || u.deleted ? null : u; }

    private User userByMobile(String mobile) {
        for (User u : users.values()) if (!u.deleted && !mobile.isEmpty() && u.mobile.equals(mobile)) return u;
        return null;
    }

    private User userByChat(long chatId) {
        for (User u : users.values()) if (!u.deleted && u.chatId == chatId) return u;
        return null;
    }

    private Rel rel(int owner, int friend) {
        Map<Integer, Rel> m = rels.get(owner);
        return m == null ? null : m.get(friend);
    }

    private String displayName(int viewer, User u) {
        Rel r = rel(viewer, u.id);
        return r != null && !r.alias.isEmpty() ? r.alias : u.nickname;
    }

    private User newUser(String mobile) {
        User u = new User();
        u.id = nextUser++;
        u.chatId = 10_000_000L + u.id;
        u.mobile = mobile;
        u.nickname = "用户" + (mobile.length() >= 4 ? mobile.substring(mobile.length() - 4) : String.valueOf(u.id));
        u.created = now();
        users.put(u.id, u);
        return u;
    }

    private Session newSession(User u) {
        Session s = new Session();
        s.token = UUID.randomUUID().toString().replace("-", "");
        s.chatToken = UUID.randomUUID().toString().replace("-", "");
        s.userId = u.id;
        sessions.put(s.token, s);
        chatTokens.put(s.chatToken, s);
        return s;
    }

    private void dropSessions(int userId) {
        sessions.values().removeIf(s -> s.userId == userId);
        chatTokens.values().removeIf(s -> s.userId == userId);
    }

    private boolean smsOk(String mobile, String captcha) {
        String[] c = sms.get(mobile);
        return c != null && !captcha.isEmpty() && c[0].equals(captcha);
    }

    String smsCode(String mobile) {
        String[] c = sms.get(mobile);
        return c == null ? null : c[0];
    }

    // ---------------------------------------------------------------- JSON shapes of the app's beans
    /** UserModel. `token` is the REST token of the calling session; realname/id_no/ali_account stay absent until set. */
    private Map<String, Object> userJson(User u, Session s) {
        return m("id", u.id, "user_id", u.id, "nickname", u.nickname, "mobile", u.mobile, "avatar", u.avatar,
                "balance", u.balance.doubleValue(), "score", 0, "status", 1, "first_password", u.payPassword == null ? 0 : 1,
                "sex", u.sex, "sign", u.sign, "mail", "", "check_add_me", u.checkAddMe, "display_id", String.valueOf(u.id),
                "message_notification", u.notify, "message_notification_type", u.notifyType, "is_online", 1,
                "is_pc_online", u.pcOnline, "is_pc_online_show", u.pcOnlineShow, "token", s.token, "createtime", u.created,
                "expiretime", 0, "channel", "", "expires_in", 0, "chat_token", s.chatToken, "chat_id", u.chatId, "push_token", "",
                "realname", u.realname, "id_no", u.idNo, "ali_account", u.aliAccount, "last_refund", "",
                "sync_key", syncKeys.getOrDefault(u.id, 0L));
    }

    /** FriendModel of `t` as `viewer` sees it. */
    private Map<String, Object> friendJson(int viewer, User t) {
        Rel r = rel(viewer, t.id);
        return m("friend_id", t.id, "user_id", viewer, "nickname", t.nickname, "avatar", t.avatar,
                "remark", r == null ? "" : r.remark, "is_friend", r == null ? 0 : 1, "is_collect", r == null ? 0 : r.collect,
                "is_pass", r == null ? 0 : 1, "alias", r == null ? "" : r.alias, "is_me", viewer == t.id ? 1 : 0, "mail", "",
                "from", r == null ? "" : r.from, "display_phone", r == null ? "" : r.phone, "display_id", String.valueOf(t.id),
                "mobile", t.mobile, "create_at", r == null ? t.created : r.created, "friend_chat_id", t.chatId,
                "message_retention", r == null ? 0 : r.retention, "message_disturb", r == null ? 0 : r.disturb,
                "sex", t.sex, "sign", t.sign, "is_back", r == null ? 0 : r.back);
    }

    /** One, the short user record inside transfers and bills; alias is the viewer's name for the user. */
    private Map<String, Object> one(int viewer, User u) {
        if (u == null) return m("nickname", "", "avatar", "", "mobile", "", "id", 0, "realname", "");
        return m("nickname", u.nickname, "avatar", u.avatar, "alias", displayName(viewer, u), "mobile", u.mobile, "id", u.id,
                "realname", u.realname == null ? "" : u.realname);
    }

    private String shareCode(Group g, int viewer) {
        return base + "/share?type=join_group&chat_group_id=" + g.id + "&from=" + viewer;
    }

    /** GroupModel as `viewer` sees it (alias, disturb and is_communication are the viewer's own). */
    private Map<String, Object> groupJson(int viewer, Group g) {
        Member me = g.members.get(viewer);
        List<Object> avatars = new ArrayList<>();
        for (int id : g.members.keySet()) {
            if (avatars.size() == 4) break;
            User u = users.get(id);
            if (u != null) avatars.add(one(viewer, u));
        }
        return m("id", g.id, "chat_group_id", g.id, "gid", g.gid, "group_name", g.name, "last_active_at", g.lastActive,
                "create_user_id", g.creator, "user_id", viewer, "create_at", g.created, "alias", me == null ? "" : me.alias,
                "message_disturb", me == null ? 0 : me.disturb, "is_admin", g.admin == viewer ? 1 : 0,
                "is_communication", me == null ? 0 : me.comm, "is_invite", g.isInvite, "has_able_invite", new ArrayList<>(g.able),
                "from", me == null ? 0 : me.from, "status", me == null ? 0 : 1, "signout_at", 0, "kickout_at", 0,
                "group_count", g.members.size(), "avatar_list", avatars, "share_code", shareCode(g, viewer));
    }

    /** GroupMember as `viewer` sees member `u`. */
    private Map<String, Object> memberJson(int viewer, Group g, User u) {
        Rel r = rel(viewer, u.id);
        return m("friend_id", u.id, "chat_id", u.chatId, "nickname", u.nickname, "alias", r == null ? "" : r.alias,
                "avatar", u.avatar, "is_me", viewer == u.id ? 1 : 0, "is_admin", g.admin == u.id ? 1 : 0,
                "is_friend", r == null ? 0 : 1, "is_collect", r == null ? 0 : r.collect);
    }

    private Map<String, Object> wrJson(Wr w) {
        return m("amount", w.amount.doubleValue(), "gratuity", w.gratuity.doubleValue(), "type", w.type, "mode", w.mode,
                "balance", w.balance.doubleValue(), "user_id", w.userId, "bank_id", 0, "update_at", w.updated, "id", w.id,
                "order_num", w.orderNum, "create_at", w.created, "account", w.account, "bank_name", "", "bank_card", "",
                "bank_code", "", "status", w.status);
    }

    private Map<String, Object> transferJson(int viewer, Transfer t) {
        return m("money", money(t.money), "get_at", t.getAt, "user_id", t.from, "receiver_id", t.to, "over_at", t.overAt,
                "id", t.id, "order_num", t.orderNum, "create_at", t.created, "sender_info", one(viewer, user(t.from)),
                "receiver_info", one(viewer, user(t.to)), "type", t.type, "mode", t.mode);
    }

    private Map<String, Object> logJson(Log l) {
        Map<String, Object> o = m("out_trade_no", l.orderNo, "money", money(l.money), "user_id", l.userId,
                "receiver_id", l.receiverId, "bank_id", 0, "local_order_no", l.orderNo, "money_type", l.moneyType, "remark", "",
                "id", l.id, "type", l.type, "create_at", l.created, "bank_name", "", "bank_card", "", "bank_code", "");
        if (l.wr != null) o.put("wr", wrJson(l.wr));
        if (l.tr != null) {
            o.put("tr", transferJson(l.userId, l.tr));
            o.put("sender_info", one(l.userId, user(l.tr.from)));
            o.put("receiver_info", one(l.userId, user(l.tr.to)));
        }
        return o;
    }

    private Map<String, Object> fileJson(Upload u) {
        return m("id", u.id, "domain", base, "md5", u.md5, "mod_time", u.created, "retcode", 0, "retmsg", "", "scene", "default",
                "scenes", "default", "size", (long) u.bytes.length, "src", u.url.substring(base.length()), "url", u.url,
                "name", u.name, "dir_name", u.dir == null ? "" : u.dir.name, "take_code", u.dir == null ? "" : u.dir.takeCode,
                "password", u.dir == null ? "" : u.dir.password, "create_at", u.created, "isSelected", false);
    }

    /** DirBean, or DiskBean when `withFiles`. */
    private Map<String, Object> dirJson(Dir d, boolean withFiles) {
        long size = 0;
        for (Upload u : d.files) size += u.bytes.length;
        Map<String, Object> o = m("count_download", d.countDownload, "create_at", d.created, "delete_status", 0,
                "dir_name", d.name, "dir_size", size, "dir_type", d.type, "download_time", d.downloadTime, "expire_at", d.expireAt,
                "file_count", d.files.size(), "id", d.id, "is_restrict", d.isRestrict, "is_saved", d.isSaved, "is_share", d.isShare,
                "password", d.password, "take_code", d.takeCode, "uid", d.uid, "update_at", d.updated);
        if (withFiles) {
            List<Object> files = new ArrayList<>();
            for (Upload u : d.files) files.add(fileJson(u));
            o.put("status", 1);
            o.put("save_day", d.saveDay);
            o.put("path", "");
            o.put("file_info", files);
        }
        return o;
    }

    // ---------------------------------------------------------------- Passport and SMS
    Object area(Req r) {
        String[][] rows = {{"86", "China", "中国"}, {"852", "Hong Kong", "中国香港"}, {"853", "Macao", "中国澳门"},
                {"886", "Taiwan", "中国台湾"}, {"1", "United States", "美国"}, {"44", "United Kingdom", "英国"},
                {"81", "Japan", "日本"}, {"82", "Korea", "韩国"}, {"65", "Singapore", "新加坡"}};
        List<Object> out = new ArrayList<>();
        for (String[] a : rows) out.add(m("prefix", a[0], "en", a[1], "cn", a[2]));
        return ok(out);
    }

    /** Makes a fresh random code for the mobile; readable through GET /stub/sms or StubServer.lastSmsCode. */
    Object smsSend(Req r) {
        String mobile = r.str("mobile");
        if (mobile.isEmpty()) return err("请输入手机号");
        String c = code(6);
        sms.put(mobile, new String[]{c, r.str("event")});
        System.out.println("stub sms: mobile=" + mobile + " event=" + r.str("event") + " code=" + c);
        return ok();
    }

    Object smsCheck(Req r) {
        String[] c = sms.get(r.str("mobile"));
        if (c == null || !c[0].equals(r.str("captcha")) || (!r.str("event").isEmpty() && !r.str("event").equals(c[1])))
            return err("验证码错误");
        return ok();
    }

    /** account = mobile or display id. */
    Object login(Req r) {
        String account = r.str("account");
        User u = userByMobile(account);
        if (u == null) try { u = user(Integer.parseInt(account)); } catch (NumberFormatException ignored) { }
        if (u == null || u.password == null || !u.password.equals(r.str("password"))) return err("账号或密码错误");
        return ok(m("userinfo", userJson(u, newSession(u))));
    }

    /** Register or log in by mobile and SMS code. */
    Object mobileLogin(Req r) {
        String mobile = r.str("mobile");
        if (!smsOk(mobile, r.str("captcha"))) return err("验证码错误");
        User u = userByMobile(mobile);
        if (u == null) u = newUser(mobile);
        return ok(m("userinfo", userJson(u, newSession(u))));
    }

    Object forgetPassword(Req r) {
        User u = userByMobile(r.str("mobile"));
        if (u == null) return err("该手机号未注册");
        if (!smsOk(u.mobile, r.str("captcha"))) return err("验证码错误");
        String p = r.str("new_password");
        if (p.isEmpty() || !p.equals(r.str("re_password"))) return err("两次输入的密码不一致");
        u.password = p;
        return ok();
    }

    Object confirmResetPwd(Req r) {
        if (userByMobile(r.str("mobile")) == null) return err("该手机号未注册");
        return smsOk(r.str("mobile"), r.str("captcha")) ? ok() : err("验证码错误");
    }

    Object serverList(Req r) { return ok(Collections.singletonList(tcpHost + ":" + tcpPort)); }

    /** The released version; GET /stub/version?version_code=&is_force= announces a newer one. */
    int versionCode = 1, versionForce;

    Object version(Req r) {
        String number = "1.0." + (versionCode - 1);
        return ok(m("id", 1, "type", r.num("type", 0), "number", number, "name", number, "is_force", versionForce,
                "description", versionCode == 1 ? "当前已是最新版本" : "新版本", "link", base + "/download", "create_at", 0,
                "version_code", versionCode));
    }

    /** Scan-to-login on a PC: the app passes its token explicitly. */
    Object scanPc(Req r) {
        if (r.session == null) return err(401, "请重新登录");
        if (r.str("machine_num").isEmpty()) return err("二维码已失效");
        me(r).pcOnline = 1;
        return ok();
    }

    /** Account switch: the app calls it before logging into another stored account, whose token stays valid. */
    Object changeAccount(Req r) { return ok(); }

    // ---------------------------------------------------------------- User
    Object profile(Req r) { return ok(userJson(me(r), r.session)); }

    /** New chat token for this session; the app reads it from data.token (SocketWs, code 407). */
    Object updateChatToken(Req r) {
        chatTokens.remove(r.session.chatToken);
        r.session.chatToken = UUID.randomUUID().toString().replace("-", "");
        chatTokens.put(r.session.chatToken, r.session);
        User u = me(r);
        return ok(m("id", u.id, "user_id", u.id, "chat_id", u.chatId, "token", r.session.chatToken, "chat_token", r.session.chatToken));
    }

    Object signOut(Req r) {
        sessions.remove(r.session.token);
        chatTokens.remove(r.session.chatToken);
        return ok();
    }

    Object updateProfile(Req r) {
        User u = me(r);
        String v = r.str("update_info");
        try {
            String type = r.str("type");
            if (type.equals("avatar")) u.avatar = v;
            else if (type.equals("nickname")) {
                if (v.isEmpty()) return err("昵称不能为空");
                u.nickname = v;
            } else if (type.equals("sign")) u.sign = v;
            else if (type.equals("sex")) u.sex = Integer.parseInt(v);
            else if (type.equals("message_notification")) u.notify = Integer.parseInt(v);
            else if (type.equals("message_notification_type")) u.notifyType = Integer.parseInt(v);
            else if (type.equals("check_add_me")) u.checkAddMe = Integer.parseInt(v);
            else if (type.equals("is_pc_online_show")) u.pcOnlineShow = Integer.parseInt(v);
            else return err("不支持的修改项");
        } catch (NumberFormatException e) {
            return err("参数错误");
        }
        return ok();
    }

    Object userQr(Req r) {
        return ok(m("url", base + "/share?type=add_friend&user_id=" + me(r).id, "count", 0));
    }

    Object pcLogout(Req r) { me(r).pcOnline = 0; return ok(); }

    /** The settings the app reads by name: notice (status 1 = shown), withdrawal fee %, min, max, transfer hours. */
    private static final String[][] SETTINGS = {{"平台公告", "欢迎使用，请文明聊天。"}, {"提现设置", "1"}, {"最低金额", "1"},
            {"最大金额", "50000"}, {"转账设置", "24"}};

    Object config(Req r) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < SETTINGS.length; i++)
            out.add(m("isSystem", 1, "param", SETTINGS[i][1], "name", SETTINGS[i][0], "updateAt", 0, "description", SETTINGS[i][0],
                    "id", i + 1, "createAt", 0, "status", 1));
        return ok(out);
    }

    private static BigDecimal setting(String name) {
        for (String[] s : SETTINGS) if (s[0].equals(name)) return new BigDecimal(s[1]);
        return BigDecimal.ZERO;
    }

    Object setPassword(Req r) {
        String p = r.str("new_password");
        if (p.isEmpty() || !p.equals(r.str("re_password"))) return err("两次输入的密码不一致");
        me(r).password = p;
        return ok();
    }

    Object changePassword(Req r) {
        User u = me(r);
        if (u.password != null && !u.password.equals(r.str("old_password"))) return err("原密码错误");
        return setPassword(r);
    }

    Object setPay(Req r) {
        String p = r.str("pay_password");
        if (p.isEmpty()) return err("请输入支付密码");
        me(r).payPassword = p;
        return ok();
    }

    Object changePay(Req r) {
        User u = me(r);
        if (u.payPassword == null || !u.payPassword.equals(r.str("old_password"))) return err("原支付密码错误");
        return setPay(r);
    }

    Object forgetPay(Req r) {
        User u = me(r);
        if (!smsOk(u.mobile, r.str("captcha"))) return err("验证码错误");
        String p = r.str("new_password");
        if (p.isEmpty() || !p.equals(r.str("re_password"))) return err("两次输入的密码不一致");
        u.payPassword = p;
        return ok();
    }

    Object checkPay(Req r) {
        User u = me(r);
        if (u.payPassword == null) return err("请先设置支付密码");
        return u.payPassword.equals(r.str("payword")) ? ok() : err("支付密码错误");
    }

    /** Step one of a mobile change: the code sent to the current mobile. */
    Object updateMobile(Req r) { return smsOk(me(r).mobile, r.str("captcha")) ? ok() : err("验证码错误"); }

    /** Step two: the code sent to the new mobile. */
    Object confirmMobile(Req r) {
        String mobile = r.str("new_mobile");
        if (!smsOk(mobile, r.str("captcha"))) return err("验证码错误");
        User other = userByMobile(mobile);
        if (other != null && other != me(r)) return err("该手机号已被使用");
        me(r).mobile = mobile;
        return ok();
    }

    Object delAccount(Req r) {
        User u = me(r);
        u.deleted = true;
        dropSessions(u.id);
        return ok();
    }

    Object errorLog(Req r) {
        errorLogs.add(m("user_id", r.session.userId, "chat_id", r.str("chat_id"), "content", r.str("content"),
                "mobile", r.str("mobile")));
        return ok();
    }

    /** For tests (/stub/inbox): the chat error logs the user uploaded. */
    List<Object> errorLogs(int userId) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> l : errorLogs) if (Integer.valueOf(userId).equals(l.get("user_id"))) out.add(l);
        return out;
    }

    // ---------------------------------------------------------------- uploads
    private Upload keepFile(Part p, int userId) {
        Upload u = new Upload();
        u.id = nextId++;
        u.userId = userId;
        u.created = now();
        u.bytes = p.bytes;
        u.type = p.type == null || p.type.isEmpty() ? "application/octet-stream" : p.type;
        String n = p.filename == null || p.filename.isEmpty() ? "file" : p.filename;
        u.name = n.substring(Math.max(n.lastIndexOf('/'), n.lastIndexOf('\\')) + 1);
        u.url = base + "/uploads/" + u.id + "/" + StubServer.urlEncode(u.name).replace("+", "%20");
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(p.bytes);
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x));
            u.md5 = b.toString();
        } catch (Exception e) {
            u.md5 = "";
        }
        uploads.put(u.id, u);
        return u;
    }

    Upload upload(String path) {
        String[] parts = path.split("/");
        try { return parts.length >= 3 ? uploads.get(Integer.parseInt(parts[2])) : null; } catch (NumberFormatException e) { return null; }
    }

    /** Disk files of a dir with a password need that password (?password=) unless the owner asks. */
    boolean mayDownload(Upload u, Req r) {
        if (u.dir == null || u.dir.password.isEmpty()) return true;
        if (r.session != null && r.session.userId == u.dir.uid) return true;
        return u.dir.password.equals(r.str("password"));
    }

    /** Image/file upload (any file part); answers CommonData {src, url} with the URL this server serves it at. */
    Object uploadImage(Req r) {
        if (r.files.isEmpty()) return err("请选择文件");
        Upload u = keepFile(r.files.get(0), r.session.userId);
        return ok(m("src", u.url, "url", u.url, "count", 0));
    }

    // ---------------------------------------------------------------- wallet
    private Log log(int userId, int type, int moneyType, BigDecimal money, String orderNo) {
        Log l = new Log();
        l.id = nextId++;
        l.userId = userId;
        l.type = type;
        l.moneyType = moneyType;
        l.money = money;
        l.orderNo = orderNo;
        l.created = now();
        logs.add(l);
        return l;
    }

    Object banks(Req r) {
        List<Object> out = new ArrayList<>();
        for (Bank b : banks.values())
            if (b.userId == r.session.userId)
                out.add(m("id", b.id, "user_id", b.userId, "bank_name", b.name, "bank_code", b.code, "card_type", b.type,
                        "bank_card", b.card, "real_name", b.realName, "mobile", b.mobile, "create_at", b.created));
        return ok(out);
    }

    /** Also fills the user's real name and id number when they are not set yet. */
    Object addBank(Req r) {
        String name = r.str("real_name"), id = r.str("idcard"), card = r.str("bank_card").replace(" ", ""), mobile = r.str("mobile");
        if (name.isEmpty() || id.isEmpty() || card.length() < 4 || mobile.isEmpty()) return err("请填写完整的银行卡信息");
        Bank b = new Bank();
        b.id = nextId++;
        b.userId = r.session.userId;
        b.name = "银行卡";
        b.code = "BANK";
        b.type = "储蓄卡";
        b.card = card;
        b.realName = name;
        b.mobile = mobile;
        b.created = now();
        banks.put(b.id, b);
        User u = me(r);
        if (u.realname == null || u.realname.isEmpty()) u.realname = name;
        if (u.idNo == null || u.idNo.isEmpty()) u.idNo = id;
        return ok();
    }

    Object delBank(Req r) {
        Bank b = banks.get(r.num("bank_id", -1));
        if (b == null || b.userId != r.session.userId) return err("银行卡不存在");
        banks.remove(b.id);
        return ok();
    }

    /** Withdrawal to an Alipay account: the whole amount leaves the balance, the fee (rate %) is kept as gratuity, the rest arrives. */
    Object withdrawal(Req r) {
        User u = me(r);
        BigDecimal a = amount(r.str("amount"));
        if (a == null) return err("请输入正确的金额");
        if (a.compareTo(setting("最低金额")) < 0) return err("最小提现金额" + setting("最低金额") + " 元");
        if (a.compareTo(setting("最大金额")) > 0) return err("最大提现金额" + setting("最大金额") + " 元");
        if (a.compareTo(u.balance) > 0) return err("余额不足");
        if (r.str("account").isEmpty()) return err("请输入提现账号");
        u.balance = u.balance.subtract(a);
        u.aliAccount = r.str("account");
        Wr w = new Wr();
        w.id = nextId++;
        w.userId = u.id;
        w.type = 1;
        w.mode = 1;
        w.orderNum = orderNum("W");
        w.gratuity = a.multiply(setting("提现设置")).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        w.amount = a.subtract(w.gratuity); // what arrives: the app shows gratuity + amount as the debit
        w.balance = u.balance;
        w.account = u.aliAccount;
        w.created = w.updated = now();
        wrs.put(w.orderNum, w);
        log(u.id, 2, 2, a, w.orderNum).wr = w;
        return ok();
    }

    /**
     * Recharge order, unpaid until the stub-only pay call. mode 2 answers WxData (result: [WxResult]), any other
     * mode AliData (result: [order string]); the app sends 1 for Alipay, 2 for WeChat.
     */
    Object recharge(Req r) {
        BigDecimal a = amount(r.str("amount"));
        if (a == null) return err("请输入正确的金额");
        int mode = r.num("mode", 0);
        Wr w = new Wr();
        w.id = nextId++;
        w.userId = r.session.userId;
        w.type = 0;
        w.mode = mode;
        w.orderNum = orderNum("R");
        w.amount = a;
        w.created = w.updated = now();
        wrs.put(w.orderNum, w);
        // appid, partnerid and sign stay empty and prepayid is the order number, while a WeChat
        // Pay prepay answer comes filled in and signed for the WeChat SDK to open the payment; the
        // Alipay string likewise holds only the order number and amount, none of the signed
        // parameters the Alipay SDK expects.
        Object result = mode == 2
                ? Collections.singletonList(m("package", "Sign=WXPay", "appid", "", "sign", "", "partnerid", "", "prepayid", w.orderNum,
                "noncestr", code(16), "timestamp", now()))
                : Collections.singletonList("out_trade_no=" + w.orderNum + "&total_amount=" + money(a));
        return ok(m("mode", mode, "order_num", w.orderNum, "result", result));
    }

    boolean markPaid(String orderNum) {
        Wr w = orderNum == null ? null : wrs.get(orderNum);
        User u = w == null ? null : users.get(w.userId);
        if (u == null || w.type != 0 || w.status != 0) return false;
        w.status = 1;
        w.updated = now();
        u.balance = u.balance.add(w.amount);
        w.balance = u.balance;
        log(u.id, 1, 1, w.amount, w.orderNum).wr = w;
        return true;
    }

    Object orderStatus(Req r) {
        Wr w = wrs.get(r.str("order_num"));
        if (w == null || w.userId != r.session.userId) return err("订单不存在");
        return w.status == 1 ? ok() : err("订单未支付");
    }

    Object wrOrder(Req r) {
        Wr w = wrs.get(r.str("order_num"));
        if (w == null || w.userId != r.session.userId) return err("订单不存在");
        return ok(wrJson(w));
    }

    Object bills(Req r) {
        expireTransfers();
        List<Object> out = new ArrayList<>();
        for (int i = logs.size() - 1; i >= 0; i--) if (logs.get(i).userId == r.session.userId) out.add(logJson(logs.get(i)));
        return ok(page(out, r.num("page", 1)));
    }

    /** Transfer out of the balance to a user id; unreceived transfers go back after the "转账设置" hours. */
    Object transfer(Req r) {
        User u = me(r);
        User to = user(r.num("receiver_id", -1));
        if (to == null || to.id == u.id) return err("收款人不存在");
        BigDecimal a = amount(r.str("money"));
        if (a == null) return err("请输入正确的金额");
        if (a.compareTo(u.balance) > 0) return err("余额不足");
        u.balance = u.balance.subtract(a);
        Transfer t = new Transfer();
        t.id = nextId++;
        t.from = u.id;
        t.to = to.id;
        t.mode = r.num("mode", 0);
        t.money = a;
        t.orderNum = orderNum("T");
        t.created = now();
        t.overAt = t.created + setting("转账设置").intValue() * 3600;
        transfers.put(t.orderNum, t);
        log(u.id, 3, 2, a, t.orderNum).tr = t;
        return ok(transferJson(u.id, t));
    }

    private void expireTransfers() {
        int now = now();
        for (Transfer t : transfers.values()) {
            if (t.type == 1 && now > t.overAt) {
                t.type = 3;
                t.getAt = now;
                refundTo(t);
            }
        }
    }

    private void refundTo(Transfer t) {
        User from = users.get(t.from);
        if (from != null) from.balance = from.balance.add(t.money);
        Log l = log(t.from, 4, 1, t.money, t.orderNum);
        l.tr = t;
    }

    private Transfer myTransfer(Req r) {
        expireTransfers();
        Transfer t = transfers.get(r.str("order_num"));
        return t != null && (t.from == r.session.userId || t.to == r.session.userId) ? t : null;
    }

    Object transferOrder(Req r) {
        Transfer t = myTransfer(r);
        return t == null ? err("转账不存在") : ok(transferJson(r.session.userId, t));
    }

    Object lastTransfer(Req r) {
        expireTransfers();
        Transfer last = null;
        for (Transfer t : transfers.values()) if (t.from == r.session.userId) last = t;
        return ok(last == null ? null : transferJson(r.session.userId, last));
    }

    Object transferReceive(Req r) {
        Transfer t = myTransfer(r);
        if (t == null || t.to != r.session.userId) return err("转账不存在");
        if (t.type != 1) return err("该转账已处理");
        t.type = 2;
        t.getAt = now();
        User u = me(r);
        u.balance = u.balance.add(t.money);
        log(u.id, 3, 1, t.money, t.orderNum).tr = t;
        return ok();
    }

    Object transferBack(Req r) {
        Transfer t = myTransfer(r);
        if (t == null || t.to != r.session.userId) return err("转账不存在");
        if (t.type != 1) return err("该转账已处理");
        t.type = 4;
        t.getAt = now();
        refundTo(t);
        return ok();
    }

    /** Unreceived transfers to the caller. */
    Object transferList(Req r) {
        expireTransfers();
        List<Object> out = new ArrayList<>();
        for (Transfer t : transfers.values()) if (t.to == r.session.userId && t.type == 1) out.add(0, transferJson(r.session.userId, t));
        return ok(page(out, r.num("page", 1)));
    }

    Object transferCount(Req r) {
        expireTransfers();
        int n = 0;
        for (Transfer t : transfers.values()) if (t.to == r.session.userId && t.type == 1) n++;
        return ok(m("count", n));
    }

    // ---------------------------------------------------------------- friends
    /** By user id (`id`, also display id or mobile) or by chat id (`chat_id`). */
    Object searchFriend(Req r) {
        User t = null;
        if (r.has("chat_id") && !r.str("chat_id").isEmpty()) {
            try { t = userByChat(Long.parseLong(r.str("chat_id"))); } catch (NumberFormatException ignored) { }
        } else {
            String id = r.str("id");
            try { t = user(Integer.parseInt(id)); } catch (NumberFormatException ignored) { }
            if (t == null) t = userByMobile(id);
        }
        return t == null ? err("用户不存在") : ok(friendJson(r.session.userId, t));
    }

    Object searchFriends(Req r) {
        String k = r.str("keyword");
        List<Object> out = new ArrayList<>();
        if (k.isEmpty()) return ok(out);
        for (User u : users.values())
            if (!u.deleted && (u.mobile.equals(k) || String.valueOf(u.id).equals(k) || u.nickname.contains(k)))
                out.add(friendJson(r.session.userId, u));
        return ok(out);
    }

    /** A friend request to friend_id; it waits in that user's request list until passed. */
    Object addFriend(Req r) {
        int me = r.session.userId;
        User t = user(r.num("friend_id", -1));
        if (t == null) return err("用户不存在");
        if (t.id == me) return err("不能添加自己为好友");
        if (rel(me, t.id) != null && rel(t.id, me) != null) return err("你们已经是好友了");
        applies.removeIf(a -> a.from == me && a.to == t.id && a.passed == 0);
        Apply a = new Apply();
        a.from = me;
        a.to = t.id;
        a.remark = r.str("remark");
        a.source = r.str("from");
        a.phone = r.str("display_phone");
        a.created = now();
        applies.add(a);
        return ok();
    }

    /** The caller accepts the request of friend_id: both become friends. */
    Object passFriend(Req r) {
        int me = r.session.userId;
        int other = r.num("friend_id", -1);
        Apply found = null;
        for (Apply a : applies) if (a.from == other && a.to == me && a.passed == 0) found = a;
        if (found == null || user(other) == null) return err("好友申请不存在");
        found.passed = 1;
        befriend(me, other, found.source, "");
        befriend(other, me, found.source, found.phone);
        return ok();
    }

    private void befriend(int owner, int friend, String from, String phone) {
        LinkedHashMap<Integer, Rel> m = rels.computeIfAbsent(owner, k -> new LinkedHashMap<>());
        if (m.containsKey(friend)) return;
        Rel rel = new Rel();
        rel.from = from;
        rel.phone = phone;
        rel.created = now();
        m.put(friend, rel);
    }

    /** Requests received by the caller, newest first. */
    Object applyList(Req r) {
        int me = r.session.userId;
        List<Object> out = new ArrayList<>();
        for (int i = applies.size() - 1; i >= 0; i--) {
            Apply a = applies.get(i);
            User from = a.to == me ? user(a.from) : null;
            if (from == null) continue;
            Map<String, Object> f = friendJson(me, from);
            f.put("remark", a.remark);
            f.put("is_pass", a.passed);
            f.put("from", a.source);
            f.put("display_phone", a.phone);
            f.put("create_at", a.created);
            out.add(f);
        }
        return ok(page(out, r.num("page", 1)));
    }

    Object removeApply(Req r) {
        int me = r.session.userId, other = r.num("friend_id", -1);
        return applies.removeIf(a -> a.to == me && a.from == other) ? ok() : err("好友申请不存在");
    }

    /** Removes the friend from the caller's side only (the other side then gets status 202 on its messages). */
    Object delFriend(Req r) {
        Map<Integer, Rel> m = rels.get(r.session.userId);
        return m != null && m.remove(r.num("friend_id", -1)) != null ? ok() : err("好友不存在");
    }

    /** Sets the fields given non-empty; the rest stay. */
    Object setFriend(Req r) {
        Rel rel = rel(r.session.userId, r.num("friend_id", -1));
        if (rel == null) return err("好友不存在");
        try {
            if (!r.str("remark").isEmpty()) rel.remark = r.str("remark");
            if (!r.str("alias").isEmpty()) rel.alias = r.str("alias");
            if (!r.str("display_phone").isEmpty()) rel.phone = r.str("display_phone");
            if (!r.str("is_collect").isEmpty()) rel.collect = Integer.parseInt(r.str("is_collect"));
            if (!r.str("is_back").isEmpty()) rel.back = Integer.parseInt(r.str("is_back"));
            if (!r.str("message_retention").isEmpty()) rel.retention = Integer.parseInt(r.str("message_retention"));
            if (!r.str("message_disturb").isEmpty()) rel.disturb = Integer.parseInt(r.str("message_disturb"));
        } catch (NumberFormatException e) {
            return err("参数错误");
        }
        return ok();
    }

    /** Body {mobile: [...], keyword}: registered users among the phone book numbers. */
    Object friendsBook(Req r) {
        List<String> mobiles = r.jsonStrings("mobile");
        String k = r.str("keyword");
        List<Object> out = new ArrayList<>();
        for (User u : users.values())
            if (!u.deleted && u.id != r.session.userId && mobiles.contains(u.mobile)
                    && (k.isEmpty() || u.nickname.contains(k) || u.mobile.contains(k)))
                out.add(friendJson(r.session.userId, u));
        return ok(out);
    }

    Object friendList(Req r) {
        String k = r.str("keyword");
        List<Object> out = new ArrayList<>();
        Map<Integer, Rel> m = rels.getOrDefault(r.session.userId, new LinkedHashMap<>());
        for (Map.Entry<Integer, Rel> e : m.entrySet()) {
            User u = user(e.getKey());
            if (u != null && (k.isEmpty() || u.nickname.contains(k) || e.getValue().alias.contains(k) || e.getValue().remark.contains(k)))
                out.add(friendJson(r.session.userId, u));
        }
        return ok(out);
    }

    // ---------------------------------------------------------------- groups
    private Group group(Req r) {
        int id = r.jsonInt("chat_group_id", -1);
        if (id >= 0) return groups.get(id);
        long gid = r.jsonLong("gid", -1);
        for (Group g : groups.values()) if (g.gid == gid) return g;
        return null;
    }

    private Member join(Group g, int userId, int from) {
        Member m = g.members.get(userId);
        if (m != null) return m;
        m = new Member();
        m.from = from;
        m.joined = now();
        g.members.put(userId, m);
        return m;
    }

    private String names(Collection<Integer> ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            User u = users.get(id);
            if (u != null) b.append(b.length() == 0 ? "" : "、").append(u.nickname);
        }
        return b.toString();
    }

    /** Body {group_name, friend_id: [user ids]}: the caller is the admin. */
    Object createGroup(Req r) {
        int me = r.session.userId;
        Group g = new Group();
        g.id = nextGroup++;
        g.gid = 20_000_000L + g.id;
        g.name = r.str("group_name");
        g.creator = g.admin = me;
        g.created = g.lastActive = now();
        join(g, me, me);
        for (long id : r.jsonLongs("friend_id")) if (user((int) id) != null) join(g, (int) id, me);
        groups.put(g.id, g);
        return ok(groupJson(me, g));
    }

    /** is_communication "1" lists the groups the caller keeps in contacts (on by default). */
    Object groupList(Req r) {
        int me = r.session.userId;
        String k = r.str("keyword"), comm = r.str("is_communication");
        List<Object> out = new ArrayList<>();
        for (Group g : groups.values()) {
            Member m = g.members.get(me);
            if (m == null || (comm.equals("1") && m.comm != 1)) continue;
            if (!k.isEmpty() && !g.name.contains(k) && !m.alias.contains(k)) continue;
            out.add(groupJson(me, g));
        }
        return ok(out);
    }

    /** group_info and search_group: by chat_group_id or by gid. */
    Object groupInfo(Req r) {
        Group g = group(r);
        return g == null ? err("群聊不存在") : ok(groupJson(r.session.userId, g));
    }

    /** group_name renames the group; alias, message_disturb and is_communication are the caller's own. */
    Object editGroup(Req r) {
        Group g = group(r);
        Member m = g == null ? null : g.members.get(r.session.userId);
        if (m == null) return err("你不在该群聊中");
        try {
            if (!r.str("group_name").isEmpty()) g.name = r.str("group_name");
            if (!r.str("alias").isEmpty()) m.alias = r.str("alias");
            if (!r.str("message_disturb").isEmpty()) m.disturb = Integer.parseInt(r.str("message_disturb"));
            if (!r.str("is_communication").isEmpty()) m.comm = Integer.parseInt(r.str("is_communication"));
        } catch (NumberFormatException e) {
            return err("参数错误");
        }
        // A rename answers a tip for the chat, as invites and joins do.
        if (r.str("group_name").isEmpty()) return ok(Collections.emptyList());
        return ok(Collections.singletonList(me(r).nickname + "修改群名为“" + g.name + "”"));
    }

    Object groupMembers(Req r) {
        Group g = group(r);
        if (g == null) return err("群聊不存在");
        List<Object> out = new ArrayList<>();
        for (int id : g.members.keySet()) {
            User u = users.get(id);
            if (u != null) out.add(memberJson(r.session.userId, g, u));
        }
        return ok(out);
    }

    /** Body {chat_group_id, friend_id: [user ids]}; with invite check on, only the admin and granted members invite. */
    Object inviteGroup(Req r) {
        int me = r.session.userId;
        Group g = group(r);
        if (g == null || !g.members.containsKey(me)) return err("你不在该群聊中");
        if (g.isInvite == 1 && g.admin != me && !g.able.contains(me)) return err("群主已开启邀请验证，你没有邀请权限");
        List<Integer> added = new ArrayList<>();
        for (long id : r.jsonLongs("friend_id"))
            if (user((int) id) != null && !g.members.containsKey((int) id)) { join(g, (int) id, me); added.add((int) id); }
        if (added.isEmpty()) return err("请选择新的群成员");
        return ok(Collections.singletonList(users.get(me).nickname + "邀请" + names(added) + "加入了群聊"));
    }

    /** Body {chat_group_id, from}: joining through the group QR code, closed while invite check is on. */
    Object joinGroup(Req r) {
        int me = r.session.userId;
        Group g = group(r);
        if (g == null) return err("群聊不存在");
        if (g.members.containsKey(me)) return err("你已在该群聊中");
        if (g.isInvite == 1) return err("群主已开启邀请验证");
        join(g, me, r.jsonInt("from", 0));
        return ok(Collections.singletonList(users.get(me).nickname + "通过扫描二维码加入了群聊"));
    }

    /** Body {chat_group_id}: the caller leaves; with friend_id: [ids] the admin removes those members. */
    Object quitGroup(Req r) {
        int me = r.session.userId;
        Group g = group(r);
        if (g == null || !g.members.containsKey(me)) return err("你不在该群聊中");
        List<Long> ids = r.jsonLongs("friend_id");
        if (!ids.isEmpty()) {
            if (g.admin != me) return err("只有群主可以移除成员");
            for (long id : ids) if (id != me) { g.members.remove((int) id); g.able.remove(Integer.valueOf((int) id)); }
            return ok();
        }
        g.members.remove(me);
        g.able.remove(Integer.valueOf(me));
        if (g.members.isEmpty()) groups.remove(g.id);
        else if (g.admin == me) g.admin = g.members.keySet().iterator().next();
        return ok();
    }

    Object delGroup(Req r) {
        Group g = group(r);
        if (g == null) return err("群聊不存在");
        if (g.admin != r.session.userId) return err("只有群主可以解散群聊");
        groups.remove(g.id);
        rooms.remove(g.gid);
        return ok();
    }

    Object transferAdmin(Req r) {
        int me = r.session.userId;
        Group g = group(r);
        if (g == null) return err("群聊不存在");
        if (g.admin != me) return err("只有群主可以转让群主");
        int to = r.num("receiver_id", -1);
        if (to == me || !g.members.containsKey(to)) return err("该用户不在群聊中");
        g.admin = to;
        return ok(Collections.singletonList(users.get(me).nickname + "已将群主转让给" + users.get(to).nickname));
    }

    /** status 1 turns invite check on, 0 off; answers the notice lines the app sends to the group. */
    Object inviteCheck(Req r) {
        Group g = group(r);
        if (g == null) return err("群聊不存在");
        if (g.admin != r.session.userId) return err("只有群主可以设置");
        g.isInvite = r.num("status", 0) == 1 ? 1 : 0;
        return ok(Collections.singletonList(g.isInvite == 1 ? "群主已开启进群验证" : "群主已关闭进群验证"));
    }

    /** Body {chat_group_id, user_id: [ids]}: the admin grants invite rights. */
    Object giveInvite(Req r) {
        Group g = group(r);
        if (g == null) return err("群聊不存在");
        if (g.admin != r.session.userId) return err("只有群主可以设置");
        List<Integer> added = new ArrayList<>();
        for (long id : r.jsonLongs("user_id"))
            if (g.members.containsKey((int) id) && !g.able.contains((int) id)) { g.able.add((int) id); added.add((int) id); }
        return ok(added.isEmpty() ? Collections.emptyList() : Collections.singletonList("群主已授予" + names(added) + "邀请权限"));
    }

    /** Body {chat_group_id, user_id: [ids]}: invite rights withdrawn (a member may withdraw its own). */
    Object backInvite(Req r) {
        int me = r.session.userId;
        Group g = group(r);
        if (g == null) return err("群聊不存在");
        List<Long> ids = r.jsonLongs("user_id");
        if (g.admin != me && !(ids.size() == 1 && ids.get(0) == me)) return err("只有群主可以设置");
        for (long id : ids) g.able.remove(Integer.valueOf((int) id));
        return ok(Collections.emptyList());
    }

    // ---------------------------------------------------------------- rooms (group calls, keyed by the group's gid)
    private Group groupByGid(long gid) {
        for (Group g : groups.values()) if (g.gid == gid) return g;
        return null;
    }

    /** Body {gid, member_arr: [user ids]}: the caller joins at once, the others are invited (status 0) for 60 s. */
    Object createRoom(Req r) {
        int me = r.session.userId;
        long gid = r.jsonLong("gid", -1);
        Group g = groupByGid(gid);
        if (g == null || !g.members.containsKey(me)) return err("你不在该群聊中");
        Room room = new Room();
        room.gid = gid;
        room.adminId = me;
        room.expireAt = now() + 60;
        room.members.put(me, 1);
        for (long id : r.jsonLongs("member_arr")) if (g.members.containsKey((int) id)) room.members.putIfAbsent((int) id, 0);
        rooms.put(gid, room);
        return ok();
    }

    Object joinRoom(Req r) {
        Room room = rooms.get(r.jsonLong("gid", -1));
        if (room == null) return err("该聊天室已解散");
        User u = me(r);
        room.members.put(u.id, 1);
        return ok();
    }

    /** Body {gid, chat_id: [chat ids]}: those members leave; an empty room is closed. */
    Object leaveRoom(Req r) {
        Room room = rooms.get(r.jsonLong("gid", -1));
        if (room == null) return err("该聊天室已解散");
        for (long chat : r.jsonLongs("chat_id")) {
            User u = userByChat(chat);
            if (u != null) room.members.remove(u.id);
        }
        if (room.members.isEmpty()) rooms.remove(room.gid);
        return ok();
    }

    Object delRoom(Req r) {
        Room room = rooms.get(r.jsonLong("gid", -1));
        if (room == null) return err("该聊天室已解散");
        if (room.adminId != r.session.userId) return err("只有发起人可以解散");
        rooms.remove(room.gid);
        return ok();
    }

    /** RoomMemberBean list; no room is an empty list (the group screen asks on every open). */
    Object roomDetail(Req r) {
        Room room = rooms.get(r.jsonLong("gid", -1));
        List<Object> out = new ArrayList<>();
        if (room != null)
            for (Map.Entry<Integer, Integer> e : room.members.entrySet()) {
                User u = users.get(e.getKey());
                if (u == null) continue;
                out.add(m("id", u.chatId, "detail", m("expire_at", String.valueOf(room.expireAt), "status", e.getValue(),
                        "user_id", u.id, "is_admin", room.adminId == u.id ? 1 : 0,
                        "user_info", m("chat_id", u.chatId, "avatar", u.avatar, "nickname", u.nickname))));
            }
        return ok(out);
    }

    // ---------------------------------------------------------------- shop, emoji, reports
    Object goods(Req r) {
        List<Object> out = new ArrayList<>();
        for (Goods g : goods.values())
            out.add(m("create_at", g.created, "goods_desc", g.desc, "goods_name", g.name, "goods_pic", "", "goods_price", g.price,
                    "goods_sales", g.sales, "id", g.id, "status", 1));
        return ok(out);
    }

    /** Paid from the balance with the pay password. */
    Object buy(Req r) {
        User u = me(r);
        Goods g = goods.get(r.num("goods_id", -1));
        int num = r.num("num", 0);
        if (g == null) return err("商品不存在");
        if (num <= 0) return err("请选择数量");
        if (u.payPassword == null) return err("请先设置支付密码");
        if (!u.payPassword.equals(r.str("pay_pass"))) return err("支付密码错误");
        BigDecimal total = BigDecimal.valueOf(g.price).multiply(BigDecimal.valueOf(num)).setScale(2, RoundingMode.HALF_UP);
        if (total.compareTo(u.balance) > 0) return err("余额不足");
        if (r.str("name").isEmpty() || r.str("phone").isEmpty() || r.str("address").isEmpty()) return err("请填写收货信息");
        u.balance = u.balance.subtract(total);
        g.sales += num;
        ShopOrder o = new ShopOrder();
        o.id = nextId++;
        o.userId = u.id;
        o.goodsId = g.id;
        o.num = num;
        o.order = orderNum("S");
        o.name = r.str("name");
        o.phone = r.str("phone");
        o.area = r.str("area");
        o.address = r.str("address");
        o.total = total.doubleValue();
        o.created = now();
        shopOrders.add(o);
        return ok();
    }

    Object shopOrders(Req r) {
        List<Object> out = new ArrayList<>();
        for (int i = shopOrders.size() - 1; i >= 0; i--) {
            ShopOrder o = shopOrders.get(i);
            if (o.userId != r.session.userId) continue;
            Goods g = goods.get(o.goodsId);
            out.add(m("address", o.address, "area", o.area, "create_at", o.created, "goods_desc", g.desc, "goods_id", g.id,
                    "goods_name", g.name, "goods_pic", "", "id", o.id, "name", o.name, "num", o.num, "order", o.order,
                    "payinfo", "余额支付", "paytime", o.created, "phone", o.phone, "price", g.price, "sendtime", 0, "status", 0,
                    "total", o.total, "user_id", o.userId));
        }
        return ok(page(out, r.num("page", 1)));
    }

    Object emojiList(Req r) {
        List<Object> out = new ArrayList<>();
        for (Emoji e : emojis)
            if (e.userId == r.session.userId) out.add(m("create_at", e.created, "emoji_url", e.url, "id", e.id, "user_id", e.userId));
        return ok(out);
    }

    Object emojiAdd(Req r) {
        if (r.str("url").isEmpty()) return err("请选择表情");
        Emoji e = new Emoji();
        e.id = nextId++;
        e.userId = r.session.userId;
        e.url = r.str("url");
        e.created = now();
        emojis.add(e);
        return ok();
    }

    /** Body {emoji_id: [ids]}. */
    Object emojiDel(Req r) {
        List<Long> ids = r.jsonLongs("emoji_id");
        boolean any = emojis.removeIf(e -> e.userId == r.session.userId && ids.contains((long) e.id));
        return any ? ok() : err("表情不存在");
    }

    Object reportTypes(Req r) {
        String[] titles = {"发布不适当内容", "存在欺诈骗钱行为", "此账号可能被盗用", "存在侵权行为", "发布仿冒品信息", "其他"};
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) out.add(m("id", String.valueOf(i + 1), "title", titles[i], "create_at", "0"));
        return ok(out);
    }

    /** The report form (FieldMap) is kept as sent, with the reporter. */
    Object reportAdd(Req r) {
        Map<String, String> rep = new LinkedHashMap<>(r.params);
        rep.remove("token");
        rep.put("user_id", String.valueOf(r.session.userId));
        reports.add(rep);
        return ok();
    }

    /** The reports received so far (a test hook). */
    List<Map<String, String>> reports() { return new ArrayList<>(reports); }

    // ---------------------------------------------------------------- cloud disk
    private Dir myDir(Req r, String key) {
        Dir d = dirs.get(r.num(key, -1));
        return d != null && d.uid == r.session.userId ? d : null;
    }

    private String takeCode() {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) b.append(abc.charAt(random.nextInt(abc.length())));
            boolean used = false;
            for (Dir d : dirs.values()) used |= b.toString().equals(d.takeCode);
            if (!used) return b.toString();
        }
    }

    private Dir byCode(String code) {
        for (Dir d : dirs.values()) if (d.takeCode.equalsIgnoreCase(code) && d.isShare == 1 && now() < d.expireAt) return d;
        return null;
    }

    private Object spaceJson(int uid) {
        long used = 0;
        int saved = 0;
        for (Dir d : dirs.values()) {
            if (d.uid != uid) continue;
            if (d.isSaved == 1) saved++;
            for (Upload u : d.files) used += u.bytes.length;
        }
        return m("able_save_day", 7, "able_upload_file", 5, "create_at", 0, "id", uid, "is_vip", 0, "limit_size", 2_000_000_000L,
                "saved", saved, "space", used, "uid", uid, "update_at", 0, "vip_expire_at", 0);
    }

    /**
     * HttpEngine.createDir's params (token, uid, password, save_day, download_time, is_saved, is_restrict, dir_name,
     * dir_type): a new pick-up dir, hidden until is_show. Answers DiskModel {data: DiskBean}.
     */
    Object createDir(Req r) {
        int days = r.num("save_day", r.num("save_days", 7));
        if (days < 1 || days > 7) return err("保存天数为1-7天");
        String pwd = r.str("password");
        if (!pwd.isEmpty() && pwd.length() != 8) return err("密码长度为8位");
        Dir d = new Dir();
        d.id = nextId++;
        d.uid = r.session.userId;
        d.name = r.str("dir_name").isEmpty() ? "文件" + d.id : r.str("dir_name");
        d.type = r.str("dir_type").isEmpty() ? "file" : r.str("dir_type");
        d.password = pwd;
        d.saveDay = days;
        d.downloadTime = r.num("download_time", 0);
        d.isRestrict = r.num("is_restrict", d.downloadTime > 0 ? 1 : 0);
        d.isSaved = r.num("is_saved", 0);
        d.takeCode = takeCode();
        d.created = d.updated = now();
        d.expireAt = d.created + days * 86400;
        dirs.put(d.id, d);
        return ok(dirJson(d, true));
    }

    /** Multipart file + dir_id into one of the caller's dirs; answers UploadBean {status, message, data: {file_id, file_result}}. */
    Object diskUpload(Req r) {
        Dir d = myDir(r, "dir_id");
        if (d == null) return err("目录不存在");
        if (r.files.isEmpty()) return err("请选择文件");
        if (d.files.size() >= 5) return err("当前列表最多可添加5个文件");
        Upload u = keepFile(r.files.get(0), r.session.userId);
        u.dir = d;
        d.files.add(u);
        d.updated = now();
        Map<String, Object> out = ok(m("file_id", u.id, "file_result", fileJson(u)));
        out.put("status", 200);
        return out;
    }

    /** The caller's shown dirs, newest first; type "1" keeps only the ones saved to the disk. */
    Object listDir(Req r) {
        List<Object> out = new ArrayList<>();
        boolean saved = r.str("type").equals("1");
        for (Dir d : dirs.values())
            if (d.uid == r.session.userId && d.isShare == 1 && (!saved || d.isSaved == 1)) out.add(0, dirJson(d, false));
        return ok(page(out, r.num("page", 1)));
    }

    Object spaceInfo(Req r) { return ok(spaceJson(r.session.userId)); }

    /** Called when every file is up: the dir is shown and its pick-up code works from now on. */
    Object showDir(Req r) {
        Dir d = myDir(r, "dir_id");
        if (d == null) return err("目录不存在");
        d.isShare = 1;
        d.updated = now();
        return ok();
    }

    Object removeDir(Req r) {
        Dir d = myDir(r, "dir_id");
        if (d == null) return err("目录不存在");
        dirs.remove(d.id);
        for (Upload u : d.files) uploads.remove(u.id);
        return ok();
    }

    private List<Object> filesJson(Dir d) {
        List<Object> out = new ArrayList<>();
        for (Upload u : d.files) out.add(m("dir_id", d.id, "file_id", u.id, "file_info", fileJson(u)));
        return out;
    }

    /** Changes the given settings of one of the caller's dirs; answers its files. */
    Object updateDir(Req r) {
        Dir d = myDir(r, "dir_id");
        if (d == null) return err("目录不存在");
        try {
            if (r.has("dir_name") && !r.str("dir_name").isEmpty()) d.name = r.str("dir_name");
            if (r.has("is_saved")) d.isSaved = Integer.parseInt(r.str("is_saved"));
            if (r.has("password")) {
                if (!r.str("password").isEmpty() && r.str("password").length() != 8) return err("密码长度为8位");
                d.password = r.str("password");
            }
            if (r.has("is_restrict")) d.isRestrict = Integer.parseInt(r.str("is_restrict"));
            if (r.has("download_time")) d.downloadTime = Integer.parseInt(r.str("download_time"));
            if (r.has("save_days")) {
                int days = Integer.parseInt(r.str("save_days"));
                if (days < 1 || days > 7) return err("保存天数为1-7天");
                d.saveDay = days;
                d.expireAt = d.created + days * 86400;
            }
        } catch (NumberFormatException e) {
            return err("参数错误");
        }
        d.updated = now();
        return ok(filesJson(d));
    }

    /** Files of a dir: the owner's, or anyone's with its pick-up code. */
    Object listFile(Req r) {
        Dir d = dirs.get(r.num("dir_id", -1));
        if (d == null || (d.uid != r.session.userId && byCode(r.str("take_code")) != d)) return err("目录不存在");
        return ok(filesJson(d));
    }

    /** type "1": one of the caller's dirs by id; type "2": any shown dir by pick-up code, data null when none. */
    Object dirDetail(Req r) {
        if (r.str("type").equals("2")) {
            Dir d = byCode(r.str("param"));
            return ok(d == null ? null : dirJson(d, true));
        }
        Dir d = myDir(r, "param");
        return d == null ? err("目录不存在") : ok(dirJson(d, true));
    }

    /** Test hook: the dir's save days run out now; false when there is no such dir. */
    boolean expire(int dirId) {
        Dir d = dirs.get(dirId);
        if (d == null) return false;
        d.expireAt = now();
        return true;
    }

    /** Counts one download of a dir; refused once a restricted dir reached its limit. */
    Object countDownload(Req r) {
        Dir d = dirs.get(r.num("dir_id", -1));
        if (d == null || (d.uid != r.session.userId && byCode(r.str("take_code")) != d)) return err("目录不存在");
        if (d.isRestrict == 1 && d.downloadTime > 0 && d.countDownload >= d.downloadTime) return err("下载次数已达上限");
        d.countDownload++;
        return ok();
    }

    // ---------------------------------------------------------------- TCP side: auth, routing checks, stored messages
    Integer userByChatToken(String chatToken) {
        Session s = chatTokens.get(chatToken);
        return s == null || user(s.userId) == null ? null : s.userId;
    }

    /** 0 both are friends, 1 the receiver is not the sender's friend, 2 the sender is not the receiver's friend. */
    int singleStatus(int sender, long receiverChat) {
        User to = userByChat(receiverChat);
        if (to == null || rel(sender, to.id) == null) return 1;
        return rel(to.id, sender) == null ? 2 : 0;
    }

    /** 0 the sender is a member of the group with this gid, else 1. */
    int groupStatus(int sender, long gid) {
        Group g = groupByGid(gid);
        return g != null && g.members.containsKey(sender) ? 0 : 1;
    }

    /** Stores the message for its receiver(s); answers user id -> new sync key, for cmd 29. */
    Map<Integer, Long> deliver(int sender, int cmd, long receiver, byte[] body) {
        Map<Integer, Long> out = new LinkedHashMap<>();
        if (cmd == TcpServer.SINGLE) {
            int to = userByChat(receiver).id;
            out.put(to, keep(to, cmd, body));
        } else {
            Group g = groupByGid(receiver);
            g.lastActive = now();
            for (int id : g.members.keySet()) if (id != sender) out.put(id, keep(id, cmd, body));
        }
        return out;
    }

    private long keep(int userId, int cmd, byte[] body) {
        Stored s = new Stored();
        s.serial = nextSerial++;
        s.cmd = cmd;
        s.body = body;
        inbox.computeIfAbsent(userId, k -> new ArrayList<>()).add(s);
        return s.serial;
    }

    /** For tests (/stub/inbox): what waits for the user, oldest first, as cmd, sender chat id, message id, objName and content. */
    List<Object> inbox(int userId) {
        List<Object> out = new ArrayList<>();
        for (Stored s : inbox.getOrDefault(userId, Collections.<Stored>emptyList())) {
            java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(s.body);
            int n = s.body[28] & 0xff;
            out.add(m("cmd", s.cmd, "sender", b.getLong(0), "id", b.getLong(20), "objName", new String(s.body, 29, n, java.nio.charset.StandardCharsets.UTF_8),
                    "content", new String(s.body, 29 + n, s.body.length - 29 - n, java.nio.charset.StandardCharsets.UTF_8)));
        }
        return out;
    }

    List<Stored> since(int userId, long key) {
        List<Stored> out = new ArrayList<>();
        for (Stored s : inbox.getOrDefault(userId, Collections.<Stored>emptyList())) if (s.serial > key) out.add(s);
        return out;
    }

    /** cmd 34: the client holds everything up to `key`; those are dropped and the key is the profile's sync_key. */
    void syncAck(int userId, long key) {
        List<Stored> box = inbox.get(userId);
        if (box != null) for (Iterator<Stored> i = box.iterator(); i.hasNext(); ) if (i.next().serial <= key) i.remove();
        syncKeys.merge(userId, key, Math::max);
    }
}
