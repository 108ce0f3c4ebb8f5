// Stand-in for the app's chat server, written only from the app's callers: the socket side as core/tcp
// frames it (DefaultSender/PulseSender write, TCPActionAdapter and CommonSQL.createRecvMessage read).
// Frame: 12-byte big-endian header (int32 body length, int32 seq, int8 cmd, int8 version=2, int8 flag,
// int8 reserve) then the body.
package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class TcpServer {
    static final int AUTH = 15, AUTH_RESULT = 3, SINGLE = 4, ACK = 5, GROUP = 8, PULSE = 13, PULSE_REPLY = 14,
            SYNC = 26, SYNC_BEGIN = 27, SYNC_END = 28, NOTIFY = 29, SYNC_ACK = 34;

    private final Store store;
    private final ServerSocket server;
    private final Map<Integer, Set<Conn>> online = new ConcurrentHashMap<>();
    private volatile boolean running = true;
    private int seq;

    TcpServer(Store store, InetAddress host, int port) throws IOException {
        this.store = store;
        this.server = new ServerSocket(port, 50, host);
        store.tcp = this;
    }

    int port() { return server.getLocalPort(); }

    void start() {
        Thread t = new Thread(() -> {
            while (running) {
                try {
                    Conn c = new Conn(server.accept());
                    Thread r = new Thread(c::run, "stub-tcp-conn");
                    r.setDaemon(true);
                    r.start();
                } catch (IOException e) {
                    if (running) e.printStackTrace();
                }
            }
        }, "stub-tcp-accept");
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        running = false;
        try { server.close(); } catch (IOException ignored) { }
        online.values().forEach(s -> s.forEach(Conn::close));
    }

    /** Tells every live connection of a user that stored messages wait (cmd 29, int64 newest key). */
    void notifyUser(int userId, long key) {
        for (Conn c : online.getOrDefault(userId, Collections.<Conn>emptySet())) c.send(NOTIFY, ByteBuffer.allocate(8).putLong(key).array());
    }

    /** Whether a socket of the user has signed in and is still open. */
    boolean online(int userId) { return !online.getOrDefault(userId, Collections.<Conn>emptySet()).isEmpty(); }

    private synchronized int nextSeq() { return ++seq; }

    private final class Conn {
        final Socket socket;
        OutputStream out;
        Integer userId;
        /** Highest sync key already sent on this connection, so an overlapping cmd 26 sends nothing twice. */
        long sent;

        Conn(Socket s) { socket = s; }

        void run() {
            try (Socket s = socket) {
                out = s.getOutputStream();
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] head = new byte[12];
                while (running) {
                    in.readFully(head);
                    ByteBuffer h = ByteBuffer.wrap(head);
                    int len = h.getInt(0);
                    if (len < 0 || len > 10 * 1024 * 1024) break;
                    byte[] body = new byte[len];
                    in.readFully(body);
                    handle(h.getInt(4), head[8], body);
                }
            } catch (IOException ignored) {
                // client went away
            } finally {
                if (userId != null) online.getOrDefault(userId, Collections.<Conn>emptySet()).remove(this);
            }
        }

        void handle(int clientSeq, int cmd, byte[] body) {
            if (cmd == PULSE) { send(PULSE_REPLY, new byte[0]); return; }
            if (cmd == AUTH) { auth(body); return; }
            if (userId == null) return;
            if (cmd == SINGLE || cmd == GROUP) chat(clientSeq, cmd, body);
            else if (cmd == SYNC) sync(body.length >= 8 ? ByteBuffer.wrap(body).getLong(0) : 0L);
            else if (cmd == SYNC_ACK && body.length >= 8) synchronized (store) { store.syncAck(userId, ByteBuffer.wrap(body).getLong(0)); }
        }

        /** Body: 0x02, len, chat_token, len, device id. Answer cmd 3 with int32 0 (ok) or 1 (bad token). */
        void auth(byte[] b) {
            Integer uid = null;
            if (b.length >= 2) {
                int tl = b[1] & 0xff;
                if (b.length >= 2 + tl) {
                    String token = new String(b, 2, tl, StandardCharsets.UTF_8);
                    synchronized (store) { uid = store.userByChatToken(token); }
                }
            }
            if (uid != null) {
                if (userId != null) online.getOrDefault(userId, Collections.<Conn>emptySet()).remove(this);
                userId = uid;
                online.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).add(this);
            }
            send(AUTH_RESULT, ByteBuffer.allocate(4).putInt(uid != null ? 0 : 1).array());
        }

        /**
         * Body: int64 sender chat_id, int64 receiver (chat_id, or the group's gid for cmd 8), int32 seconds,
         * int64 message id, uint8 name length, objName, content. Stored for the receiver(s), whose live
         * connections get cmd 29; then the sender gets cmd 5 with its own seq and a status (0 ok, 1 receiver is
         * not your friend / not a member, 2 you are not the receiver's friend; the app shows 200 + status).
         */
        void chat(int clientSeq, int cmd, byte[] body) {
            int status = 1;
            Map<Integer, Long> stored = Collections.emptyMap();
            if (body.length >= 29) {
                long receiver = ByteBuffer.wrap(body).getLong(8);
                synchronized (store) {
                    status = cmd == SINGLE ? store.singleStatus(userId, receiver) : store.groupStatus(userId, receiver);
                    if (status == 0) stored = store.deliver(userId, cmd, receiver, body);
                }
            }
            stored.forEach(TcpServer.this::notifyUser);
            send(ACK, ByteBuffer.allocate(5).putInt(clientSeq).put((byte) status).array());
        }

        /** cmd 26 with the client's key: 27, every stored message after the key as cmd 4/8, then 28 with the new key. */
        void sync(long key) {
            long from = Math.max(key, sent);
            List<Store.Stored> list;
            synchronized (store) { list = store.since(userId, from); }
            send(SYNC_BEGIN, ByteBuffer.allocate(8).putLong(from).array());
            long newKey = from;
            for (Store.Stored m : list) {
                send(m.cmd, m.body);
                newKey = Math.max(newKey, m.serial);
            }
            sent = newKey;
            send(SYNC_END, ByteBuffer.allocate(8).putLong(newKey).array());
        }

        void send(int cmd, byte[] body) {
            ByteBuffer f = ByteBuffer.allocate(12 + body.length);
            f.putInt(body.length).putInt(nextSeq()).put((byte) cmd).put((byte) 2).put((byte) 1).put((byte) 0).put(body);
            try {
                synchronized (this) { out.write(f.array()); out.flush(); }
            } catch (IOException | NullPointerException e) {
                close();
            }
        }

        void close() {
            try { socket.close(); } catch (IOException ignored) { }
        }
    }
}
