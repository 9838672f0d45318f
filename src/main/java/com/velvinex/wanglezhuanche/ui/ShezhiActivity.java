/*
 * Settings screen in which each row opens another screen, opens a web page in WebviewActivity,
 * wipes stored ride addresses after a confirmation, clears the cache, or runs a version check. The
 * version check calls NetworkController.getVersion, parses the reply into the AppVersion field and
 * compares its version string with the installed versionName. Any difference opens the update
 * dialog, which reads AppVersion and so must only run after that field is set. The cache-size
 * label is filled once in onCreate and again after each clear, and it is hidden whenever reading
 * the size throws.
 */
package com.velvinex.wanglezhuanche.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvinex.wanglezhuanche.R;
import com.velvinex.wanglezhuanche.controller.NetworkController;
import com.velvinex.wanglezhuanche.model.ChuxingAddressInfo;
import com.velvinex.wanglezhuanche.model.Version;
import com.velvinex.wanglezhuanche.utils.CleanMessageUtil;
import com.velvinex.wanglezhuanche.utils.DownLoadUtils;
import com.velvinex.wanglezhuanche.utils.DownloadApk;
import com.velvinex.wanglezhuanche.utils.JsonUtils;
import com.velvinex.wanglezhuanche.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.tsz.afinal.FinalDb;

import okhttp3.Call;

public class ShezhiActivity extends BaseNewActivity {
    /**
     * Used only to log an exception raised while handling a version reply.
     */
    private final String TAG = getClass().getCanonicalName();

    /**
     * Holds the last parsed version reply and stays null until one arrives; showUpdateDialog and
     * the update button read it.
     */
    private Version AppVersion;
    /**
     * Kept as a field because both onCreate and the cache-clear handler rewrite and show or hide
     * it.
     */
    private TextView huancundaxiao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTopBar("设置");
        setContentView(R.layout.activity_gerenshezhi);

        RelativeLayout xiugaimima = findViewById(R.id.xiugaimima);
        RelativeLayout xiugaitouxiang = findViewById(R.id.xiugaitouxiang);
        RelativeLayout jiancegengxin = findViewById(R.id.jiancegengxin);
        RelativeLayout qingkongdizhilishi = findViewById(R.id.qingkongdizhilishi);
        RelativeLayout xiugaiziliao = findViewById(R.id.xiugaiziliao);
        RelativeLayout qinglihuancun = findViewById(R.id.qinglihuancun);
        huancundaxiao = findViewById(R.id.huancundaxiao);
        RelativeLayout falvtiaokuanyuyinsizhengce = findViewById(R.id.falvtiaokuanyuyinsizhengce);
        RelativeLayout yinsizhence = findViewById(R.id.yinsizhence);

        xiugaimima.setOnClickListener(view -> {
            startActivity(new Intent(ShezhiActivity.this, EditPassWordActivity.class));
        });

        xiugaitouxiang.setOnClickListener(view -> {
            startActivity(new Intent(ShezhiActivity.this, EditAvatarActivity.class));
        });

        jiancegengxin.setOnClickListener(view -> {
            getVersion();
        });

        xiugaiziliao.setOnClickListener(view -> {
            Intent intent = new Intent(ShezhiActivity.this, WebviewActivity.class);
            intent.putExtra("title", "我的资料");
            intent.putExtra("url", "https://api.ride-app.example/user/chuxing/myuserinfo");
            startActivity(intent);
        });

        falvtiaokuanyuyinsizhengce.setOnClickListener(view -> {
            Intent intent = new Intent(ShezhiActivity.this, WebviewActivity.class);
            intent.putExtra("title", "服务协议");
            intent.putExtra("url", "https://api.ride-app.example/portal/page/index/id/2");
            startActivity(intent);
        });

        yinsizhence.setOnClickListener(view -> {
            Intent intent = new Intent(ShezhiActivity.this, WebviewActivity.class);
            intent.putExtra("title", "隐私政策");
            intent.putExtra("url", "https://admin.ride-app.example/portal/page/index/id/18.html");
            startActivity(intent);
        });

