/* Part of the MIMC stand-in (com.xiaomi.mimc, the IM service, not served): an in-process hub. */
package com.xiaomi.mimc;

public class MIMCServerAck {
    private final String packetId;
    private final long timestamp;

    public MIMCServerAck(String packetId, long timestamp) {
        this.packetId = packetId;
        this.timestamp = timestamp;
    }

    public String getPacketId() { return packetId; }
    public long getTimestamp() { return timestamp; }
}
