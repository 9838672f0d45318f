/*
 * Read-only saved passenger; UserPassengerListsAdapter shows the name above the mobile, and both
 * are empty by default.
 */
package com.velvinex.wanglezhuanche.model;

/**
 * A passenger saved by the user.
 */
public class UserPassenger {
    private int id;
    private String passenger_name = "";
    private String passenger_mobile = "";

    public int getId() {
        return id;
    }

    public String getPassenger_name() {
        return passenger_name;
    }

    public String getPassenger_mobile() {
        return passenger_mobile;
    }
}