        qingkongdizhilishi.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("确定清空乘车地址历史记录？");
            builder.setTitle("提示信息");
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确认", (dialogInterface, i) -> {
                // Opens the local database named "wanglezhuanche"; deleteAll removes every stored
                // ChuxingAddressInfo row, and only after the user presses the positive button.
                FinalDb db = FinalDb.create(ShezhiActivity.this, "wanglezhuanche", false);
                db.deleteAll(ChuxingAddressInfo.class);
                ToastUtils.success(getApplicationContext(), "清理成功");
            });
            builder.show();
        });

        qinglihuancun.setOnClickListener(view -> {
            // The cache is cleared before the size is read, so the label shows what remains after
            // clearing; the success toast appears even if reading the size then throws.
            CleanMessageUtil.clearAllCache(getApplicationContext());
            ToastUtils.success(ShezhiActivity.this, "清理成功");
            try {
                huancundaxiao.setText(CleanMessageUtil.getTotalCacheSize(getApplicationContext()));
                huancundaxiao.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                huancundaxiao.setVisibility(View.GONE);
            }
        });
        // Initial fill of the label; if computing the size throws, the label is hidden rather than
        // left with its layout text.
        try {
            huancundaxiao.setText(CleanMessageUtil.getTotalCacheSize(getApplicationContext()));
            huancundaxiao.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            huancundaxiao.setVisibility(View.GONE);
        }

    }

    private void getVersion(){
        // The progress dialog is dismissed on both the error path and the response path.
        showProgressDialog("版本检测中");
        NetworkController.getVersion(ShezhiActivity.this, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure only closes the dialog and shows no message.
                dismissProgressDialog();
            }
            @Override
            public void onResponse(String response, int id) {
                dismissProgressDialog();
                // A reply that parses to null leaves AppVersion unchanged and shows nothing.
                Version returnMsg = JsonUtils.fromJson(response, Version.class);
                if (returnMsg != null) {
                    try {
                        AppVersion = returnMsg;
                        // This is plain string inequality, not an ordering. Installed "1.2.0"
                        // against server "1.1.9" still opens the dialog, and a null server version
                        // also counts as different. An exception from getVersionName is caught
                        // below and only logged.
                        if(!getVersionName().equals(AppVersion.getVersion())){
                            showUpdateDialog();
                        }else{
                            ToastUtils.success(getApplicationContext(), "已经是最新版本");
                        }
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Reads the versionName of this app's own package; flag 0 asks for no extra package details.
     */
    public String getVersionName() throws Exception {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
        return packInfo.versionName;
    }

    /**
     * The message joins the installed version, the server version, the server description and a
     * question. It throws if getVersionName fails, and getVersion's handler catches that.
     */
    private void showUpdateDialog()  throws Exception{
        // 构建对话框
        StringBuffer sb = new StringBuffer();
        sb.append("当前版本：");
        sb.append(getVersionName());
        sb.append("\n");
        sb.append("发现新版本：");
        sb.append(AppVersion.getVersion());
        sb.append("\n");
        sb.append(AppVersion.getDesc());
        sb.append("\n");
        sb.append("是否立即更新？");
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("软件更新").setMessage(sb.toString())
                // 更新
                .setPositiveButton("更新", (dialog, which) -> {
                    // Both DownloadApk calls run before the download choice, so they happen
                    // whichever branch follows.
                    DownloadApk.registerBroadcast(ShezhiActivity.this);
                    DownloadApk.removeFile(ShezhiActivity.this);
                    // If canDownload is true, the APK at AppVersion.getUrl() is downloaded under
                    // the app name; otherwise the user is sent on via skipToDownloadManager.
                    if (DownLoadUtils.getInstance(getApplicationContext()).canDownload()) {
                        // 下载app
                        DownloadApk.downloadApk(getApplicationContext(), AppVersion.getUrl(), getString(R.string.app_name) + "正在下载中 ...", getString(R.string.app_name));
                    } else {
                        DownLoadUtils.getInstance(getApplicationContext()).skipToDownloadManager();
                    }
                })
                // 稍后更新
                .setNegativeButton("暂不更新", (dialog, which) -> {
                    // 点击取消按钮,取消对话框
                    dialog.dismiss();
                });
        // 生产对话框
        AlertDialog alertDialog = builder.create();
        // 显示对话框
        alertDialog.show();
    }
}
