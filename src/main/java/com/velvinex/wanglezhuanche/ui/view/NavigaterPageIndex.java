/*
 * Draws one round dot per page in a centred horizontal row. initPageIndex rebuilds the row and
 * marks the first dot; changePageIndex then recolours every dot so that exactly the one at the
 * given index is dark.
 */
package com.velvinex.wanglezhuanche.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The guide pager's page dots: the current page's dot is dark, the others light.
 */
public class NavigaterPageIndex extends LinearLayout {

    public NavigaterPageIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void initPageIndex(int count) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            // Size and margins are raw pixels, not dp, so a dot's physical size depends on screen
            // density.
            LayoutParams params = new LayoutParams(20, 20);
            params.setMargins(8, 0, 8, 0);
            addView(dot, params);
        }
        // With a count of 0 there are no children, so this call paints nothing.
        changePageIndex(0);
    }

    public void changePageIndex(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            // Each dot gets a fresh drawable on every call. An index outside 0..count-1 leaves
            // every dot light.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == index ? Color.DKGRAY : Color.LTGRAY);
            getChildAt(i).setBackground(dot);
        }
    }
}
