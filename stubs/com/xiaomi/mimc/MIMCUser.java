/* Part of the MIMC stand-in (com.xiaomi.mimc, the IM service, not served): an in-process hub. */
package com.xiaomi.mimc;

import com.xiaomi.mimc.common.MIMCConstant;
import com.xiaomi.mimc.handler.MIMCMessageHandler;
import com.xiaomi.mimc.handler.MIMCOnlineStatusHandler;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An IM account. Logged-in users of this process form the service: a message sent to an online
 * account reaches its handler (an offline one times out), and deliver() hands a run's message in.
 */
public class MIMCUser {
    private static final Map<String, MIMCUser> online = new ConcurrentHashMap<>();
    private final String appAccount;
    private String token;
    private MIMCConstant.OnlineStatus status = MIMCConstant.OnlineStatus.OFFLINE;
    private MIMCOnlineStatusHandler statusHandler;
    private MIMCMessageHandler messageHandler;

    private MIMCUser(String appAccount) {
        this.appAccount = appAccount;
    }

    public static MIMCUser newInstance(String appAccount) {
        return new MIMCUser(appAccount);
    }

    public String getAppAccount() { return appAccount; }
    public String getToken() { return token; }
    public boolean isOnline() { return status == MIMCConstant.OnlineStatus.ONLINE; }
    public void registerOnlineStatusHandler(MIMCOnlineStatusHandler handler) { statusHandler = handler; }
    public void registerMessageHandler(MIMCMessageHandler handler) { messageHandler = handler; }

    /**
     * Goes online at once, with a random UUID as token. MIMC logs in through its servers and
     * reports the status later.
     */
    public void login() {
        token = UUID.randomUUID().toString();
        setStatus(MIMCConstant.OnlineStatus.ONLINE);
        online.put(appAccount, this);
    }

    public void logout() {
        online.remove(appAccount, this);
        setStatus(MIMCConstant.OnlineStatus.OFFLINE);
    }

    private void setStatus(MIMCConstant.OnlineStatus newStatus) {
        status = newStatus;
        if (statusHandler != null) {
            statusHandler.statusChange(newStatus, null, null, null);
        }
    }

    /** Sends payload to toAccount; returns the packet id. */
    public String sendMessage(String toAccount, byte[] payload, String bizType) {
        MIMCMessage message = new MIMCMessage(UUID.randomUUID().toString(), appAccount, toAccount, payload, bizType, System.currentTimeMillis());
        MIMCUser to = online.get(toAccount);
        // Ack or timeout is reported within the call, chosen by whether both accounts are online
        // here, not by a server.
        if (messageHandler != null) {
            if (isOnline() && to != null) {
                messageHandler.handleServerAck(new MIMCServerAck(message.getPacketId(), message.getTimestamp()));
            } else {
                messageHandler.handleSendMessageTimeout(message);
            }
        }
        if (isOnline() && to != null && to.messageHandler != null) {
            to.messageHandler.handleMessage(Collections.singletonList(message));
        }
        return message.getPacketId();
    }

    /** The service hands a message from another account to toAccount, when it is online. */
    public static boolean deliver(String fromAccount, String toAccount, byte[] payload, String bizType) {
        MIMCUser to = online.get(toAccount);
        if (to == null || to.messageHandler == null) {
            return false;
        }
        to.messageHandler.handleMessage(Collections.singletonList(new MIMCMessage(UUID.randomUUID().toString(), fromAccount, toAccount, payload, bizType, System.currentTimeMillis())));
        return true;
    }
}
