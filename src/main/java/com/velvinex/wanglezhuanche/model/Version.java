/*
 * Read-only version record with its download url and description, all empty strings by default.
 */
package com.velvinex.wanglezhuanche.model;

/**
 * The latest published version of the app.
 */
public class Version {
    private String version = "";
    private String url = "";
    private String desc = "";

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getDesc() {
        return desc;
    }
}
