// Replacement for OkSocket (not served): the connection events, all no-ops here, that a receiver
// overrides. Every event is delivered on the Android main thread.
package com.xuhao.didi.socket.client.sdk.client.action;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;

public abstract class SocketActionAdapter {

    /** The read or the write thread of a connection started. */
    public void onSocketIOThreadStart(String action) {
    }

    /** The read or the write thread stopped; e is null when disconnect() stopped it. */
    public void onSocketIOThreadShutdown(String action, Exception e) {
    }

    /** One frame arrived, split by the options' IReaderProtocol. */
    public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
    }

    public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
    }

    /** The connection ended; e is null when disconnect() ended it. */
    public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
    }

    public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
    }

    /** A heartbeat was written to the socket. */
    public void onPulseSend(ConnectionInfo info, IPulseSendable data) {
    }
}
