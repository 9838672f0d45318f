/*
 * Middle level of the departure-time picker: getSubs hands the picker this hour's minutes, and
 * getValue reports id as a decimal string.
 */
package com.velvinex.wanglezhuanche.model;

import org.jaaksi.pickerview.dataset.OptionDataSet;

import java.util.List;

/**
 * An hour of the departure-time picker.
 */
public class OptionPickerHour implements OptionDataSet {
    public int id;
    public String name;
    public List<OptionPickerMinute> minutes;

    @Override
    public CharSequence getCharSequence() {
        return name;
    }

    @Override
    public List<? extends OptionDataSet> getSubs() {
        return minutes;
    }

    @Override
    public String getValue() {
        return String.valueOf(id);
    }
}
