/*
 * Binds each saved UserPassenger to the shared two-line row layout, with the name on the first
 * line and the mobile on the second; the list starts empty.
 */
package com.velvinex.wanglezhuanche.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velvinex.wanglezhuanche.R;
import com.velvinex.wanglezhuanche.model.UserPassenger;

/**
 * The saved passengers' rows: name and mobile.
 */
public class UserPassengerListsAdapter extends BaseQuickAdapter<UserPassenger, BaseViewHolder> {

    public UserPassengerListsAdapter() {
        super(R.layout.item_two_lines, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserPassenger item) {
        helper.setText(R.id.title, item.getPassenger_name());
        helper.setText(R.id.subtitle, item.getPassenger_mobile());
    }
}
