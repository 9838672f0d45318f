/*
 * Read-only list notice; MessageListsAdapter marks it unread only while isread equals 0 and shows
 * createtime before content.
 */
package com.velvinex.wanglezhuanche.model;

/**
 * A notice in the passenger's message list.
 */
public class Message {
    private int id;
    private String title = "";
    private String content = "";
    private int isread;
    private String createtime = "";

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getIsread() {
        return isread;
    }

    public String getCreatetime() {
        return createtime;
    }
}
