// Stand-in for the Xiaomi MiPush SDK (not served): a push message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Empty here; the real message has accessors such as getContent, getTitle, getDescription and
 * getExtra.
 */
public class MiPushMessage implements Serializable {
}
