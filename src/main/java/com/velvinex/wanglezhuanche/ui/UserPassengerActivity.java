/*
 * Lets the user choose or add a passenger (name and mobile) and hands the result back to the
 * caller through setResult. A header with two input fields and a contacts button sits above a
 * swipeable list that getData loads from the server. UserPassengerLists mirrors the list rows
 * without the header, so a list position p maps to index p - 1. Tapping a row fills the inputs,
 * and swiping offers a delete that reloads the list when it succeeds. The contacts picker also
 * fills the inputs, through onActivityResult. Submit saves the inputs on the server and returns
 * the saved values, while cancel returns empty strings; both use RESULT_OK.
 */
package com.velvinex.wanglezhuanche.ui;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.velvinex.wanglezhuanche.R;
import com.velvinex.wanglezhuanche.adapter.UserPassengerListsAdapter;
import com.velvinex.wanglezhuanche.controller.NetworkController;
import com.velvinex.wanglezhuanche.model.BaseResponse;
import com.velvinex.wanglezhuanche.model.UserPassenger;
import com.velvinex.wanglezhuanche.utils.JsonUtils;
import com.velvinex.wanglezhuanche.utils.ToastUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

public class UserPassengerActivity extends BaseNewActivity {

    /**
     * Holds the header view as its first row, ahead of the passenger rows.
     */
    private UserPassengerListsAdapter mAdapter;

    private EditText passenger_mobile;
    private EditText passenger_name;
    private TextView btn_select_from_contact;
    private Button do_submit;
    private Button do_cancel;

