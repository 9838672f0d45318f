/*
 * Read-only user record. WangleUserApplication restores it from FinalDb by userid and reads userid
 * and token from it, falling back to 0 and an empty string when no user is set.
 */
package com.velvinex.wanglezhuanche.model;

/**
 * The logged-in passenger, as the server answers it and as it is saved in FinalDb.
 */
public class User {
    /**
     * FinalDb queries this as the userid column when the session is restored.
     */
    private int userid;
    private String username = "";
    private String nickname = "";
    private String avatar = "";
    private String grade = "";
    private String sharecode = "";
    private String token = "";
    private String mobile = "";
    private int sex;

    public int getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGrade() {
        return grade;
    }

    public String getSharecode() {
        return sharecode;
    }

    public String getToken() {
        return token;
    }

    public String getMobile() {
        return mobile;
    }

    public int getSex() {
        return sex;
    }
}
