package com.velvinex.wanglezhuanche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.reflect.TypeToken;
import com.velvinex.wanglezhuanche.R;
import com.velvinex.wanglezhuanche.WangleUserApplication;
import com.velvinex.wanglezhuanche.controller.NetworkController;
import com.velvinex.wanglezhuanche.model.BaseResponse;
import com.velvinex.wanglezhuanche.model.ChuxingAddressInfo;
import com.velvinex.wanglezhuanche.utils.JsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.tsz.afinal.FinalDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Picks the start: the saved destination history (newest first), then the addresses the server
 * has for the current city. A tap returns RESULT_OK with the pos_* extras.
 */
public class PositionStartActivity extends BaseNewActivity {
    private final List<ChuxingAddressInfo> addresses = new ArrayList<>();
    private final List<Map<String, String>> rows = new ArrayList<>();
    private SimpleAdapter adapter;

    protected String getScreenTitle() {
        return "选择出发地";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar(getScreenTitle());
        setContentView(R.layout.activity_position);
        ListView list = findViewById(R.id.position_list);
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "address"}, new int[]{android.R.id.text1, android.R.id.text2});
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            ChuxingAddressInfo info = addresses.get(position);
            Intent data = new Intent();
            data.putExtra("pos_province", info.getProvince());
            data.putExtra("pos_city", info.getCity());
            data.putExtra("pos_district", info.getDistrict());
            data.putExtra("pos_address", info.getAddress());
            data.putExtra("pos_lat", info.getLat());
            data.putExtra("pos_lng", info.getLng());
            data.putExtra("pos_name", info.getName());
            setResult(RESULT_OK, data);
            finish();
        });
        show(FinalDb.create(this, "wanglezhuanche", false).findAll(ChuxingAddressInfo.class, "id desc"));
        NetworkController.getChuxingAddressList(this, WangleUserApplication.getInstance().getmAmapLocation().getCity(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showToast(getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response, int id) {
                BaseResponse<ArrayList<ChuxingAddressInfo>> cityAddresses = JsonUtils.fromJson(response,
                        new TypeToken<BaseResponse<ArrayList<ChuxingAddressInfo>>>() {}.getType());
                if (cityAddresses.isResult() && cityAddresses.getData() != null) {
                    show(cityAddresses.getData());
                }
            }
        });
    }

    private void show(List<ChuxingAddressInfo> more) {
        for (ChuxingAddressInfo info : more) {
            addresses.add(info);
            Map<String, String> row = new HashMap<>();
            row.put("name", info.getName());
            row.put("address", info.getAddress());
            rows.add(row);
        }
        adapter.notifyDataSetChanged();
    }
}