    /**
     * Replaced by a new list on every load. Index i matches list position i + 1 because of the
     * header.
     */
    private ArrayList<UserPassenger> UserPassengerLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_passenger);

        initTopBar("乘车人");

        // Inflated with no parent, so it stays detached until addHeaderView places it as the first
        // row.
        View headerView = LayoutInflater.from(this).inflate(R.layout.activity_user_passenger_header, null);
        this.passenger_mobile = headerView.findViewById(R.id.passenger_mobile);
        this.passenger_name = headerView.findViewById(R.id.passenger_name);
        this.btn_select_from_contact = headerView.findViewById(R.id.btn_select_from_contact);

        UserPassengerLists = new ArrayList<>();

        SwipeMenuRecyclerView rvList = findViewById(R.id.rv_list);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new UserPassengerListsAdapter();
        mAdapter.addHeaderView(headerView);
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.list_deliver));
        rvList.addItemDecoration(divider);
        // Drag-to-delete is off; the delete action comes only from the swipe menu built by
        // mSwipeMenuCreator.
        rvList.setItemViewSwipeEnabled(false);// 滑动删除
        rvList.setSwipeMenuCreator(mSwipeMenuCreator);
        rvList.setSwipeMenuItemClickListener(mMenuItemClickListener);
        rvList.setSwipeItemClickListener((View view, int position) -> {
            // Position counts the header as 0, so tapping the first passenger gives position 1 and
            // index 0.
            UserPassenger item = UserPassengerLists.get(position - 1);
            this.passenger_mobile.setText(item.getPassenger_mobile());
            this.passenger_name.setText(item.getPassenger_name());
        });
        rvList.setAdapter(mAdapter);

        this.do_submit = (Button) findViewById(R.id.do_submit);
        this.do_cancel = (Button) findViewById(R.id.do_cancel);
        do_submit.setOnClickListener( view -> {
            // Mobile is checked before name, and each empty field stops the submit with its own
            // warning.
            if (TextUtils.isEmpty(passenger_mobile.getText())){
                TipDialog.show(this, "请填写乘车人手机号码", TipDialog.TYPE.WARNING);
                return;
            }
            if (TextUtils.isEmpty(passenger_name.getText())){
                TipDialog.show(this, "请填写乘车人姓名", TipDialog.TYPE.WARNING);
                return;
            }
            WaitDialog.show(this, getString(R.string.submitting));
            // Name and mobile are sent trimmed, name first.
            NetworkController.save_user_passenger(this, passenger_name.getText().toString().trim(), passenger_mobile.getText().toString().trim(), new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    WaitDialog.dismiss();
                    TipDialog.show(UserPassengerActivity.this, getString(R.string.network_error), TipDialog.TYPE.ERROR);
                }
                @Override
                public void onResponse(String response, int id) {
                    WaitDialog.dismiss();
                    BaseResponse<UserPassenger> baseResponse = JsonUtils.fromJson(response, new TypeToken<BaseResponse<UserPassenger>>(){}.getType());
                    // On success the result carries the server's saved copy, not the text typed in
                    // the fields.
                    if (baseResponse.isResult()){
                        UserPassenger passenger = baseResponse.getData();
                        Intent intent = new Intent();
                        intent.putExtra("passenger_name", passenger.getPassenger_name());
                        intent.putExtra("passenger_mobile", passenger.getPassenger_mobile());
                        UserPassengerActivity.this.setResult(RESULT_OK, intent);
                        UserPassengerActivity.this.finish();
                    }else{
                        TipDialog.show(UserPassengerActivity.this, baseResponse.getMessage(), TipDialog.TYPE.ERROR);
                    }
                }
            });
        });
        // Cancel also returns RESULT_OK, with both extras set to empty strings, so the caller can
        // tell it apart only by the empty values.
        do_cancel.setOnClickListener( view -> {
            Intent intent = new Intent();
            intent.putExtra("passenger_name", "");
            intent.putExtra("passenger_mobile", "");
            UserPassengerActivity.this.setResult(RESULT_OK, intent);
            UserPassengerActivity.this.finish();
        });
        btn_select_from_contact.setOnClickListener( view -> {
            // requestEach emits one Permission object per requested permission; only READ_CONTACTS
            // is asked for here.
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions 
                .requestEach(Manifest.permission.READ_CONTACTS)
                .subscribe(permission -> {
                    if (permission.granted) {
                        // `permission.name` is granted !
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        // Request code 10099 is the one case handled in onActivityResult.
                        startActivityForResult(intent, 10099);
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        ToastUtils.error(this, "需要授权才能使用，请重新授权。");
                    } else {
                        ToastUtils.error(this, "需要授权才能使用，请重新授权。");
                    }
                });
        });
        // Loads the list at creation; a successful delete calls getData again.
        getData();
    }

    /**
     * A network error keeps the current rows, while a false result empties both the adapter and
     * UserPassengerLists.
     */
    private void getData(){
        WaitDialog.show(this, getString(R.string.loading));
        NetworkController.user_passenger(this, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                WaitDialog.dismiss();
                TipDialog.show(UserPassengerActivity.this, getString(R.string.network_error), TipDialog.TYPE.ERROR);
            }
            @Override
            public void onResponse(String response, int id) {
                WaitDialog.dismiss();
                BaseResponse<ArrayList<UserPassenger>> baseResponse = JsonUtils.fromJson(response, new TypeToken<BaseResponse<ArrayList<UserPassenger>>>(){}.getType());
                if (baseResponse.isResult()){
                    ArrayList<UserPassenger> data = baseResponse.getData();
                    mAdapter.setNewData(data);
                    // A fresh list keeps the index mirror in step with the rows just handed to the
                    // adapter.
                    UserPassengerLists = new ArrayList<>();
                    UserPassengerLists.addAll(data);
                }else{
                    mAdapter.setNewData(null);
                    UserPassengerLists = new ArrayList<>();
                }
            }
        });
    }

    /**
     * Adds one right-side delete item, 250 px wide and full row height, to every row; position is
     * not used.
     */
    SwipeMenuCreator mSwipeMenuCreator = (leftMenu, rightMenu, position) -> {
        SwipeMenuItem closeItem = new SwipeMenuItem(this)
                .setBackground(R.color.actionbtn_1)
                .setText("删除")
                .setTextColor(Color.WHITE)
                .setWidth(250)
                .setHeight(RecyclerView.LayoutParams.MATCH_PARENT);
        rightMenu.addMenuItem(closeItem);
    };

    private SwipeMenuItemClickListener mMenuItemClickListener = bridge -> {
        // The menu is closed before acting, so it does not stay open behind the dialog.
        bridge.closeMenu();
        int direction = bridge.getDirection();
        int adapterPosition = bridge.getAdapterPosition();
        int menuPosition = bridge.getPosition();
        // Acts only on the first item of the right menu, which is the one item mSwipeMenuCreator
        // adds.
        if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION && menuPosition == 0) {
            MessageDialog dialog = MessageDialog.show(UserPassengerActivity.this, "提示信息",  "确定移除该乘车人信息？", "确定", "取消");
            dialog.setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    // Uses adapterPosition - 1 because of the header row. After a successful
                    // delete the whole list is reloaded from the server; a failed request is shown.
                    NetworkController.delete_user_passenger(UserPassengerActivity.this, UserPassengerLists.get(adapterPosition - 1).getId(), new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            TipDialog.show(UserPassengerActivity.this, getString(R.string.network_error), TipDialog.TYPE.ERROR);
                        }
                        @Override
                        public void onResponse(String response, int id) {
                            // A false result leaves the list as it is and shows no message.
                            BaseResponse baseResponse = JsonUtils.fromJson(response, BaseResponse.class);
                            if (baseResponse.isResult()){
                                getData();
                            }
                        }
                    });
                    return false;
                }
            });
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 请求成功
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10099:
                    // The picked contact URI gives one row, from which the display name and _ID
                    // are read using PhoneLookup column constants.
                    Cursor cursor = this.managedQuery(data.getData(), null, null, null, null);
                    cursor.moveToFirst();
                    String name = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    String contactId = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.PhoneLookup._ID));
                    // 得到联系人的电话
                    // 使用ContentResolver查找联系人的电话号码
                    Cursor cursors = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{String.valueOf(contactId)}, null);
                    // Each phone row of that contact overwrites the mobile field, so the last
                    // number read stays, with spaces removed ("138 0013 8000" becomes
                    // "13800138000").
                    while (cursors.moveToNext()) {
                        String phone = cursors.getString(cursors
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        phone = phone.replace(" ", "");
                        this.passenger_mobile.setText(phone);
                    }
                    if (!cursors.isClosed()) {
                        cursors.close();
                    }
                    // Spaces are stripped from the name as well, so "A B" becomes "AB".
                    name = name.replace(" ", "");
                    this.passenger_name.setText(name);
                    break;
            }
        }
    }

}
