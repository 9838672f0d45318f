/*
 * Stores one chat message in two forms: flat fields for the local history and a nested Msg whose
 * byte payload is the UTF-8 encoding of content. The full constructor derives the flat fields from
 * a Msg. getMsg rebuilds the Msg from those fields whenever it is not set.
 */
package com.velvinex.wanglezhuanche.model;

import java.nio.charset.StandardCharsets;

/**
 * A chat message between two IM accounts, as kept in the local history. Its Msg is what travels
 * as the IM payload (JSON).
 */
public class ChatMsg {
    private int id;
    private String fromAccount = "";
    private String toAccount = "";
    private String bizType = "";
    private String fromNickname = "";
    private String content = "";
    private long timestamp;
    /**
     * transient keeps the Msg out of serialization; getMsg recreates it on demand from content,
     * fromNickname and timestamp.
     */
    private transient Msg msg;

    public ChatMsg() {
    }

    public ChatMsg(String fromAccount, String toAccount, String bizType, Msg msg) {
        this.fromAccount = fromAccount;
        this.toAccount = toAccount;
        this.bizType = bizType;
        this.msg = msg;
        this.fromNickname = msg.getFromNickname();
        // Decodes the payload as UTF-8, the same charset getMsg uses to encode it back, so text
        // round-trips.
        this.content = new String(msg.getPayload(), StandardCharsets.UTF_8);
        this.timestamp = msg.getTimestamp();
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getToAccount() {
        return toAccount;
    }

    public String getBizType() {
        return bizType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Msg getMsg() {
        if (msg == null) {
            // Lazy rebuild: the bytes come from content, so a rebuilt Msg matches the original
            // payload only when that payload was valid UTF-8.
            msg = new Msg(content.getBytes(StandardCharsets.UTF_8), fromNickname, timestamp);
        }
        return msg;
    }

    /**
     * The message itself: its payload, the sender's nickname and when it was sent.
     */
    public static class Msg {
        private byte[] payload;
        private String fromNickname = "";
        private long timestamp;

        public Msg(byte[] payload, String fromNickname, long timestamp) {
            this.payload = payload;
            this.fromNickname = fromNickname;
            this.timestamp = timestamp;
        }

        public byte[] getPayload() {
            return payload;
        }

        public String getFromNickname() {
            return fromNickname;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
