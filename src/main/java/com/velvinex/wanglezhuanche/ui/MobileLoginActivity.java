/*
 * Logs a user in with a phone number and a verification code. GetCode asks the server to send a
 * code and, once the server accepts, starts a countdown on a timer thread; MyTask lowers the
 * shared time field each second and posts to handler, which updates the getcode button on the main
 * thread. The submit button checks both fields and the agreement checkbox, then calls MobileLogin.
 * On success the user is saved to the local FinalDb database, its id is stored in preferences and
 * the user is set on the application, the device token update is started, and the screen finishes.
 */
package com.velvinex.wanglezhuanche.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velvinex.wanglezhuanche.R;
import com.velvinex.wanglezhuanche.WangleUserApplication;
import com.velvinex.wanglezhuanche.controller.NetworkController;
import com.velvinex.wanglezhuanche.model.BaseResponse;
import com.velvinex.wanglezhuanche.model.User;
import com.velvinex.wanglezhuanche.utils.JsonUtils;
import com.velvinex.wanglezhuanche.utils.PreferencesManager;
import com.velvinex.wanglezhuanche.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalDb;

import okhttp3.Call;

/**
 * 手机号登录
 */
public class MobileLoginActivity extends BaseNewActivity {
	private TextView getcode;
	private EditText mobile,code;
	/**
	 * Seconds left before another code may be requested; written by MyTask on the timer thread and
	 * read by handler on the main thread.
	 */
	private int time;
	/**
	 * Only one Timer is kept: a new countdown cancels the old one, and onDestroy cancels the last
	 * one.
	 */
	private Timer timer = null;
	private MyTask timerTask;
	private final static int MAX_RESEND_TIME = 60;
	private final static int HANDLER_TIMER = 100;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTopBar("登录");
		setContentView(R.layout.activity_mobilelogin);
		getcode = (TextView) findViewById(R.id.getcode);
		mobile = (EditText) findViewById(R.id.mobile);
		code = (EditText) findViewById(R.id.code);
		
		TextView xieyi = (TextView) findViewById(R.id.xieyi);
		xieyi.setOnClickListener(v -> {
			Intent intent = new Intent(MobileLoginActivity.this,WebviewActivity.class);
			intent.putExtra("title", "服务协议");
			intent.putExtra("url", "https://api.ride-app.example/portal/page/index/id/2");
			intent.putExtra("canshare",true);
			startActivity(intent);
		});
		TextView  yinsizhence = (TextView) findViewById(R.id.yinsizhence);
		yinsizhence.setOnClickListener(v -> {
			Intent intent = new Intent(MobileLoginActivity.this,WebviewActivity.class);
			intent.putExtra("title", "隐私政策");
			intent.putExtra("url", "https://api.ride-app.example/portal/page/index/id/18");
			intent.putExtra("canshare",true);
			startActivity(intent);
		});
		CheckBox1 = (CheckBox) findViewById(R.id.CheckBox1);
		Button submit = (Button) findViewById(R.id.submit);
		getcode.setOnClickListener(v -> GetCode());
		// Checks run in order and the first failure stops the login: empty phone, then empty code,
		// then the unchecked agreement box; only after all three pass is the progress dialog shown
		// and the request sent.
		submit.setOnClickListener(v -> {
			HideKeyboard(mobile);
			HideKeyboard(code);
			if (TextUtils.isEmpty(mobile.getText())) {
				showToast("请填写手机号码");
				return;
			}
			if (TextUtils.isEmpty(code.getText())) {
				showToast("请填写验证码");
				return;
			}
			if(CheckBox1.isChecked()==false){
				ToastUtils.error(getApplicationContext(), "须阅读并同意《服务协议》及《隐私政策》");
				return;
			}
			showProgressDialog(getString(R.string.submitting));
			NetworkController.MobileLogin(MobileLoginActivity.this,mobile.getText().toString(),code.getText().toString(), new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					dismissProgressDialog();
					ToastUtils.error(MobileLoginActivity.this, getString(R.string.network_error));
				}

				@Override
				public void onResponse(String response, int id) {
					dismissProgressDialog();
					BaseResponse<User> loginResponse = JsonUtils.fromJson(response, new TypeToken<BaseResponse<User>>(){}.getType());
					if(loginResponse.isResult()){
						User LoginUser = loginResponse.getData();
						// The user is saved to the local database, its id to preferences and the
						// object to the application, all before finish() closes the screen.
						FinalDb db = FinalDb.create(MobileLoginActivity.this, "wanglezhuanche",false);
						db.save(LoginUser);
						PreferencesManager.getInstance(MobileLoginActivity.this).setLoginUserid(LoginUser.getUserid());
						WangleUserApplication.setUserInfo(LoginUser);
						WangleUserApplication.getInstance().DoUpdateDeviceToken();
						finish();
					}else{
						ToastUtils.error(MobileLoginActivity.this, loginResponse.getMessage());
					}
				}
			});
		});
	}


	private CheckBox CheckBox1;
	private void GetCode() {
		HideKeyboard(mobile);
		HideKeyboard(code);
		String phone = mobile.getText().toString();
		// Only an empty number is rejected here; its format is left to the server.
		if(phone.length()==0){
			ToastUtils.error(this, "请填写手机号码");
			return;
		}
		showProgressDialog(getString(R.string.loading));
		NetworkController.getLoginCode(this,phone ,new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				dismissProgressDialog();
				ToastUtils.error(MobileLoginActivity.this, getString(R.string.network_error));
			}
			@Override
			public void onResponse(String response, int id) {
				dismissProgressDialog();
				BaseResponse obj =  JsonUtils.fromJson(response,BaseResponse.class);
				if(obj.isResult()){
					// The countdown starts only after the server accepts the request. Timer(true)
					// runs on a daemon thread, first tick immediately and then every 1000 ms. The
					// previous countdown's timer, if any, is cancelled so its thread ends.
					if (timer != null) {
						timer.cancel();
					}
					time = MAX_RESEND_TIME;
					timerTask = new MyTask();
					timer = new Timer(true);
					timer.schedule(timerTask, 0, 1000);
					ToastUtils.success(MobileLoginActivity.this, obj.getMessage());
				}else{
					ToastUtils.error(MobileLoginActivity.this, obj.getMessage());
				}
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so MyTask no longer posts to handler once the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
	}
	
	/**
	 * Each tick lowers time and posts one message. With time set to 60, the first tick at 0 ms
	 * shows 59, the tick at 59 s brings it to 0 and handler re-enables the button, and the next
	 * tick reaches -1 and cancels the task.
	 */
	class MyTask extends TimerTask {
		@Override
		public void run() {
			time--;
			if (time < 0) {
				this.cancel();
				return;
			}
			handler.sendEmptyMessage(HANDLER_TIMER);
		}
	}
	/**
	 * Built in a field initializer, so it is bound to the Looper of the thread that creates the
	 * activity, the main thread, where view changes are allowed. A time of 1 or more shows the
	 * countdown and disables the button, and anything below 1 restores it.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (time < 1) {
				getcode.setEnabled(true);
				getcode.setText("获取验证码");
				getcode.setTextColor(Color.parseColor("#333333"));
			} else {
				getcode.setText(String.format("%d 秒", time));
				getcode.setEnabled(false);
				getcode.setTextColor(Color.parseColor("#999999"));
			}
			return true;
		}
	});
	

}
