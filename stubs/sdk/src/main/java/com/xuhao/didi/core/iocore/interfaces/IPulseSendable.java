// Replacement for OkSocket (not served): the heartbeat packet the pulse manager sends.
package com.xuhao.didi.core.iocore.interfaces;

public interface IPulseSendable extends ISendable {
}
