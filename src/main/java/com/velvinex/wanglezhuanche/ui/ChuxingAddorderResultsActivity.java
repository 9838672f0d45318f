/*
 * Polls the server every POLL_DELAY ms through one Handler and one Runnable until the order from
 * the intent is taken, counting the seconds waited on screen. A taken order opens
 * ChuxingOrderInfoActivity and closes this screen. A failed or not-yet-taken answer schedules the
 * next poll. The cancel button lists the reasons from the app's ride config and posts the chosen
 * one.
 */
package com.velvinex.wanglezhuanche.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.velvinex.wanglezhuanche.R;
import com.velvinex.wanglezhuanche.WangleUserApplication;
import com.velvinex.wanglezhuanche.controller.NetworkController;
import com.velvinex.wanglezhuanche.model.BaseResponse;
import com.velvinex.wanglezhuanche.utils.JsonUtils;
import com.velvinex.wanglezhuanche.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Waits for a driver to take the new order ("order_id"): asks every 5 s, and once it is taken
 * opens the order screen. The order can be cancelled with a reason.
 */
public class ChuxingAddorderResultsActivity extends BaseNewActivity {
    /**
     * Milliseconds between polls; the seconds shown on screen are this divided by 1000, that is 5
     * per poll.
     */
    static final long POLL_DELAY = 5000;
    private int order_id;
    private int waited;
    private TextView waitingText;
    private final Handler handler = new Handler();
    /**
     * A single shared Runnable, so removeCallbacks in onDestroy can find the pending poll.
     */
    private final Runnable poll = this::getJiedanInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar("等待接单");
        setContentView(R.layout.activity_chuxing_addorder_results);
        // Defaults to 0 when the extra is missing.
        order_id = getIntent().getIntExtra("order_id", 0);
        waitingText = findViewById(R.id.waiting_text);
        findViewById(R.id.cancel_btn).setOnClickListener(v -> chooseCancelReason());
        // The first check runs after one delay, not at once.
        handler.postDelayed(poll, POLL_DELAY);
    }

    private void getJiedanInfo() {
        NetworkController.GetChuxingOrderJiedanInfo(this, order_id, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network error just retries after the same delay and does not add to the waited
                // count.
                handler.postDelayed(poll, POLL_DELAY);
            }

            @Override
            public void onResponse(String response, int id) {
                BaseResponse answer = JsonUtils.fromJson(response, BaseResponse.class);
                if (answer.isResult()) {
                    Intent intent = new Intent(ChuxingAddorderResultsActivity.this, ChuxingOrderInfoActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an order screen already in the stack and
                    // removes the screens above it, instead of stacking a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("order_id", order_id);
                    startActivity(intent);
                    finish();
                } else {
                    // Counts only answered polls: after three not-yet-taken answers the text shows
                    // 15 seconds, and errors in between add nothing.
                    waited += POLL_DELAY / 1000;
                    waitingText.setText(String.format("正在等待司机接单（%d秒）", waited));
                    handler.postDelayed(poll, POLL_DELAY);
                }
            }
        });
    }

    private void chooseCancelReason() {
        List<String> reasons = new ArrayList<>();
        if (WangleUserApplication.UserChuxingConfig != null && WangleUserApplication.UserChuxingConfig.getOrdercancelreason() != null) {
            reasons.addAll(WangleUserApplication.UserChuxingConfig.getOrdercancelreason());
        }
        // Falls back to one built-in reason so the dialog never opens empty.
        if (reasons.isEmpty()) {
            reasons.add("不想等了");
        }
        String[] items = reasons.toArray(new String[0]);
        new AlertDialog.Builder(this)
                .setTitle("选择取消原因")
                .setItems(items, (dialog, which) -> cancelOrder(items[which]))
                .setNegativeButton("暂不取消", null)
                .show();
    }

    private void cancelOrder(String reason) {
        showProgressDialog(getString(R.string.submitting));
        NetworkController.ChuxingCancelOrder(this, order_id, reason, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                ToastUtils.error(ChuxingAddorderResultsActivity.this, getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response, int id) {
                dismissProgressDialog();
                BaseResponse answer = JsonUtils.fromJson(response, BaseResponse.class);
                if (answer.isResult()) {
                    ToastUtils.success(ChuxingAddorderResultsActivity.this, "订单已取消");
                    finish();
                } else {
                    ToastUtils.error(ChuxingAddorderResultsActivity.this, answer.getMessage());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a poll still waiting in the queue.
        handler.removeCallbacks(poll);
    }
}
