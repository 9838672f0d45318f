/*
 * Read-only result of a status request; ChuxingOrderPayActivity shows totalamount to two decimals
 * and moves on when status is 6.
 */
package com.velvinex.wanglezhuanche.model;

/**
 * An order's status (1 waiting ... 9), its text, the fare so far and the driver's position.
 */
public class ChuxingOrderStatus {
    private int status;
    private String status_format = "";
    private double totalamount;
    /**
     * The driver's last coordinates, 0.0 when not sent.
     */
    private double driverlat;
    private double driverlng;

    public int getStatus() {
        return status;
    }

    public String getStatus_format() {
        return status_format;
    }

    public double getTotalamount() {
        return totalamount;
    }

    public double getDriverlat() {
        return driverlat;
    }

    public double getDriverlng() {
        return driverlng;
    }
}
