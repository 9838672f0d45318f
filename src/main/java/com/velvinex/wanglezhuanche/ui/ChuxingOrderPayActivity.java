/*
 * Reads the order's status at start to show the amount due. Paying asks the server for the payment
 * info, runs the Alipay PayTask on a worker thread and hands the result back to the UI thread. A
 * finished payment sets paid and rechecks the status every CONFIRM_DELAY ms until the server
 * reports status 6. Status 6 opens ChuxingOrderPingjiaActivity and finishes this screen.
 */
package com.velvinex.wanglezhuanche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.reflect.TypeToken;
import com.velvinex.wanglezhuanche.R;
import com.velvinex.wanglezhuanche.controller.NetworkController;
import com.velvinex.wanglezhuanche.model.BaseResponse;
import com.velvinex.wanglezhuanche.model.ChuxingOrderStatus;
import com.velvinex.wanglezhuanche.utils.JsonUtils;
import com.velvinex.wanglezhuanche.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

/**
 * Pays the order "order_id": shows the amount due; paying fetches the payment order from the
 * server and hands it to Alipay. Once the server has the order paid (it may hear of a payment a
 * little after Alipay answers), the rating screen opens.
 */
public class ChuxingOrderPayActivity extends BaseNewActivity {
    /**
     * Payment method id sent to the server with the pay-info request.
     */
    private static final int PAYMENT_ALIPAY = 1;
    static final long CONFIRM_DELAY = 2000;
    private final Handler handler = new Handler();
    private int order_id;
    /**
     * Set only after Alipay reports success; it keeps checkStatus rescheduling while the server
     * has not yet caught up.
     */
    private boolean paid;
    private TextView amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar("支付");
        setContentView(R.layout.activity_chuxing_pay);
        order_id = getIntent().getIntExtra("order_id", 0);
        amount = findViewById(R.id.pay_amount);
        findViewById(R.id.pay_alipay).setOnClickListener(v -> pay(PAYMENT_ALIPAY));
        // Loads the amount due at once; paid is still false here, so an unpaid order is checked
        // only this once.
        checkStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every pending recheck so that no status request fires after the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }

    private void pay(int paymentId) {
        showProgressDialog(getString(R.string.loading));
        NetworkController.getChuxingOrderPayInfo(this, order_id, paymentId, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                ToastUtils.error(ChuxingOrderPayActivity.this, getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response, int id) {
                dismissProgressDialog();
                BaseResponse<String> payInfo = JsonUtils.fromJson(response, new TypeToken<BaseResponse<String>>() {}.getType());
                if (!payInfo.isResult()) {
                    ToastUtils.error(ChuxingOrderPayActivity.this, payInfo.getMessage());
                    return;
                }
                // payV2 blocks until Alipay answers, so it runs off the UI thread, and only the
                // result handling goes back through runOnUiThread.
                new Thread(() -> {
                    Map<String, String> result = new PayTask(ChuxingOrderPayActivity.this).payV2(payInfo.getData(), true);
                    runOnUiThread(() -> {
                        // Only a resultStatus of "9000" counts as finished. Any other value,
                        // including a missing one, shows the not-completed toast and leaves paid
                        // false.
                        if ("9000".equals(result.get("resultStatus"))) {
                            paid = true;
                            checkStatus();
                        } else {
                            ToastUtils.error(ChuxingOrderPayActivity.this, "支付未完成");
                        }
                    });
                }).start();
            }
        });
    }

    /** Shows the amount due; a paid order (status 6) goes on to rating, a payment not yet confirmed is asked again. */
    private void checkStatus() {
        NetworkController.getOrderStatus(this, order_id, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                BaseResponse<ChuxingOrderStatus> status = JsonUtils.fromJson(response, new TypeToken<BaseResponse<ChuxingOrderStatus>>() {}.getType());
                if (!status.isResult()) {
                    return;
                }
                amount.setText(String.format("待支付：¥%.2f", status.getData().getTotalamount()));
                // Status 6 is tested before paid, so the rating screen opens whether or not this
                // screen made the payment.
                if (status.getData().getStatus() == 6) {
                    Intent intent = new Intent(ChuxingOrderPayActivity.this, ChuxingOrderPingjiaActivity.class);
                    intent.putExtra("order_id", order_id);
                    startActivity(intent);
                    finish();
                } else if (paid) {
                    // Re-posts itself every 2000 ms while paid is true and the status is not yet
                    // 6; onDestroy clears the pending post.
                    handler.postDelayed(ChuxingOrderPayActivity.this::checkStatus, CONFIRM_DELAY);
                }
            }
        });
    }
}
