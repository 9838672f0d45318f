/* Part of the MIMC stand-in (com.xiaomi.mimc, the IM service, not served): an in-process hub. */
package com.xiaomi.mimc.handler;

import com.xiaomi.mimc.common.MIMCConstant;

public interface MIMCOnlineStatusHandler {
    void statusChange(MIMCConstant.OnlineStatus status, String type, String reason, String desc);
}
