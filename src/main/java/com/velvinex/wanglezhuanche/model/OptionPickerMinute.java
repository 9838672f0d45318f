/*
 * Leaf level of the departure-time picker; getSubs returns null because minutes have no further
 * level.
 */
package com.velvinex.wanglezhuanche.model;

import org.jaaksi.pickerview.dataset.OptionDataSet;

import java.util.List;

/**
 * A minute of the departure-time picker.
 */
public class OptionPickerMinute implements OptionDataSet {
    /**
     * id becomes the value string; for example, 30 gives "30".
     */
    public int id;
    public String name;

    @Override
    public CharSequence getCharSequence() {
        return name;
    }

    @Override
    public List<? extends OptionDataSet> getSubs() {
        return null;
    }

    @Override
    public String getValue() {
        return String.valueOf(id);
    }
}
