// Replacement for OkSocket (not served): the settings of one connection, built with Builder.
package com.xuhao.didi.socket.client.sdk.client;

import com.xuhao.didi.core.protocol.IReaderProtocol;

import java.nio.ByteOrder;

/**
 * Fewer settings than the real options, which also include a write byte order, a reconnection
 * manager and an IO thread mode.
 */
public class OkSocketOptions {
    /**
     * Null by default, so a connection whose options never got setReaderProtocol ends at its first
     * read; the real default options use DefaultNormalReaderProtocol.
     */
    private IReaderProtocol readerProtocol;
    private long pulseFrequency = 5 * 1000;
    private int pulseFeedLoseTimes = 5;
    private int connectTimeoutSecond = 3;
    private int maxReadDataMB = 5;
    private int readPackageBytes = 50;
    private int writePackageBytes = 100;
    private ByteOrder readByteOrder = ByteOrder.BIG_ENDIAN;

    private OkSocketOptions() {
    }

    public static OkSocketOptions getDefault() {
        return new OkSocketOptions();
    }

    public IReaderProtocol getReaderProtocol() {
        return readerProtocol;
    }

    public long getPulseFrequency() {
        return pulseFrequency;
    }

    public int getPulseFeedLoseTimes() {
        return pulseFeedLoseTimes;
    }

    public int getConnectTimeoutSecond() {
        return connectTimeoutSecond;
    }

    public int getMaxReadDataMB() {
        return maxReadDataMB;
    }

    public int getReadPackageBytes() {
        return readPackageBytes;
    }

    public int getWritePackageBytes() {
        return writePackageBytes;
    }

    public ByteOrder getReadByteOrder() {
        return readByteOrder;
    }

    public static class Builder {
        private final OkSocketOptions options = new OkSocketOptions();

        public Builder(OkSocketOptions from) {
            if (from != null) {
                options.readerProtocol = from.readerProtocol;
                options.pulseFrequency = from.pulseFrequency;
                options.pulseFeedLoseTimes = from.pulseFeedLoseTimes;
                options.connectTimeoutSecond = from.connectTimeoutSecond;
                options.maxReadDataMB = from.maxReadDataMB;
                options.readPackageBytes = from.readPackageBytes;
                options.writePackageBytes = from.writePackageBytes;
                options.readByteOrder = from.readByteOrder;
            }
        }

        public Builder setReaderProtocol(IReaderProtocol readerProtocol) {
            options.readerProtocol = readerProtocol;
            return this;
        }

        /** Milliseconds between two heartbeats. */
        public Builder setPulseFrequency(long pulseFrequency) {
            options.pulseFrequency = pulseFrequency;
            return this;
        }

        /** Heartbeats that may go unanswered (no feed()) before the connection counts as lost. */
        public Builder setPulseFeedLoseTimes(int pulseFeedLoseTimes) {
            options.pulseFeedLoseTimes = pulseFeedLoseTimes;
            return this;
        }

        public Builder setConnectTimeoutSecond(int connectTimeoutSecond) {
            options.connectTimeoutSecond = connectTimeoutSecond;
            return this;
        }

        /** Largest body accepted in one frame; a larger announced length drops the connection. */
        public Builder setMaxReadDataMB(int maxReadDataMB) {
            options.maxReadDataMB = maxReadDataMB;
            return this;
        }

        public Builder setReadPackageBytes(int readPackageBytes) {
            options.readPackageBytes = readPackageBytes;
            return this;
        }

        public Builder setWritePackageBytes(int writePackageBytes) {
            options.writePackageBytes = writePackageBytes;
            return this;
        }

        public OkSocketOptions build() {
            // A copy, so later setters on this builder do not change the built options.
            return new Builder(options).options;
        }
    }
}
