package com.velvinex.wanglezhuanche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.velvinex.wanglezhuanche.R;
import com.velvinex.wanglezhuanche.controller.NetworkController;
import com.velvinex.wanglezhuanche.model.BaseResponse;
import com.velvinex.wanglezhuanche.model.ChuxingOrder;
import com.velvinex.wanglezhuanche.utils.JsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * The user's orders, 10 a page, filtered by status (0 all, 1 in progress, 2 finished). A row opens
 * its order: one still waiting for a driver on the waiting screen, any other on the order screen,
 * which goes on where its status says.
 */
public class OrdersActivity extends BaseNewActivity {
    private int page = 1;
    private int status;
    private BaseQuickAdapter<ChuxingOrder, BaseViewHolder> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar("我的订单");
        setContentView(R.layout.activity_orders);
        RecyclerView list = findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter = new BaseQuickAdapter<ChuxingOrder, BaseViewHolder>(R.layout.item_two_lines, null) {
            @Override
            protected void convert(BaseViewHolder helper, ChuxingOrder item) {
                helper.setText(R.id.title, String.format("%s → %s", item.getSaddress(), item.getEaddress()));
                helper.setText(R.id.subtitle, String.format("%s  %s  ¥%.2f", item.getCreatetime(), item.getStatus_format(), item.getTotalamount()));
                helper.itemView.setOnClickListener(v -> open(item));
            }
        };
        mAdapter.setOnLoadMoreListener(() -> {
            page++;
            getData();
        });
        list.setAdapter(mAdapter);
        RadioGroup statusGroup = findViewById(R.id.status_group);
        statusGroup.setOnCheckedChangeListener((group, checkedId) -> {
            status = checkedId == R.id.status_1 ? 1 : checkedId == R.id.status_2 ? 2 : 0;
            page = 1;
            getData();
        });
        getData();
    }

    private void open(ChuxingOrder order) {
        Intent intent = new Intent(this, order.getStatus() == 1 ? ChuxingAddorderResultsActivity.class : ChuxingOrderInfoActivity.class);
        intent.putExtra("order_id", order.getId());
        startActivity(intent);
    }

    private void getData() {
        NetworkController.getChuxingOrderList(this, page, status, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                mAdapter.loadMoreComplete();
            }

            @Override
            public void onResponse(String response, int id) {
                BaseResponse<ArrayList<ChuxingOrder>> orders = JsonUtils.fromJson(response, new TypeToken<BaseResponse<ArrayList<ChuxingOrder>>>() {}.getType());
                ArrayList<ChuxingOrder> data = orders.isResult() && orders.getData() != null ? orders.getData() : new ArrayList<>();
                if (page == 1) {
                    mAdapter.setNewData(data);
                } else {
                    mAdapter.loadMoreComplete();
                    mAdapter.addData(data);
                }
                mAdapter.setEnableLoadMore(data.size() >= 10);
            }
        });
    }
}
