// Replacement for OkSocket (not served): how the reader splits the stream into frames (a fixed-size
// header, then a body whose length is read from that header).
package com.xuhao.didi.core.protocol;

import java.nio.ByteOrder;

public interface IReaderProtocol {
    int getHeaderLength();

    int getBodyLength(byte[] header, ByteOrder byteOrder);
}
