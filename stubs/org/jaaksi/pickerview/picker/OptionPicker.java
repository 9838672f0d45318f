/*
 * Stand-in for pickerview's OptionPicker (org.jaaksi.pickerview, not served): a dialog of linked
 * wheels, one per level; a wheel's options are the sub-options of the choice on the wheel before
 * it. "确定" hands the chosen positions and options to the listener.
 */
package org.jaaksi.pickerview.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import org.jaaksi.pickerview.dataset.OptionDataSet;

import java.util.List;

public class OptionPicker {
    public interface OnOptionSelectListener {
        void onOptionSelect(OptionPicker picker, int[] selectedPosition, OptionDataSet[] selectedOptions);
    }

    private final Context context;
    private final int hierarchy;
    private final OnOptionSelectListener listener;
    private final NumberPicker[] wheels;
    private final OptionDataSet[][] levels;
    private AlertDialog dialog;

    private OptionPicker(Builder builder) {
        context = builder.context;
        hierarchy = builder.hierarchy;
        listener = builder.listener;
        wheels = new NumberPicker[hierarchy];
        levels = new OptionDataSet[hierarchy][];
    }

    public void setData(List<? extends OptionDataSet> options) {
        LinearLayout layout = new LinearLayout(context);
        for (int i = 0; i < hierarchy; i++) {
            final int level = i;
            wheels[i] = new NumberPicker(context);
            wheels[i].setOnValueChangedListener((picker, oldVal, newVal) -> fill(level + 1));
            layout.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        levels[0] = options.toArray(new OptionDataSet[0]);
        fill(0);
        // Builds a plain AlertDialog of NumberPicker wheels, whereas pickerview draws its own
        // PickerView wheels in its own dialog.
        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, w) -> listener.onOptionSelect(this, getSelectedPosition(), getSelectedOptions()))
                .create();
    }

    /** Shows level's options (and the first choice's below it). */
    private void fill(int level) {
        if (level >= hierarchy) {
            return;
        }
        if (level > 0) {
            List<? extends OptionDataSet> subs = levels[level - 1][wheels[level - 1].getValue()].getSubs();
            levels[level] = subs.toArray(new OptionDataSet[0]);
        }
        String[] names = new String[levels[level].length];
        for (int i = 0; i < names.length; i++) {
            names[i] = levels[level][i].getCharSequence().toString();
        }
        NumberPicker wheel = wheels[level];
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, names.length - 1));
        wheel.setDisplayedValues(names);
        wheel.setValue(0);
        fill(level + 1);
    }

    public int[] getSelectedPosition() {
        int[] positions = new int[hierarchy];
        for (int i = 0; i < hierarchy; i++) {
            positions[i] = wheels[i].getValue();
        }
        return positions;
    }

    public OptionDataSet[] getSelectedOptions() {
        OptionDataSet[] options = new OptionDataSet[hierarchy];
        for (int i = 0; i < hierarchy; i++) {
            options[i] = levels[i][wheels[i].getValue()];
        }
        return options;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private final int hierarchy;
        private final OnOptionSelectListener listener;

        public Builder(Context context, int hierarchy, OnOptionSelectListener listener) {
            this.context = context;
            this.hierarchy = hierarchy;
            this.listener = listener;
        }

        public OptionPicker create() {
            return new OptionPicker(this);
        }
    }
}
