// Replacement for OkSocket (not served): one TCP connection to a ConnectionInfo, as OkSocket.open
// returns it.
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.socket.client.impl.client.PulseManager;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

public interface IConnectionManager {
    void registerReceiver(SocketActionAdapter receiver);

    void unRegisterReceiver(SocketActionAdapter receiver);

    OkSocketOptions getOption();

    void option(OkSocketOptions options);

    /** Connects in the background; does nothing while connected or connecting. */
    void connect();

    void disconnect();

    /** Queues the packet for the write thread; dropped when not connected. */
    void send(ISendable sendable);

    boolean isConnect();

    PulseManager getPulseManager();
}
