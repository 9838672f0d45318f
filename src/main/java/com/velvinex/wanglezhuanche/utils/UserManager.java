/*
 * Keeps one process-wide IM user, created by newMIMCUser before anything can be sent, and
 * registers itself as that user's status and message handler. Outgoing text is wrapped in a
 * ChatMsg.Msg with the sender's display name and a timestamp, serialized to JSON and sent as UTF-8
 * bytes; incoming payloads are parsed back the same way. Every callback either updates the status
 * or forwards to the single listener, and forwarding is skipped while none is set.
 */
package com.velvinex.wanglezhuanche.utils;

import com.velvinex.wanglezhuanche.WangleUserApplication;
import com.velvinex.wanglezhuanche.model.ChatMsg;
import com.xiaomi.mimc.MIMCMessage;
import com.xiaomi.mimc.MIMCOnlineMessageAck;
import com.xiaomi.mimc.MIMCServerAck;
import com.xiaomi.mimc.MIMCUser;
import com.xiaomi.mimc.common.MIMCConstant;
import com.xiaomi.mimc.handler.MIMCMessageHandler;
import com.xiaomi.mimc.handler.MIMCOnlineStatusHandler;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The user's IM account (MIMC): makes it for the user's account, sends chat messages, and hands
 * what the IM service reports to one listener. Messages travel as the JSON of ChatMsg.Msg.
 */
public class UserManager implements MIMCOnlineStatusHandler, MIMCMessageHandler {

    public interface OnHandleMIMCMsgListener {
        void onHandleMessage(ChatMsg chatMsg);

        void onHandleStatusChanged(MIMCConstant.OnlineStatus onlineStatus);

        void onHandleServerAck(MIMCServerAck mimcServerAck);

        void onHandleSendMessageTimeout(MIMCMessage mimcMessage);

        void onHandleOnlineMessageAck(MIMCOnlineMessageAck mimcOnlineMessageAck);
    }

    /**
     * Created eagerly, so getInstance never returns null and needs no locking.
     */
    private static final UserManager instance = new UserManager();
    private MIMCUser mimcUser;
    /**
     * Starts OFFLINE and changes only when the IM service calls statusChange.
     */
    private MIMCConstant.OnlineStatus status = MIMCConstant.OnlineStatus.OFFLINE;
    /**
     * There is one listener at a time. Setting a new one replaces the old, and null stops all
     * forwarding.
     */
    private OnHandleMIMCMsgListener listener;

    public static UserManager getInstance() {
        return instance;
    }

    /** Makes the IM user of account, replacing any earlier one; none for an empty account. */
    public MIMCUser newMIMCUser(String account) {
        if (account == null || account.isEmpty()) {
            return null;
        }
        // The earlier user is logged out before its reference is replaced, so it no longer reaches
        // this handler through the field.
        if (mimcUser != null) {
            mimcUser.logout();
        }
        mimcUser = MIMCUser.newInstance(account);
        mimcUser.registerOnlineStatusHandler(this);
        mimcUser.registerMessageHandler(this);
        return mimcUser;
    }

    public MIMCUser getMIMCUser() {
        return mimcUser;
    }

    public MIMCConstant.OnlineStatus getStatus() {
        return status;
    }

    public OnHandleMIMCMsgListener getHandleMIMCMsgListener() {
        return listener;
    }

    public void setHandleMIMCMsgListener(OnHandleMIMCMsgListener listener) {
        this.listener = listener;
    }

    /** Sends text to toAccount; returns the message as sent, or null with no IM user. */
    public ChatMsg sendText(String toAccount, String text) {
        if (mimcUser == null) {
            return null;
        }
        String nickname = WangleUserApplication.getUserInfo().getNickname();
        // The display name falls back to the username when the nickname is empty.
        ChatMsg.Msg msg = new ChatMsg.Msg(text.getBytes(StandardCharsets.UTF_8),
                nickname.isEmpty() ? WangleUserApplication.getUserInfo().getUsername() : nickname, System.currentTimeMillis());
        // The returned ChatMsg is built locally with this user's account as sender. It is not a
        // delivery confirmation, which arrives through handleServerAck or
        // handleSendMessageTimeout.
        mimcUser.sendMessage(toAccount, JsonUtils.toJson(msg).getBytes(StandardCharsets.UTF_8), "TEXT");
        return new ChatMsg(mimcUser.getAppAccount(), toAccount, "TEXT", msg);
    }

    @Override
    public void statusChange(MIMCConstant.OnlineStatus onlineStatus, String type, String reason, String desc) {
        status = onlineStatus;
        if (listener != null) {
            listener.onHandleStatusChanged(onlineStatus);
        }
    }

    @Override
    public void handleMessage(List<MIMCMessage> messages) {
        for (MIMCMessage message : messages) {
            // Each payload is expected to be the JSON of ChatMsg.Msg. A message that parses to
            // null is skipped, and the bizType is passed through unchanged.
            ChatMsg.Msg msg = JsonUtils.fromJson(new String(message.getPayload(), StandardCharsets.UTF_8), ChatMsg.Msg.class);
            if (listener != null && msg != null) {
                listener.onHandleMessage(new ChatMsg(message.getFromAccount(), message.getToAccount(), message.getBizType(), msg));
            }
        }
    }

    @Override
    public void handleServerAck(MIMCServerAck serverAck) {
        if (listener != null) {
            listener.onHandleServerAck(serverAck);
        }
    }

    @Override
    public void handleSendMessageTimeout(MIMCMessage message) {
        if (listener != null) {
            listener.onHandleSendMessageTimeout(message);
        }
    }
}
