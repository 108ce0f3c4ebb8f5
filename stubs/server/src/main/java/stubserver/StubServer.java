// Stand-in for the app's chat server, written only from the app's callers (core/net/API.kt, the beans in
// core/bean and core/sql, core/tcp). Loopback only, state in memory. This file: start/stop, HTTP parsing
// and the routing table; Store.java holds the state and the endpoint logic, TcpServer.java the socket side.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Runs an HTTP server bound to the loopback address and starts a TcpServer on the host named by
 * the "chat.tcp.host" property, both sharing one in-memory Store that every request locks before
 * reading or changing it. Each exchange is parsed into a Req that merges query, form, JSON-object
 * primitives and multipart text fields into params, with the first value for a key winning, and
 * collects file parts separately. handle then serves /uploads/ files, the two help pages and the
 * /stub/ test hooks directly. Any other path is lowercased and looked up in the route table, where
 * a missing session gives a 401 body unless the path was registered with pub. Handler results are
 * sent as JSON with status 200, and a thrown exception gives a 500 body.
 */
public final class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static volatile StubServer last;

    private final HttpServer http;
    private final TcpServer tcp;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    final Store store;
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    /** Paths answered without a user; every other /api path needs a valid token (else code 401). */
    private final Set<String> open = new HashSet<>();

    private StubServer(int httpPort, int tcpPort) throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        store = new Store();
        // The socket side listens on the app's own "chat.tcp.host" setting (a loopback address), so
        // runs side by side can each keep the app's fixed port on an address of their own.
        store.tcpHost = System.getProperty("chat.tcp.host", "127.0.0.1");
        tcp = new TcpServer(store, InetAddress.getByName(store.tcpHost), tcpPort);
        store.base = "http://127.0.0.1:" + http.getAddress().getPort();
        store.tcpPort = tcp.port();
        routes();
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        tcp.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int httpPort, int tcpPort) throws IOException {
        StubServer s = new StubServer(httpPort, tcpPort);
        last = s;
        return s;
    }

    public void stop() {
        http.stop(0);
        tcp.stop();
        pool.shutdownNow();
    }

    public int httpPort() { return http.getAddress().getPort(); }
    public int tcpPort() { return tcp.port(); }
    public String baseUrl() { return store.base; }

    /** The last SMS code "sent" to a mobile by this server, or null. */
    public String smsCode(String mobile) { synchronized (store) { return store.smsCode(mobile); } }
    /** Marks a recharge order paid (credits the balance); false if there is no such unpaid order. */
    public boolean pay(String orderNum) { synchronized (store) { return store.markPaid(orderNum); } }

    /** Same as {@link #smsCode} on the server started last. */
    public static String lastSmsCode(String mobile) { return last.smsCode(mobile); }
    /** Same as {@link #pay} on the server started last. */
    public static boolean markPaid(String orderNum) { return last.pay(orderNum); }

    public static void main(String[] args) throws IOException {
        int h = Integer.getInteger("stub.http.port", 18080);
        int t = Integer.getInteger("stub.tcp.port", 23000);
        StubServer s = start(h, t);
        System.out.println("stub server: http " + s.baseUrl() + " tcp 127.0.0.1:" + s.tcpPort());
    }

    private void routes() {
        Store s = store;
        // Passport, SMS, public lookups
        pub("/api/Passport/get_country_code", s::area);
        pub("/api/Sms/send", s::smsSend);
        pub("/api/sms/check", s::smsCheck);
        pub("/api/Passport/login", s::login);
        pub("/api/Passport/mobilelogin", s::mobileLogin);
        pub("/api/Passport/forget_password", s::forgetPassword);
        pub("/api/Passport/confirm_mobile", s::confirmResetPwd);
        pub("/api/Passport/server_list", s::serverList);
        pub("/api/Passport/sys_version", s::version);
        pub("/api/Passport/use_qr_login", s::scanPc);
        pub("/api/User/change_account", s::changeAccount);
        pub("/api/UserReport/report_type_list", s::reportTypes);
        // User
        route("/api/User/profile", s::profile);
        route("/api/User/update_chat_token", s::updateChatToken);
        route("/api/User/sign_out", s::signOut);
        route("/api/User/update_profile", s::updateProfile);
        route("/api/User/user_qr", s::userQr);
        route("/api/User/pc_logout", s::pcLogout);
        route("/api/User/all_setting", s::config);
        route("/api/User/set_password", s::setPassword);
        route("/api/User/update_password", s::changePassword);
        route("/api/User/set_pay_password", s::setPay);
        route("/api/User/update_pay_password", s::changePay);
        route("/api/User/forget_pay_password", s::forgetPay);
        route("/api/User/checkPayword", s::checkPay);
        route("/api/User/update_mobile", s::updateMobile);
        route("/api/User/confirm_mobile", s::confirmMobile);
        route("/api/User/del_account", s::delAccount);
        route("/api/User/chat_error_log", s::errorLog);
        route("/api/User/upload_image", s::uploadImage);
        // Wallet
        route("/api/User/my_bank", s::banks);
        route("/api/User/add_bank", s::addBank);
        route("/api/User/del_bank", s::delBank);
        route("/api/User/user_withdrawal", s::withdrawal);
        route("/api/User/user_recharge", s::recharge);
        route("/api/User/order_status_check", s::orderStatus);
        route("/api/User/wr_order", s::wrOrder);
        route("/api/User/order_list", s::bills);
        route("/api/User/transfer", s::transfer);
        route("/api/User/transfer_order", s::transferOrder);
        route("/api/User/get_last_transfer", s::lastTransfer);
        route("/api/user/transfer_rec", s::transferReceive);
        route("/api/User/transfer_back", s::transferBack);
        route("/api/User/transfer_list", s::transferList);
        route("/api/User/transfer_count", s::transferCount);
        // Friends
        route("/api/Friend/search_friend", s::searchFriend);
        route("/api/Friend/search_friends", s::searchFriends);
        route("/api/Friend/add_friend", s::addFriend);
        route("/api/Friend/pass_friend", s::passFriend);
        route("/api/Friend/check_friend_list", s::applyList);
        route("/api/Friend/remove_friend", s::removeApply);
        route("/api/Friend/del_friend", s::delFriend);
        route("/api/Friend/set_friend", s::setFriend);
        route("/api/Friend/friends_book", s::friendsBook);
        route("/api/Friend/friend_list", s::friendList);
        // Groups
        route("/api/ChatGroup/add_group", s::createGroup);
        route("/api/ChatGroup/group_list", s::groupList);
        route("/api/ChatGroup/group_info", s::groupInfo);
        route("/api/ChatGroup/search_group", s::groupInfo);
        route("/api/ChatGroup/edit_group", s::editGroup);
        route("/api/ChatGroup/member_group", s::groupMembers);
        route("/api/ChatGroup/invite_group", s::inviteGroup);
        route("/api/ChatGroup/join_group", s::joinGroup);
        route("/api/ChatGroup/out_group", s::quitGroup);
        route("/api/ChatGroup/del_group", s::delGroup);
        route("/api/ChatGroup/transfer_group_admin", s::transferAdmin);
        route("/api/ChatGroup/is_invite_user", s::inviteCheck);
        route("/api/ChatGroup/give_user_able_invite", s::giveInvite);
        route("/api/ChatGroup/back_user_able_invite", s::backInvite);
        // Rooms
        route("/api/ChatRoom/create_room", s::createRoom);
        route("/api/ChatRoom/join_room", s::joinRoom);
        route("/api/ChatRoom/leave_room", s::leaveRoom);
        route("/api/ChatRoom/room_detail", s::roomDetail);
        route("/api/ChatRoom/del_room", s::delRoom);
        // Shop, emoji, reports
        route("/api/shop/goods_list", s::goods);
        route("/api/shop/buy", s::buy);
        route("/api/shop/order_list", s::shopOrders);
        route("/api/UserEmoji/emoji_list", s::emojiList);
        route("/api/UserEmoji/emoji_add", s::emojiAdd);
        route("/api/UserEmoji/emoji_del", s::emojiDel);
        route("/api/UserReport/report_add", s::reportAdd);
        // Cloud disk; create_dir and upload are the two calls HttpEngine makes outside API.kt
        route("/api/Fastdfs/create_dir", s::createDir);
        route("/api/Fastdfs/upload", s::diskUpload);
        route("/api/Fastdfs/list_dir", s::listDir);
        route("/api/Fastdfs/space_info", s::spaceInfo);
        route("/api/Fastdfs/is_show", s::showDir);
        route("/api/Fastdfs/remove_file", s::removeDir);
        route("/api/Fastdfs/update_dir_info", s::updateDir);
        route("/api/Fastdfs/list_file", s::listFile);
        route("/api/Fastdfs/dir_detail", s::dirDetail);
        route("/api/Fastdfs/count_download_time", s::countDownload);
    }

    private void route(String path, Function<Req, Object> f) { routes.put(path.toLowerCase(), f); }

    private void pub(String path, Function<Req, Object> f) { route(path, f); open.add(path.toLowerCase()); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = Req.parse(ex);
            String p = r.path.toLowerCase();
            if (p.startsWith("/uploads/")) { serveUpload(ex, r); return; }
            if (p.equals("/index/help/agreement") || p.equals("/index/help/privacy")) {
                send(ex, 200, "text/html; charset=utf-8", help(p.endsWith("agreement")));
                return;
            }
            if (p.equals("/stub/sms")) {
                String code = smsCode(r.str("mobile"));
                send(ex, code == null ? 404 : 200, "text/plain; charset=utf-8", code == null ? "" : code);
                return;
            }
            if (p.equals("/stub/pay")) {
                boolean ok = pay(r.str("order_num"));
                send(ex, ok ? 200 : 404, "text/plain; charset=utf-8", ok ? "paid" : "no unpaid order");
                return;
            }
            if (p.equals("/stub/version")) {
                synchronized (store) { store.versionCode = r.num("version_code", 1); store.versionForce = r.num("is_force", 0); }
                send(ex, 200, "text/plain; charset=utf-8", "ok");
                return;
            }
            if (p.equals("/stub/expire")) {
                boolean ok;
                synchronized (store) { ok = store.expire(r.num("dir_id", -1)); }
                send(ex, ok ? 200 : 404, "text/plain; charset=utf-8", ok ? "expired" : "no such dir");
                return;
            }
            if (p.equals("/stub/inbox")) {
                int uid = r.num("user_id", -1);
                Object box, logs;
                synchronized (store) { box = store.inbox(uid); logs = store.errorLogs(uid); }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(Store.m("online", tcp.online(uid), "messages", box, "logs", logs)));
                return;
            }
            if (p.equals("/stub/reports")) {
                Object reports;
                synchronized (store) { reports = store.reports(); }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reports));
                return;
            }
            Function<Req, Object> f = routes.get(p);
            Object out;
            if (f == null) {
                send(ex, 404, "application/json; charset=utf-8", GSON.toJson(Store.err(404, "no such api")));
                return;
            }
            synchronized (store) {
                r.session = store.session(r.token());
                if (r.session == null && !open.contains(p)) out = Store.err(401, "请重新登录");
                else out = f.apply(r);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(Store.err(500, String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    private void serveUpload(HttpExchange ex, Req r) throws IOException {
        Store.Upload u;
        boolean allowed;
        synchronized (store) {
            r.session = store.session(r.token());
            u = store.upload(r.path);
            allowed = u != null && store.mayDownload(u, r);
        }
        if (u == null) { send(ex, 404, "text/plain", "not found"); return; }
        if (!allowed) {
            send(ex, 403, "application/json; charset=utf-8", GSON.toJson(Store.err(403, "密码错误")));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", u.type);
        ex.sendResponseHeaders(200, u.bytes.length == 0 ? -1 : u.bytes.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(u.bytes); }
    }

    private static String help(boolean agreement) {
        String t = agreement ? "用户协议" : "隐私政策";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>" + t
                + "</h1><p>" + t + "（测试服务器）。</p></body></html>";
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    /** One parsed request: query + form + multipart text fields in params, a JSON body, file parts. */
    static final class Req {
        String path;
        final Map<String, String> params = new HashMap<>();
        JsonObject json;
        final List<Part> files = new ArrayList<>();
        String headerToken;
        Store.Session session;

        static Req parse(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.path = ex.getRequestURI().getPath();
            form(ex.getRequestURI().getRawQuery(), r.params);
            r.headerToken = ex.getRequestHeaders().getFirst("token");
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            if (ct == null || body.length == 0) return r;
            String lct = ct.toLowerCase();
            if (lct.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8), r.params);
            } else if (lct.startsWith("application/json")) {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) {
                    r.json = e.getAsJsonObject();
                    for (Map.Entry<String, JsonElement> kv : r.json.entrySet())
                        if (kv.getValue().isJsonPrimitive()) r.params.putIfAbsent(kv.getKey(), kv.getValue().getAsString());
                }
            } else if (lct.startsWith("multipart/")) {
                multipart(ct, body, r);
            }
            return r;
        }

        String token() {
            String t = params.get("token");
            return t != null && !t.isEmpty() ? t : headerToken;
        }

        boolean has(String k) { return params.containsKey(k); }

        String str(String k) { String v = params.get(k); return v == null ? "" : v.trim(); }

        int num(String k, int def) {
            try { return Integer.parseInt(str(k)); } catch (NumberFormatException e) { return def; }
        }

        /** A field of the JSON body (or a plain param) read as an int; strings holding digits are accepted. */
        int jsonInt(String k, int def) {
            if (json != null && json.has(k) && json.get(k).isJsonPrimitive()) {
                try { return json.get(k).getAsNumber().intValue(); } catch (Exception e) { /* a string */ }
                try { return Integer.parseInt(json.get(k).getAsString().trim()); } catch (Exception e) { return def; }
            }
            return num(k, def);
        }

        long jsonLong(String k, long def) {
            if (json != null && json.has(k) && json.get(k).isJsonPrimitive()) {
                try { return Long.parseLong(json.get(k).getAsString().trim()); } catch (Exception e) { /* a double */ }
                try { return json.get(k).getAsNumber().longValue(); } catch (Exception e) { return def; }
            }
            try { return Long.parseLong(str(k)); } catch (NumberFormatException e) { return def; }
        }

        /** A JSON-body array of numbers (or digit strings); a single value counts as a list of one. */
        List<Long> jsonLongs(String k) {
            List<Long> out = new ArrayList<>();
            if (json == null || !json.has(k) || json.get(k).isJsonNull()) return out;
            JsonElement e = json.get(k);
            Iterable<JsonElement> items = e.isJsonArray() ? e.getAsJsonArray() : Collections.singletonList(e);
            for (JsonElement i : items) {
                if (i == null || i.isJsonNull()) continue;
                try { out.add(i.getAsNumber().longValue()); continue; } catch (Exception ignored) { }
                try { out.add(Long.parseLong(i.getAsString().trim())); } catch (Exception ignored) { }
            }
            return out;
        }

        List<String> jsonStrings(String k) {
            List<String> out = new ArrayList<>();
            if (json == null || !json.has(k) || json.get(k).isJsonNull()) return out;
            JsonElement e = json.get(k);
            if (e.isJsonArray()) for (JsonElement i : e.getAsJsonArray()) { if (!i.isJsonNull()) out.add(i.getAsString()); }
            else out.add(e.getAsString());
            return out;
        }
    }

    static final class Part {
        String name, filename, type;
        byte[] bytes;
    }

    private static void form(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.putIfAbsent(urlDecode(k), urlDecode(v));
        }
    }

    private static void multipart(String ct, byte[] body, Req r) {
        int bi = ct.toLowerCase().indexOf("boundary=");
        if (bi < 0) return;
        String b = ct.substring(bi + 9).split(";")[0].trim();
        if (b.startsWith("\"")) b = b.substring(1, b.length() - 1);
        byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Part p = new Part();
            for (String line : head.split("\r\n")) {
                String l = line.toLowerCase();
                if (l.startsWith("content-disposition:")) {
                    p.name = attr(line, "name");
                    p.filename = attr(line, "filename");
                } else if (l.startsWith("content-type:")) {
                    p.type = line.substring(13).trim();
                }
            }
            p.bytes = content;
            if (p.filename != null) r.files.add(p);
            else if (p.name != null) r.params.putIfAbsent(p.name, new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String line, String key) {
        for (String piece : line.split(";")) {
            String t = piece.trim();
            if (t.startsWith(key + "=")) {
                String v = t.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        return o.toByteArray();
    }

    static String urlDecode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (UnsupportedEncodingException e) { throw new IllegalStateException(e); }
    }

    static String urlEncode(String s) {
        try { return URLEncoder.encode(s, "UTF-8"); } catch (UnsupportedEncodingException e) { throw new IllegalStateException(e); }
    }
}
