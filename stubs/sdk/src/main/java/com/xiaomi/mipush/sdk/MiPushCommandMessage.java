// Stand-in for the Xiaomi MiPush SDK (not served): the answer to a command such as registering.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Empty here; the real message has accessors such as getCommand, getResultCode and getReason.
 */
public class MiPushCommandMessage implements Serializable {
}
