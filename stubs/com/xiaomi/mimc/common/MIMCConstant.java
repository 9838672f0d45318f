/* Part of the MIMC stand-in (com.xiaomi.mimc, the IM service, not served): an in-process hub. */
package com.xiaomi.mimc.common;

public class MIMCConstant {
    public enum OnlineStatus { OFFLINE, ONLINE }
}
