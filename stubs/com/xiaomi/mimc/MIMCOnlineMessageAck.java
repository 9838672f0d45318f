/* Part of the MIMC stand-in (com.xiaomi.mimc, the IM service, not served): an in-process hub. */
package com.xiaomi.mimc;

public class MIMCOnlineMessageAck {
    private final String packetId;

    public MIMCOnlineMessageAck(String packetId) {
        this.packetId = packetId;
    }

    public String getPacketId() { return packetId; }
}
