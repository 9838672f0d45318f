/*
 * Shows the user's messages in a paged, pull-to-refresh list. Each row swipes open a right-side
 * menu to mark the message read or delete it, and a tap opens its detail in WebviewActivity.
 * Refresh resets to page 1 and swaps in a fresh MessageLists, while LoadMore raises page; both go
 * through getData, which fills the adapter and copies every loaded row into MessageLists. The
 * click handlers look rows up in MessageLists by adapter position, so the two must hold the same
 * rows in the same order. A successful read or delete calls Refresh, and so does onResume, so the
 * list reloads whenever the screen returns.
 */
package com.velvinex.wanglezhuanche.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.velvinex.wanglezhuanche.R;
import com.velvinex.wanglezhuanche.adapter.MessageListsAdapter;
import com.velvinex.wanglezhuanche.controller.NetworkController;
import com.velvinex.wanglezhuanche.model.BaseResponse;
import com.velvinex.wanglezhuanche.model.Message;
import com.velvinex.wanglezhuanche.utils.JsonUtils;
import com.velvinex.wanglezhuanche.utils.ToastUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

public class MessageActivity extends BaseNewActivity {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Page number of the latest request, starting at 1; LoadMore raises it before fetching and a
     * failed later page lowers it back.
     */
    private int page = 1;
    private MessageListsAdapter mAdapter;
    /**
     * Every row fetched since the last Refresh, in adapter order; the swipe and click handlers
     * index into it, and getData compares its identity to drop stale replies.
     */
    private ArrayList<Message> MessageLists;
    /**
     * Empty-state view, shown when a successful load leaves MessageLists empty or when page 1 is
     * rejected.
     */
    private RelativeLayout nodata;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initTopBar("消息");
        MessageLists = new ArrayList<Message>();
        nodata = (RelativeLayout) findViewById(R.id.nodata);

