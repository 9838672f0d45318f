/*
 * Binds each Message to the shared two-line row layout; the adapter starts with no data and is
 * filled later.
 */
package com.velvinex.wanglezhuanche.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velvinex.wanglezhuanche.R;
import com.velvinex.wanglezhuanche.model.Message;

/**
 * The message list's rows: the title (marked while unread), the time and the text.
 */
public class MessageListsAdapter extends BaseQuickAdapter<Message, BaseViewHolder> {

    public MessageListsAdapter() {
        super(R.layout.item_two_lines, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Message item) {
        // Only an isread of exactly 0 gets the unread prefix; any other value shows the plain
        // title.
        helper.setText(R.id.title, item.getIsread() == 0 ? "[未读] " + item.getTitle() : item.getTitle());
        helper.setText(R.id.subtitle, item.getCreatetime() + "  " + item.getContent());
    }
}
