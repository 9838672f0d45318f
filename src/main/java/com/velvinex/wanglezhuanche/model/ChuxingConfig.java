/*
 * Read-only ride config, held in WangleUserApplication.UserChuxingConfig; the cancel dialog reads
 * its reasons from here.
 */
package com.velvinex.wanglezhuanche.model;

import java.util.List;

/**
 * The ride service's config for a place: whether it runs there, its price page, cancel reasons.
 */
public class ChuxingConfig {
    private boolean enable;
    private String priceurl = "";
    private String message = "";
    /**
     * Has no default, so it may be null; ChuxingAddorderResultsActivity checks for both null and
     * an empty list before using it.
     */
    private List<String> ordercancelreason;

    public boolean isEnable() {
        return enable;
    }

    public String getPriceurl() {
        return priceurl;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getOrdercancelreason() {
        return ordercancelreason;
    }
}
