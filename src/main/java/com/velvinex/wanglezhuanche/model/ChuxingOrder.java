/*
 * Read-only snapshot of a ride order with its nested Driver. There are no setters, so every value
 * comes from whatever fills the private fields, and unfilled fields keep their defaults.
 */
package com.velvinex.wanglezhuanche.model;

/**
 * A ride order with the driver who took it.
 */
public class ChuxingOrder {
    private int id;
    /**
     * The driver's user id as recorded on the order; the nested Driver carries its own user_id.
     */
    private int duser_id;
    /**
     * status is the numeric code and status_format its display text; ChuxingOrderStatus carries
     * the same pair.
     */
    private int status;
    private String status_format = "";
    private String saddress = "";
    private String eaddress = "";
    /**
     * Coordinates are doubles and default to 0.0 when absent.
     */
    private double slat;
    private double slng;
    private double elat;
    private double elng;
    private double totalamount;
    private String createtime = "";
    /**
     * Has no default, so it stays null until filled; callers must check it before reading driver
     * details.
     */
    private Driver driver;

    public int getId() {
        return id;
    }

    public int getDuser_id() {
        return duser_id;
    }

    public int getStatus() {
        return status;
    }

    public String getStatus_format() {
        return status_format;
    }

    public String getSaddress() {
        return saddress;
    }

    public String getEaddress() {
        return eaddress;
    }

    public double getSlat() {
        return slat;
    }

    public double getSlng() {
        return slng;
    }

    public double getElat() {
        return elat;
    }

    public double getElng() {
        return elng;
    }

    public double getTotalamount() {
        return totalamount;
    }

    public String getCreatetime() {
        return createtime;
    }

    public Driver getDriver() {
        return driver;
    }

    /**
     * The driver of an order and the car.
     */
    public static class Driver {
        private int user_id;
        private String nickname = "";
        private String carnumber = "";
        private String chexing = "";
        private String chexingimage = "";
        private int ordercount;
        private String avatar = "";
        /**
         * Rating as a float; it defaults to 0 like the other numeric fields.
         */
        private float star;

        public int getUser_id() {
            return user_id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getCarnumber() {
            return carnumber;
        }

        public String getChexing() {
            return chexing;
        }

        public String getChexingimage() {
            return chexingimage;
        }

        public int getOrdercount() {
            return ordercount;
        }

        public String getAvatar() {
            return avatar;
        }

        public float getStar() {
            return star;
        }
    }
}