        SwipeMenuRecyclerView rv_list = (SwipeMenuRecyclerView) findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(this));// 布局管理器。
        mAdapter = new MessageListsAdapter();
        // Reaching the end of the list calls LoadMore, which fetches the next page.
        mAdapter.setOnLoadMoreListener(this::LoadMore);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.list_deliver));
        rv_list.addItemDecoration(itemDecoration);// 添加分割线。

        // 设置监听器。
        rv_list.setItemViewSwipeEnabled(false);//先禁止侧滑
        rv_list.setSwipeMenuCreator(mSwipeMenuCreator);
        rv_list.setSwipeMenuItemClickListener(mMenuItemClickListener);
        // position is an adapter position and is used directly as an index into MessageLists; the
        // detail page is opened by the message id, with sharing turned off.
        rv_list.setSwipeItemClickListener((itemView, position) -> {
            Message items = MessageLists.get(position);
            Intent intent = new Intent(MessageActivity.this,WebviewActivity.class);
            intent.putExtra("title", "详情");//标题
            intent.putExtra("url",  "https://api.ride-app.example/user/chuxing/messageinfo/id/"+items.getId());//网址
            intent.putExtra("canshare",false);
            startActivity(intent);

        });
        rv_list.setAdapter(mAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeLayout);
        // 设置下拉进度的主题颜色
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        //  下拉时触发SwipeRefreshLayout的下拉动画，动画完毕之后就会回调这个方法
        mSwipeRefreshLayout.setOnRefreshListener(this::Refresh);

    }

    /**
     * 菜单创建器，在Item要创建菜单的时候调用。
     */
    SwipeMenuCreator mSwipeMenuCreator =  (SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) -> {
        // Every row gets the same two right-side buttons, each 250 wide and as tall as the row;
        // viewType is not consulted.
        SwipeMenuItem rightMenu1 = new SwipeMenuItem(MessageActivity.this)
                .setBackground(R.color.actionbtn_2)
                .setText("设为已读")
                .setTextColor(Color.WHITE)
                .setWidth(250)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        rightMenu.addMenuItem(rightMenu1); // 添加菜单到右侧。

        SwipeMenuItem rightMenu2 = new SwipeMenuItem(MessageActivity.this)
                .setBackground(R.color.actionbtn_1)
                .setText("删除")
                .setTextColor(Color.WHITE)
                .setWidth(250)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        rightMenu.addMenuItem(rightMenu2);
    };

    /**
     * Item的菜单被点击的时候调用。
     */
    private SwipeMenuItemClickListener mMenuItemClickListener = (menuBridge) -> {
        // The menu is closed first, so it slides shut whichever button was hit.
        menuBridge.closeMenu();

        int direction = menuBridge.getDirection(); // 左侧还是右侧。
        int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
        int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。

        if(direction == SwipeMenuRecyclerView.RIGHT_DIRECTION){

            // Indexes follow the order of addMenuItem calls in mSwipeMenuCreator: 0 is the
            // mark-read button and 1 is delete, so reordering the creator changes what each branch
            // does.
            if(menuPosition == 0){
                showProgressDialog(getString(R.string.submitting));
                NetworkController.ReadMessage(this,MessageLists.get(adapterPosition).getId(),new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        ToastUtils.error(MessageActivity.this, getString(R.string.network_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissProgressDialog();
                        BaseResponse obj = JsonUtils.fromJson(response,BaseResponse.class);
                        if(obj.isResult()){
                            Refresh();
                        }else{
                            ToastUtils.error(MessageActivity.this, obj.getMessage());
                        }
                    }
                });
            }
            if(menuPosition == 1){
                // Deletion asks for confirmation first; only the positive button sends the
                // request, and the message id is looked up from adapterPosition when that button
                // is pressed.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示信息");
                builder.setMessage("确定删除该消息？");
                builder.setPositiveButton("确定", (dialog, which) -> {
                    showProgressDialog(getString(R.string.submitting));
                    NetworkController.DeleteMessage(this,MessageLists.get(adapterPosition).getId(),new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissProgressDialog();
                            ToastUtils.error(MessageActivity.this, getString(R.string.network_error));
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            dismissProgressDialog();
                            BaseResponse obj = JsonUtils.fromJson(response,BaseResponse.class);
                            if(obj.isResult()){
                                Refresh();
                            }else{
                                ToastUtils.error(MessageActivity.this, obj.getMessage());
                            }
                        }
                    });
                });
                builder.setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                });
                builder.show();
            }

        }
    };

    /**
     * Loads the current page. Page 1 replaces the adapter data and later pages append to it.
     * Errors stop the spinner and leave the shown list as it was; a failed later page is asked
     * for again by the next load-more. An answer to a request sent before the last Refresh is
     * dropped, since the list it belongs to is gone.
     */
    private void getData() {
        // Remembers which list this request belongs to; Refresh replaces MessageLists with a new
        // object, so a reply arriving after that sees a different reference and returns without
        // touching the views.
        final ArrayList<Message> requestedLists = MessageLists;
        NetworkController.getMessageLists(this,page, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                if(requestedLists != MessageLists){
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(false);//关闭进度条
                // Undoes LoadMore's increment so the same page is asked for again: page 3 fails,
                // page goes back to 2, and the next load-more requests 3 once more.
                if(page>1){
                    page = page-1;
                    mAdapter.loadMoreComplete();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                if(requestedLists != MessageLists){
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(false);//关闭进度条
                BaseResponse<ArrayList<Message>> MessageResponse = JsonUtils.fromJson(response, new TypeToken<BaseResponse<ArrayList<Message>>>() {
                }.getType());
                if (MessageResponse.isResult()) {
                    ArrayList<Message> tmpMessageLists = MessageResponse.getData();
                    // Page 1 replaces whatever the adapter showed; a later page appends its rows,
                    // or, when empty, tells the adapter there is nothing more to load.
                    if(page==1){
                        mAdapter.setNewData(tmpMessageLists);
                    }else{
                        mAdapter.loadMoreComplete();
                        if(tmpMessageLists.size()>0){
                            mAdapter.addData(tmpMessageLists);
                        }else{
                            mAdapter.loadMoreEnd(true);
                        }
                    }
                    // MessageLists collects every page so its indexes keep matching the adapter
                    // positions used by the click and menu handlers.
                    MessageLists.addAll(tmpMessageLists);
                    if(MessageLists.size() == 0){
                        nodata.setVisibility(View.VISIBLE);
                    }else{
                        nodata.setVisibility(View.GONE);
                    }

                    // A page of fewer than 10 rows is taken as the last one: 7 rows disables
                    // load-more, while exactly 10 keeps it on so the next page is tried.
                    if(tmpMessageLists.size()<10){
                        mAdapter.setEnableLoadMore(false);
                    }else{
                        mAdapter.setEnableLoadMore(true);
                    }

                } else {
                    // On a rejected page 1 the list and adapter are emptied and the empty view
                    // shown; a rejected later page keeps the shown rows and only stops load-more.
                    if(page==1){
                        MessageLists = new ArrayList<Message>();
                        nodata.setVisibility(View.VISIBLE);
                        mAdapter.setNewData(null);
                    }
                    mAdapter.setEnableLoadMore(false);
                }
            }
        });
    }
    /**
     * Called by the adapter at the end of the list; page moves up before the request, and getData
     * lowers it again if the request fails.
     */
    public void LoadMore(){
        page = page+1;
        mAdapter.setEnableLoadMore(true);
        getData();
    }

    /**
     * Load-more is turned off so it cannot fire while page 1 reloads; the new MessageLists object
     * also marks replies to earlier requests as stale for getData.
     */
    public void Refresh() {
        mAdapter.setEnableLoadMore(false);
        page = 1;
        MessageLists = new ArrayList<Message>();
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh does not show the spinner itself, so it is turned on here; the reply to the
        // request turns it off.
        mSwipeRefreshLayout.setRefreshing(true);//设置状态为刷新
        Refresh();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up/home: when MainActivity.getInstance() returns null, the splash activity is started
        // with CLEAR_TOP and SINGLE_TOP before this screen finishes; otherwise this screen only
        // finishes.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (MainActivity.getInstance() == null) {
                    Intent mainIntent = new Intent(MessageActivity.this, SplashAcitvity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(mainIntent);
                    finish();
                } else {
                    finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
