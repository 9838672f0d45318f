/*
 * Read-only estimated fare; cost is 0 when absent.
 */
package com.velvinex.wanglezhuanche.model;

/**
 * An estimated fare.
 */
public class ExpPrice {
    private float cost;

    public float getCost() {
        return cost;
    }
}
