package com.velvinex.wanglezhuanche.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.velvinex.wanglezhuanche.R;
import com.velvinex.wanglezhuanche.WangleUserApplication;
import com.velvinex.wanglezhuanche.controller.NetworkController;
import com.velvinex.wanglezhuanche.model.BaseResponse;
import com.velvinex.wanglezhuanche.utils.JsonUtils;
import com.velvinex.wanglezhuanche.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Changes the password: a code sent to the user's phone, then the new password twice.
 */
public class EditPassWordActivity extends BaseNewActivity {
    private EditText code, userPass, confirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar("修改密码");
        setContentView(R.layout.activity_editpassword);
        code = findViewById(R.id.code);
        userPass = findViewById(R.id.user_pass);
        confirmPassword = findViewById(R.id.confirm_password);
        Button getcode = findViewById(R.id.getcode);
        Button submit = findViewById(R.id.submit);
        getcode.setOnClickListener(v -> NetworkController.getCode(this, WangleUserApplication.getUserInfo().getMobile(), callback(false)));
        submit.setOnClickListener(v -> {
            if (TextUtils.isEmpty(code.getText())) {
                showToast("请填写验证码");
                return;
            }
            if (TextUtils.isEmpty(userPass.getText())) {
                showToast("请填写新密码");
                return;
            }
            if (!userPass.getText().toString().equals(confirmPassword.getText().toString())) {
                showToast("两次输入的密码不一致");
                return;
            }
            showProgressDialog(getString(R.string.submitting));
            NetworkController.Editpassword(this, code.getText().toString(), userPass.getText().toString(),
                    confirmPassword.getText().toString(), callback(true));
        });
    }

    /** Shows the server's message; a successful change closes the screen. */
    private StringCallback callback(boolean closeOnSuccess) {
        return new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                ToastUtils.error(EditPassWordActivity.this, getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response, int id) {
                dismissProgressDialog();
                BaseResponse answer = JsonUtils.fromJson(response, BaseResponse.class);
                if (answer.isResult()) {
                    ToastUtils.success(EditPassWordActivity.this, answer.getMessage());
                    if (closeOnSuccess) {
                        finish();
                    }
                } else {
                    ToastUtils.error(EditPassWordActivity.this, answer.getMessage());
                }
            }
        };
    }
}
