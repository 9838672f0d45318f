/*
 * Top level of a three-level picker: each day lists its hours, and each hour lists its minutes.
 * The picker shows name and reports id as the value.
 */
package com.velvinex.wanglezhuanche.model;

import org.jaaksi.pickerview.dataset.OptionDataSet;

import java.util.List;

/**
 * A day of the departure-time picker.
 */
public class OptionPickerDay implements OptionDataSet {
    public int id;
    public String name;
    public List<OptionPickerHour> hours;

    @Override
    public CharSequence getCharSequence() {
        return name;
    }

    @Override
    public List<? extends OptionDataSet> getSubs() {
        return hours;
    }

    @Override
    public String getValue() {
        return String.valueOf(id);
    }
}
