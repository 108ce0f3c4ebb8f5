// Replacement for OkSocket (not served): a packet the connection writes as the bytes parse() returns.
package com.xuhao.didi.core.iocore.interfaces;

public interface ISendable {
    byte[] parse();
}
