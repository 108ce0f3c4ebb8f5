// Replacement for OkSocket (not served): the heartbeat of one connection. pulse() sends the pulse
// packet at once and then every pulse frequency; feed() marks a reply; once more pulses than the
// lose-times option went unfed, the connection is dropped as lost.
package com.xuhao.didi.socket.client.impl.client;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Has no trigger(); the real PulseManager also offers trigger() to send one pulse outside the
 * schedule.
 */
public class PulseManager {
    private final ConnectionManagerImpl manager;
    private final AtomicInteger unfed = new AtomicInteger();
    private volatile IPulseSendable sendable;
    private ScheduledExecutorService executor;
    private ScheduledFuture<?> task;

    PulseManager(ConnectionManagerImpl manager) {
        this.manager = manager;
    }

    public PulseManager setPulseSendable(IPulseSendable sendable) {
        this.sendable = sendable;
        return this;
    }

    public synchronized void pulse() {
        dead();
        unfed.set(0);
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "OkSocket-pulse");
                t.setDaemon(true);
                return t;
            });
        }
        long period = Math.max(1, manager.getOption().getPulseFrequency());
        task = executor.scheduleAtFixedRate(this::beat, 0, period, TimeUnit.MILLISECONDS);
    }

    public void feed() {
        unfed.set(0);
    }

    /** Stops the heartbeat; pulse() starts it again. */
    public synchronized void dead() {
        if (task != null) {
            task.cancel(false);
            task = null;
        }
    }

    private void beat() {
        IPulseSendable current = sendable;
        if (current == null || !manager.isConnect()) return;
        if (unfed.getAndIncrement() >= manager.getOption().getPulseFeedLoseTimes()) {
            dead();
            manager.lost(new IOException("no heartbeat reply after "
                    + manager.getOption().getPulseFeedLoseTimes() + " pulses"));
            return;
        }
        manager.send(current);
    }
}
