/*
 * Read-only holder for one push notification; it has no setters, so its values come only from
 * whatever fills the private fields.
 */
package com.velvinex.wanglezhuanche.model;

/**
 * A push notification: its type (MESSAGE, ORDER, CHAT, ACCOUNT, URL), texts and data.
 */
public class AliPushMessage {
    /**
     * Strings default to empty so readers need no null checks; chat_to_userid defaults to 0.
     */
    private String type = "";
    private String title = "";
    private String content = "";
    private String data = "";
    private String chat_to_username = "";
    private int chat_to_userid;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getData() {
        return data;
    }

    public String getChat_to_username() {
        return chat_to_username;
    }

    public int getChat_to_userid() {
        return chat_to_userid;
    }
}
