package com.velvinex.wanglezhuanche.ui;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.velvinex.wanglezhuanche.R;
import com.velvinex.wanglezhuanche.WangleUserApplication;
import com.velvinex.wanglezhuanche.controller.NetworkController;
import com.velvinex.wanglezhuanche.model.AmapLocation;
import com.velvinex.wanglezhuanche.model.BaseResponse;
import com.velvinex.wanglezhuanche.utils.JsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Emergency alarm: sends the current location to the server and shows its answer.
 */
public class PoliceActivity extends BaseNewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar("紧急求助");
        setContentView(R.layout.activity_police);
        AmapLocation location = WangleUserApplication.getInstance().getmAmapLocation();
        TextView where = findViewById(R.id.police_location);
        TextView result = findViewById(R.id.police_result);
        Button police = findViewById(R.id.police_btn);
        where.setText(String.format("当前位置：%s", location.getAddress() == null ? "定位中" : location.getAddress()));
        police.setOnClickListener(v -> {
            showProgressDialog(getString(R.string.submitting));
            NetworkController.Police(this, location.getLat(), location.getLng(), location.getProvince(),
                    location.getCity(), location.getDistrict(), location.getAddress(), new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissProgressDialog();
                            result.setText(getString(R.string.network_error));
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            dismissProgressDialog();
                            result.setText(JsonUtils.fromJson(response, BaseResponse.class).getMessage());
                        }
                    });
        });
    }
}
