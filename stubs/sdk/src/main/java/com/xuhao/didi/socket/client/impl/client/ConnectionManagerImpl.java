// Replacement for OkSocket (not served): a connection over java.net.Socket. connect() opens the
// socket on a background thread; a read thread splits the stream into frames with the options'
// IReaderProtocol and a write thread sends queued packets. Every event reaches the registered
// receivers on the Android main thread.
package com.xuhao.didi.socket.client.impl.client;

import android.os.Handler;
import android.os.Looper;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class ConnectionManagerImpl implements IConnectionManager {
    static final String ACTION_CONNECTION_SUCCESS = "action_connection_success";
    static final String ACTION_CONNECTION_FAILED = "action_connection_failed";
    static final String ACTION_DISCONNECTION = "action_disconnection";
    static final String ACTION_READ_THREAD_START = "action_read_thread_start";
    static final String ACTION_READ_THREAD_SHUTDOWN = "action_read_thread_shutdown";
    static final String ACTION_WRITE_THREAD_START = "action_write_thread_start";
    static final String ACTION_WRITE_THREAD_SHUTDOWN = "action_write_thread_shutdown";
    static final String ACTION_READ_RESPONSE = "action_read_response";

    private final ConnectionInfo info;
    private final List<SocketActionAdapter> receivers = new CopyOnWriteArrayList<>();
    private final PulseManager pulseManager = new PulseManager(this);
    private Handler mainHandler;
    private volatile OkSocketOptions options = OkSocketOptions.getDefault();

    // Guarded by this. generation changes on every connect and every end of a connection, so a
    // thread of an earlier connection can tell that its connection is over.
    private int generation;
    private boolean connecting;
    private Socket socket;
    private BlockingQueue<ISendable> queue;
    private Thread readThread;
    private Thread writeThread;

    public ConnectionManagerImpl(ConnectionInfo info) {
        this.info = info;
    }

    @Override
    public void registerReceiver(SocketActionAdapter receiver) {
        if (receiver != null && !receivers.contains(receiver)) receivers.add(receiver);
    }

    @Override
    public void unRegisterReceiver(SocketActionAdapter receiver) {
        receivers.remove(receiver);
    }

    @Override
    public OkSocketOptions getOption() {
        return options;
    }

    @Override
    public void option(OkSocketOptions options) {
        if (options != null) this.options = options;
    }

    @Override
    public PulseManager getPulseManager() {
        return pulseManager;
    }

    @Override
    public synchronized boolean isConnect() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    @Override
    public synchronized void connect() {
        if (socket != null || connecting) return;
        connecting = true;
        final int gen = ++generation;
        Thread t = new Thread(() -> open(gen), "OkSocket-connect " + info);
        t.setDaemon(true);
        t.start();
    }

    private void open(int gen) {
        Socket s = new Socket();
        try {
            s.setTcpNoDelay(true);
            s.connect(new InetSocketAddress(info.getIp(), info.getPort()),
                    Math.max(0, options.getConnectTimeoutSecond()) * 1000);
        } catch (Exception e) {
            closeQuietly(s);
            synchronized (this) {
                if (gen != generation) return;
                connecting = false;
            }
            dispatch(r -> r.onSocketConnectionFailed(info, ACTION_CONNECTION_FAILED, e));
            return;
        }
        synchronized (this) {
            if (gen != generation) {
                // disconnect() was called while connecting.
                closeQuietly(s);
                return;
            }
            connecting = false;
            socket = s;
            queue = new LinkedBlockingQueue<>();
            final BlockingQueue<ISendable> q = queue;
            dispatch(r -> r.onSocketConnectionSuccess(info, ACTION_CONNECTION_SUCCESS));
            // There is always one read thread and one write thread; the real manager can also run
            // reading and writing on one thread in its simplex mode.
            readThread = new Thread(() -> readLoop(gen, s), "OkSocket-read " + info);
            writeThread = new Thread(() -> writeLoop(gen, s, q), "OkSocket-write " + info);
            readThread.setDaemon(true);
            writeThread.setDaemon(true);
            readThread.start();
            writeThread.start();
        }
    }

    private void readLoop(int gen, Socket s) {
        dispatch(r -> r.onSocketIOThreadStart(ACTION_READ_THREAD_START));
        try {
            InputStream in = s.getInputStream();
            while (true) {
                OkSocketOptions o = options;
                IReaderProtocol protocol = o.getReaderProtocol();
                if (protocol == null) throw new IOException("no reader protocol in the options");
                byte[] head = new byte[Math.max(0, protocol.getHeaderLength())];
                readFully(in, head, o.getReadPackageBytes());
                int bodyLength = protocol.getBodyLength(head, o.getReadByteOrder());
                long max = (long) o.getMaxReadDataMB() * 1024 * 1024;
                if (bodyLength < 0 || bodyLength > max) {
                    throw new IOException("frame body length " + bodyLength + " outside 0.." + max);
                }
                byte[] body = new byte[bodyLength];
                readFully(in, body, o.getReadPackageBytes());
                OriginalData data = new OriginalData();
                data.setHeadBytes(head);
                data.setBodyBytes(body);
                dispatch(r -> r.onSocketReadResponse(info, ACTION_READ_RESPONSE, data));
            }
        } catch (Exception e) {
            end(gen, e);
        }
    }

    private static void readFully(InputStream in, byte[] buffer, int chunk) throws IOException {
        int step = chunk > 0 ? chunk : buffer.length;
        int off = 0;
        while (off < buffer.length) {
            int n = in.read(buffer, off, Math.min(step, buffer.length - off));
            if (n < 0) throw new EOFException("the server closed the connection");
            off += n;
        }
    }

    private void writeLoop(int gen, Socket s, BlockingQueue<ISendable> q) {
        dispatch(r -> r.onSocketIOThreadStart(ACTION_WRITE_THREAD_START));
        try {
            OutputStream out = s.getOutputStream();
            while (true) {
                ISendable sendable = q.take();
                byte[] bytes = sendable.parse();
                int chunk = options.getWritePackageBytes() > 0 ? options.getWritePackageBytes() : bytes.length;
                for (int off = 0; off < bytes.length; off += chunk) {
                    out.write(bytes, off, Math.min(chunk, bytes.length - off));
                }
                out.flush();
                // Only a pulse is reported to receivers; the real manager also calls
                // onSocketWriteResponse for every other packet it writes, and this stub never
                // does.
                if (sendable instanceof IPulseSendable) {
                    dispatch(r -> r.onPulseSend(info, (IPulseSendable) sendable));
                }
            }
        } catch (InterruptedException e) {
            // disconnect() stopped this thread.
        } catch (Exception e) {
            end(gen, e);
        }
    }

    @Override
    public void send(ISendable sendable) {
        if (sendable == null) return;
        synchronized (this) {
            if (socket == null || queue == null) return;
            queue.offer(sendable);
        }
    }

    @Override
    public void disconnect() {
        stop(null, generationNow());
    }

    /** Called by the pulse manager when the heartbeat got no replies. */
    void lost(Exception e) {
        stop(e, generationNow());
    }

    private synchronized int generationNow() {
        return generation;
    }

    /** A read or write thread of connection gen failed. */
    private void end(int gen, Exception e) {
        stop(e, gen);
    }

    /**
     * Nothing reconnects after a connection ends here, whether it failed or was lost, while the
     * real manager comes with a default reconnection manager that retries after an abnormal
     * disconnection.
     */
    private void stop(Exception e, int gen) {
        Socket s;
        synchronized (this) {
            if (gen != generation) return;
            generation++;
            connecting = false;
            s = socket;
            socket = null;
            queue = null;
            if (writeThread != null) writeThread.interrupt();
            readThread = null;
            writeThread = null;
        }
        pulseManager.dead();
        if (s == null) return;
        closeQuietly(s);
        dispatch(r -> r.onSocketIOThreadShutdown(ACTION_READ_THREAD_SHUTDOWN, e));
        dispatch(r -> r.onSocketIOThreadShutdown(ACTION_WRITE_THREAD_SHUTDOWN, e));
        dispatch(r -> r.onSocketDisconnection(info, ACTION_DISCONNECTION, e));
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    private interface Event {
        void deliver(SocketActionAdapter receiver);
    }

    private void dispatch(Event event) {
        Handler handler;
        synchronized (this) {
            if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
            handler = mainHandler;
        }
        handler.post(() -> {
            for (SocketActionAdapter receiver : receivers) {
                event.deliver(receiver);
            }
        });
    }
}
