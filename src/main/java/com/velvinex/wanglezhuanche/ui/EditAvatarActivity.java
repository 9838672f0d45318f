package com.velvinex.wanglezhuanche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.velvinex.wanglezhuanche.R;
import com.velvinex.wanglezhuanche.WangleUserApplication;
import com.velvinex.wanglezhuanche.controller.NetworkController;
import com.velvinex.wanglezhuanche.model.BaseResponse;
import com.velvinex.wanglezhuanche.model.User;
import com.velvinex.wanglezhuanche.utils.JsonUtils;
import com.velvinex.wanglezhuanche.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.tsz.afinal.FinalDb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;

/**
 * Changes the avatar: the picked image is uploaded, and the user the server answers (with the new
 * avatar) becomes the app's user.
 */
public class EditAvatarActivity extends BaseNewActivity {
    private static final int PICK_IMAGE = 10097;
    private ImageView avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar("修改头像");
        setContentView(R.layout.activity_editavatar);
        avatar = findViewById(R.id.avatar);
        GlideApp.with(this).load(WangleUserApplication.getUserInfo().getAvatar()).error(R.drawable.avatar).circleCrop().into(avatar);
        findViewById(R.id.choose).setOnClickListener(v -> {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, PICK_IMAGE);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        File file = new File(getCacheDir(), "avatar.jpg");
        try (InputStream in = getContentResolver().openInputStream(data.getData()); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            ToastUtils.error(this, "无法读取图片");
            return;
        }
        showProgressDialog(getString(R.string.submitting));
        NetworkController.EditAvatar(this, file.getPath(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                ToastUtils.error(EditAvatarActivity.this, getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response, int id) {
                dismissProgressDialog();
                BaseResponse<User> answer = JsonUtils.fromJson(response, new TypeToken<BaseResponse<User>>() {}.getType());
                if (answer.isResult()) {
                    User user = answer.getData();
                    WangleUserApplication.setUserInfo(user);
                    FinalDb.create(EditAvatarActivity.this, "wanglezhuanche", false).update(user, "userid = ?", String.valueOf(user.getUserid()));
                    GlideApp.with(EditAvatarActivity.this).load(user.getAvatar()).circleCrop().into(avatar);
                    ToastUtils.success(EditAvatarActivity.this, "头像已更新");
                } else {
                    ToastUtils.error(EditAvatarActivity.this, answer.getMessage());
                }
            }
        });
    }
}
