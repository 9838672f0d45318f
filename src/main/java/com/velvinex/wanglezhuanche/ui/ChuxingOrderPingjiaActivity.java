package com.velvinex.wanglezhuanche.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.reflect.TypeToken;
import com.velvinex.wanglezhuanche.R;
import com.velvinex.wanglezhuanche.controller.NetworkController;
import com.velvinex.wanglezhuanche.model.BaseResponse;
import com.velvinex.wanglezhuanche.model.ChuxingOrder;
import com.velvinex.wanglezhuanche.utils.JsonUtils;
import com.velvinex.wanglezhuanche.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Rates the order "order_id": service, driver and vehicle scores and a comment, sent with the
 * order's driver (submitting waits for the order to name it).
 */
public class ChuxingOrderPingjiaActivity extends BaseNewActivity {
    private int order_id;
    private int driver_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar("评价");
        setContentView(R.layout.activity_chuxing_pingjia);
        order_id = getIntent().getIntExtra("order_id", 0);
        RatingBar service = findViewById(R.id.servicescore);
        RatingBar driver = findViewById(R.id.driverscore);
        RatingBar vehicle = findViewById(R.id.vehiclescore);
        EditText content = findViewById(R.id.content);
        View submit = findViewById(R.id.submit);
        submit.setEnabled(false);
        NetworkController.getCurrentOrderInfo(this, order_id, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                BaseResponse<ChuxingOrder> order = JsonUtils.fromJson(response, new TypeToken<BaseResponse<ChuxingOrder>>() {}.getType());
                if (order.isResult()) {
                    driver_id = order.getData().getDuser_id();
                    submit.setEnabled(true);
                }
            }
        });
        submit.setOnClickListener(v -> {
            showProgressDialog(getString(R.string.submitting));
            NetworkController.ChuxingTijiaoPingjia(this, order_id, driver_id, service.getRating(), driver.getRating(),
                    vehicle.getRating(), content.getText().toString(), new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissProgressDialog();
                            ToastUtils.error(ChuxingOrderPingjiaActivity.this, getString(R.string.network_error));
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            dismissProgressDialog();
                            BaseResponse answer = JsonUtils.fromJson(response, BaseResponse.class);
                            if (answer.isResult()) {
                                ToastUtils.success(ChuxingOrderPingjiaActivity.this, answer.getMessage());
                                finish();
                            } else {
                                ToastUtils.error(ChuxingOrderPingjiaActivity.this, answer.getMessage());
                            }
                        }
                    });
        });
    }
}
