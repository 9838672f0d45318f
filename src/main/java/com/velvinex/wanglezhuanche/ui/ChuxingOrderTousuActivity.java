package com.velvinex.wanglezhuanche.ui;

import android.os.Bundle;
import android.widget.EditText;

import com.velvinex.wanglezhuanche.R;
import com.velvinex.wanglezhuanche.controller.NetworkController;
import com.velvinex.wanglezhuanche.model.BaseResponse;
import com.velvinex.wanglezhuanche.utils.JsonUtils;
import com.velvinex.wanglezhuanche.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * A complaint about the order "order_id".
 */
public class ChuxingOrderTousuActivity extends BaseNewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar("投诉");
        setContentView(R.layout.activity_chuxing_tousu);
        int order_id = getIntent().getIntExtra("order_id", 0);
        EditText content = findViewById(R.id.tousu_content);
        findViewById(R.id.submit).setOnClickListener(v -> {
            HideKeyboard(content);
            if (content.getText().toString().trim().isEmpty()) {
                showToast("请填写投诉内容");
                return;
            }
            showProgressDialog(getString(R.string.submitting));
            NetworkController.ChuxingTijiaoTousu(this, order_id, content.getText().toString(), new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    dismissProgressDialog();
                    ToastUtils.error(ChuxingOrderTousuActivity.this, getString(R.string.network_error));
                }

                @Override
                public void onResponse(String response, int id) {
                    dismissProgressDialog();
                    BaseResponse answer = JsonUtils.fromJson(response, BaseResponse.class);
                    if (answer.isResult()) {
                        ToastUtils.success(ChuxingOrderTousuActivity.this, answer.getMessage());
                        finish();
                    } else {
                        ToastUtils.error(ChuxingOrderTousuActivity.this, answer.getMessage());
                    }
                }
            });
        });
    }
}
