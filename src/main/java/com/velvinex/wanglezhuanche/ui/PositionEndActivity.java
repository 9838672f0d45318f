package com.velvinex.wanglezhuanche.ui;

/**
 * Picks the destination, from the same lists as the start.
 */
public class PositionEndActivity extends PositionStartActivity {

    @Override
    protected String getScreenTitle() {
        return "选择目的地";
    }
}
