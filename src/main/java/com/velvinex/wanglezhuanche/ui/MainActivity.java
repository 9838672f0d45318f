/*
 * Runs the passenger's main screen for booking a ride. A map shows the user's location, and the
 * address at the map centre becomes the pickup point. Child screens set the destination, a
 * reservation time and the passenger, and the code then asks the server for a fare estimate and
 * submits the order. Control flows in a chain: a location fix leads to getChuxingConfig; a camera
 * stop leads to reverse geocoding, then Yuguxinxijisuan, then estimatecost, which enables
 * jiaoche_btn only if DriverLists is not empty. Two timers post to main-thread handlers that poll
 * for drivers every 5 s and for moving vehicles every 30 s. Granting a permission starts location
 * and the IM login, and each incoming IM message becomes a notification.
 */
package com.velvinex.wanglezhuanche.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.utils.overlay.MovingPointOverlay;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.velvinex.wanglezhuanche.R;
import com.velvinex.wanglezhuanche.WangleUserApplication;
import com.velvinex.wanglezhuanche.controller.NetworkController;
import com.velvinex.wanglezhuanche.model.AmapLocation;
import com.velvinex.wanglezhuanche.model.BaseResponse;
import com.velvinex.wanglezhuanche.model.ChatMsg;
import com.velvinex.wanglezhuanche.model.ChuxingAddressInfo;
import com.velvinex.wanglezhuanche.model.ChuxingConfig;
import com.velvinex.wanglezhuanche.model.ExpPrice;
import com.velvinex.wanglezhuanche.model.OptionPickerDay;
import com.velvinex.wanglezhuanche.model.OptionPickerHour;
import com.velvinex.wanglezhuanche.model.OptionPickerMinute;
import com.velvinex.wanglezhuanche.model.SimpleDriver;
import com.velvinex.wanglezhuanche.model.User;
import com.velvinex.wanglezhuanche.model.Version;
import com.velvinex.wanglezhuanche.utils.AMapUtil;
import com.velvinex.wanglezhuanche.utils.DownLoadUtils;
import com.velvinex.wanglezhuanche.utils.DownloadApk;
import com.velvinex.wanglezhuanche.utils.JsonUtils;
import com.velvinex.wanglezhuanche.utils.LogUtil;
import com.velvinex.wanglezhuanche.utils.MapUtils;
import com.velvinex.wanglezhuanche.utils.MsgHelper;
import com.velvinex.wanglezhuanche.utils.NotificationUtils;
import com.velvinex.wanglezhuanche.utils.PositionEntity;
import com.velvinex.wanglezhuanche.utils.PreferencesManager;
import com.velvinex.wanglezhuanche.utils.RouteTask;
import com.velvinex.wanglezhuanche.utils.ToastUtils;
import com.velvinex.wanglezhuanche.utils.UserManager;
import com.xiaomi.mimc.MIMCMessage;
import com.xiaomi.mimc.MIMCOnlineMessageAck;
import com.xiaomi.mimc.MIMCServerAck;
import com.xiaomi.mimc.common.MIMCConstant;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.tsz.afinal.FinalDb;

import okhttp3.Call;

import org.jaaksi.pickerview.dataset.OptionDataSet;
import org.jaaksi.pickerview.picker.OptionPicker;

/**
 * The activity is its own listener for drawer items, location fixes, camera moves, the marker info
 * window, reverse geocoding and IM events, so every one of those results writes into the shared
 * fields declared below.
 */
public class MainActivity extends BaseNewActivity
        implements NavigationView.OnNavigationItemSelectedListener,
    AMapLocationListener, AMap.OnCameraChangeListener,
    AMap.InfoWindowAdapter,
    GeocodeSearch.OnGeocodeSearchListener,
    UserManager.OnHandleMIMCMsgListener{
    private static final String TAG = MainActivity.class.getName();
    /**
     * Time of the last back press that showed the exit toast. onKeyDown compares against it;
     * starting at 0 makes the first press always count as "too long ago".
     */
    private long exitTime = 0;

    /**
     * Static handle to the activity most recently created. Only onCreate assigns it and
     * getInstance returns it; nothing in this class clears it.
     */
    private static MainActivity instance;

    private ImageView avatar;
    private TextView username,user_dengji;
    private LinearLayout userinfo_box;
    private MapView mapView;
    private AMap aMap;
    private AMapLocationClient mlocationClient;
    private EditText fromaddress;
    private EditText toaddress;
    Button jiaoche_btn;
    private Marker regeoMarker;
    /**
     * Zoom reused whenever the camera is moved by code. It starts at 17 in onCreate and is
     * overwritten on every camera stop, so moves made by code keep whatever zoom the user last
     * chose.
     */
    private float zoom;
    // 搜索服务
    private GeocodeSearch geocoderSearch;
    /**
     * The map centre last sent to reverse geocoding. onRegeocodeSearched reads it back as the
     * pickup coordinates, so a newer camera stop before the result arrives changes which point
     * gets stored.
     */
    private LatLonPoint latLonPoint;

    /**
     * Start (s...) and end (e...) address parts. saddress and eaddress are the short display
     * names; startaddress and endaddress are full addresses. They are filled by reverse geocoding
     * or by the picker results, then sent with the estimate and the order.
     */
    private String saddress,sprovince,scity,sdistrict,startaddress,eaddress,eprovince,ecity,edistrict,endaddress;
    /**
     * Boxed so that null means "never set". Yuguxinxijisuan treats null or a value ≤ 0 as missing,
     * and cleartodata resets the end pair to 0 so the route is skipped until a new destination is
     * picked.
     */
    private Double slat,slng,elat,elng;
    /**
     * Set to 1 in onCreate and never changed here. It is passed to every driver, config, estimate
     * and order request.
     */
    private int biz_type;
    /**
     * Route distance from RouteTask. Zero means no route has been calculated yet; it and exptime
     * must both be positive before a price is requested.
     */
    private float expdistance;
    private int exptime;
    /**
     * Fare returned by estimatecost and sent unchanged with AddOrder; cleartodata resets it to 0.
     */
    float expectprice;
    /**
     * Order id parsed from the message text of a successful order response and passed to the
     * result screen.
     */
    private int order_id;
    LinearLayout routecost_box;
    /**
     * Passenger defaults sent with every order. passenger_name and passenger_mobile change only
     * through the 10095 picker result, and an empty mobile means no passenger was chosen.
     */
    private int passenger_count = 1;
    private String passenger_name = "";
    private String passenger_mobile = "";
    private int xiaofei = 0;
    private int is_share = 0;
    private LinearLayout routecost_text_box;
    TextView mRouteCostText;
    private LinearLayout reservationtime_box,passenger_box;
    /**
     * 0 means leave now and 1 means reserved. reservationtime then holds the picker's day label
     * plus HH:MM, for example "明天 08:30", not a calendar date.
     */
    int isreservation;
    String reservationtime;
    TextView reservationtime_text;
    private TextView passenger_name_text;
    /**
     * Latest server version info. getVersion fills it, and showUpdateDialog reads its version,
     * description and download url.
     */
    private Version AppVersion;

    /**
     * Views from the most recently inflated info window. They are null until getInfoWindow first
     * runs, which is why both pollers check them before toggling the "has drivers" and "no
     * drivers" panels.
     */
    private RelativeLayout yousijibox,wusijibox;
    /**
     * Replaced on every successful poll and kept unchanged on a failed one. Its size decides
     * whether the estimate callback enables the order button.
     */
    ArrayList<SimpleDriver> DriverLists;
    /**
     * One animated overlay per vehicle marker. Each vehicle poll stops, removes and destroys every
     * old entry before building the list again, so markers do not pile up on the map.
     */
    private ArrayList<MovingPointOverlay> MovingPointOverlayList;

    /**
     * Created when the activity is constructed, so it is bound to the main thread. getDriverLists
     * therefore touches the map and views on the UI thread even though the Timer thread triggers
     * it. The what value must match the one task0 sends.
     */
    Handler handler0 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 9978){
                getDriverLists();
            }
            super.handleMessage(msg);
        }
    };
    private Timer timer0;
    /**
     * Runs on timer0's background thread. It only posts a message, so the network call and the map
     * reads happen through handler0 on the main thread.
     */
    TimerTask task0 = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 9978;
            handler0.sendMessage(message);
        }
    };

    /**
     * Same pattern as handler0, for vehicle polling. Its what value must match the one task1
     * sends.
     */
    Handler handler1 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 9979){
                getNearVehicleLists();
            }
            super.handleMessage(msg);
        }
    };
    private Timer timer1;
    /**
     * Posts to handler1 from timer1's thread. It is scheduled every 30 s in init, matching the
     * marker animation length in getNearVehicleLists.
     */
    TimerTask task1 = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 9979;
            handler1.sendMessage(message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        instance = this;
        biz_type = 1;


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer,toolbar,R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        avatar = (ImageView)navigationView.getHeaderView(0).findViewById(R.id.avatar);
        username = (TextView)navigationView.getHeaderView(0).findViewById(R.id.username);
        user_dengji = (TextView)navigationView.getHeaderView(0).findViewById(R.id.user_dengji);
        userinfo_box = (LinearLayout)navigationView.getHeaderView(0).findViewById(R.id.userinfo_box);
        zoom = 17.0f;
        expdistance = 0;expectprice = 0;isreservation = 0;reservationtime = "";
        order_id = 0;
        DriverLists = new ArrayList<>();

        ImageView dingwei = (ImageView) findViewById(R.id.dingwei);
        ImageView baojing = (ImageView) findViewById(R.id.baojing);
        mapView = (MapView) findViewById(R.id.map);
        // MapView needs every lifecycle call passed on to it. This class does so here and in
        // onResume, onPause, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);
        jiaoche_btn = (Button) findViewById(R.id.jiaoche_btn);
        fromaddress = (EditText) findViewById(R.id.fromaddress);
        toaddress = (EditText) findViewById(R.id.toaddress);
        routecost_box = (LinearLayout) findViewById(R.id.routecost_box);
        routecost_text_box = (LinearLayout) findViewById(R.id.routecost_text_box);
        mRouteCostText = (TextView)findViewById(R.id.routecost_text);
        reservationtime_box = (LinearLayout) findViewById(R.id.reservationtime_box);
        reservationtime_text = (TextView)findViewById(R.id.reservationtime_text);
        passenger_box = (LinearLayout) findViewById(R.id.passenger_box);
        passenger_name_text = (TextView)findViewById(R.id.passenger_name_text);
        // Stays disabled until a fare estimate succeeds while at least one driver is known, and
        // cleartodata disables it again.
        jiaoche_btn.setEnabled(false);


        // The two address fields act as buttons: they cannot take focus, so a tap opens a picker
        // screen instead of a keyboard.
        fromaddress.setClickable(false);
        fromaddress.setFocusable(false);//不能获取光标，不能点击
        fromaddress.setFocusableInTouchMode(false);
        toaddress.setClickable(false);
        toaddress.setFocusable(false);//不能获取光标，不能点击
        toaddress.setFocusableInTouchMode(false);
        // Opens the pickup picker. Request code 10090 is matched in onActivityResult, which copies
        // the chosen start point back into the s... fields.
        fromaddress.setOnClickListener(view -> {
            HideKeyboard(fromaddress);
            HideKeyboard(toaddress);
            Intent intent = new Intent(MainActivity.this, PositionStartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 10090);
        });
        // Opens the destination picker. Request code 10091 is matched in onActivityResult, which
        // stores the end point and recalculates the estimate.
        toaddress.setOnClickListener(view -> {
            HideKeyboard(fromaddress);
            HideKeyboard(toaddress);
            Intent intent = new Intent(MainActivity.this, PositionEndActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 10091);
        });
        // Checks run in a fixed order: both addresses filled, then logged in (user id 0 opens the
        // login screen), then a nickname set (otherwise the profile dialog). Only after all three
        // does the confirmation dialog appear.
        jiaoche_btn.setOnClickListener(view -> {
            if (fromaddress.getText().toString().equals("")){
                showToast("请设置出发地");
                return;
            }
            if (toaddress.getText().toString().equals("")){
                showToast("请设置目的地");
                return;
            }
            if (WangleUserApplication.getInstance().getUserid() == 0){
                Intent intent = new Intent(MainActivity.this, MobileLoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                return;
            }
            if (WangleUserApplication.getUserInfo().getNickname().equals("")){
                EditUserInfo();
                return;
            }

            // Attached to the dialog's OK button, which is labelled "leave a message". It opens a
            // note dialog, and a non-empty note is submitted through AddOrder.
            OnDialogButtonClickListener OnDialogButtonClick = new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {

                    LayoutInflater inflaterDl = LayoutInflater.from(MainActivity.this);
                    View popWindow = inflaterDl.inflate(R.layout.view_jiaoche_liuyan, null);
                    EditText liuyanText = (EditText) popWindow.findViewById(R.id.liuyancontent);

                    AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                    dialog.setTitle("叫车留言");
                    dialog.setCancelable(false);
                    dialog.setView(popWindow);
                    dialog.setNegativeButton("取消",(dialog1,which2) -> dialog1.dismiss());
                    // The builder's positive button closes the dialog after this runs. An empty
                    // note therefore ends with only the error toast and no order, and the user
                    // must start again.
                    dialog.setPositiveButton("叫车", (dialog12, which) -> {
                        HideKeyboard(liuyanText);
                        if (liuyanText.getText().toString().equals("")){
                            ToastUtils.error(MainActivity.this, "留言信息不能为空");
                            return;
                        }
                        AddOrder(liuyanText.getText().toString());
                    });
                    dialog.setNegativeButton("取消",null);
                    dialog.show();
                    return false;
                }
            };
            // Attached to the cancel button, which is labelled "call now". It submits the order at
            // once with an empty note.
            OnDialogButtonClickListener OnDialogCancelButtonClick = new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    AddOrder("");
                    return false;
                }
            };
            // The button labels are swapped against the usual meaning: OK ("我要留言") leads to the
            // note dialog and cancel ("立即叫车") places the order directly.
            MessageDialog.show(this, "订单确认", "点击“立即叫车”发布订单，点击“我要留言”填写留言给驾驶员。",
                    "我要留言","立即叫车")
                    .setOnOkButtonClickListener(OnDialogButtonClick)
                    .setOnCancelButtonClickListener(OnDialogCancelButtonClick);
        });
        // activate does nothing while a client exists, so the client is torn down first. This
        // forces a fresh fix, and the next fix moves the map back to the user.
        dingwei.setOnClickListener(view -> {
            deactivate();
            activate();
        });
        baojing.setOnClickListener(view -> startActivity(new Intent(MainActivity.this, PoliceActivity.class)));
        // Builds a three-level day/hour/minute picker on every tap. The earliest slot is now plus
        // 30 minutes, with minutes floored to tens. Example: at 14:47 the time becomes 15:17, so
        // currhour is 15 and currminute is 1, and "today" starts at 15时 with 10分 to 50分.
        reservationtime_box.setOnClickListener(view -> {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.MINUTE,30);
            int currhour = calendar.get(Calendar.HOUR_OF_DAY);
            int currminute = calendar.get(Calendar.MINUTE)/10;
            DecimalFormat decimalFormat=new DecimalFormat("00");

            OptionPicker.OnOptionSelectListener listener = new OptionPicker.OnOptionSelectListener() {
                @Override
                public void onOptionSelect(OptionPicker picker, int[] position, OptionDataSet[] options) {
                    picker.getSelectedOptions();
                    OptionDataSet currentday = options[0];
                    OptionDataSet currenthour = options[1];
                    OptionDataSet currentminute = options[2];
                    String selectday = currentday.getCharSequence().toString();
                    String selecthour= currenthour.getCharSequence().toString();
                    String selectminute = currentminute.getCharSequence().toString();
                    if (selectday.equals("现在出发")){
                        reservationtime_text.setText("现在出发");
                        isreservation = 0;
                        reservationtime = "";
                    }else {
                        isreservation = 1;
                        reservationtime = String.format("%s %s:%s",selectday,selecthour.replace("时",""),selectminute.replace("分",""));
                        reservationtime_text.setText(reservationtime);
                    }
                }
            };
            // The 3 sets the number of linked columns; each day holds its hours and each hour
            // holds its minutes, matching the nested lists built below.
            OptionPicker picker = new OptionPicker.Builder(MainActivity.this, 3, listener).create();
            ArrayList<OptionPickerDay> days = new ArrayList<>();
            // "Leave now" carries one placeholder hour and minute, so all three columns always
            // have a value and options[1] and options[2] exist when it is chosen.
            OptionPickerDay day1 = new OptionPickerDay(); day1.id = 0; day1.name = "现在出发";
            day1.hours = new ArrayList<>();
            OptionPickerHour hour1 = new OptionPickerHour(); hour1.id = 0; hour1.name = "--";
            hour1.minutes = new ArrayList<>();
            OptionPickerMinute minute1 = new OptionPickerMinute(); minute1.id = 0; minute1.name = "--";
            hour1.minutes.add(minute1);
            day1.hours.add(hour1);
            days.add(day1);

            // Ids are day×10000 + hour×100 + minute index. For example, tomorrow 08:30 is 20000 +
            // 800 + 3 = 20803, so no two entries across the three days share an id.
            OptionPickerDay day2 = new OptionPickerDay(); day2.id = 10000; day2.name = "今天";
            day2.hours = new ArrayList<>();
            // Today's hours run from currhour to 23. Only the first hour is cut short at
            // currminute; every later hour offers all six ten-minute slots.
            for (int i=currhour;i<24;i++){
                OptionPickerHour hour = new OptionPickerHour(); hour.id = 10000+i*100; hour.name = String.format("%s时",decimalFormat.format(i));
                hour.minutes = new ArrayList<>();
                if (i == currhour){
                    for (int j=currminute;j<=5;j++){
                        OptionPickerMinute minute = new OptionPickerMinute(); minute.id = hour.id+j; minute.name = String.format("%s分",decimalFormat.format(j*10));
                        hour.minutes.add(minute);
                    }
                }else {
                    for (int j=0;j<=5;j++){
                        OptionPickerMinute minute = new OptionPickerMinute(); minute.id = hour.id+j; minute.name = String.format("%s分",decimalFormat.format(j*10));
                        hour.minutes.add(minute);
                    }
                }
                day2.hours.add(hour);
            }
            days.add(day2);

            // Tomorrow always offers the full 24 hours × 6 minute slots.
            OptionPickerDay day3 = new OptionPickerDay(); day3.id = 20000; day3.name = "明天";
            day3.hours = new ArrayList<>();
            for (int i=0;i<24;i++){
                OptionPickerHour hour = new OptionPickerHour(); hour.id = 20000+i*100; hour.name = String.format("%s时",decimalFormat.format(i));
                hour.minutes = new ArrayList<>();
                for (int j=0;j<=5;j++){
                    OptionPickerMinute minute = new OptionPickerMinute(); minute.id = hour.id+j; minute.name = String.format("%s分",decimalFormat.format(j*10));
                    hour.minutes.add(minute);
                }
                day3.hours.add(hour);
            }
            days.add(day3);

            picker.setData(days);
            picker.show();
        });
        // Opens the passenger chooser. Request code 10095 is matched in onActivityResult, which
        // fills passenger_name and passenger_mobile.
        passenger_box.setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this, UserPassengerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 10095);
        });

        // init must run first: it creates aMap and the geocoder, which the location and polling
        // callbacks started afterwards depend on.
        init();
        RequestPermission();
        // 获取Version信息
        getVersion();
    }

    /**
     * Sends all the shared trip state with the optional note. On success the response message
     * holds the new order id as text; it is parsed to an int, the result screen opens, and the
     * destination is saved to history before the fields are cleared. Integer.parseInt throws if
     * that message is not numeric.
     */
    final void AddOrder(String liuyan){
        WaitDialog.show(MainActivity.this, getString(R.string.submitting));
        NetworkController.ChuxingAddorder(MainActivity.this,biz_type,
                passenger_count,passenger_name,passenger_mobile,xiaofei,is_share,
                sprovince,scity,sdistrict,startaddress,slat,slng,saddress,
                eprovince,ecity,edistrict,endaddress,elat,elng,eaddress,
                expdistance,exptime, expectprice,isreservation,reservationtime,liuyan,new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        WaitDialog.dismiss();
                        ToastUtils.error(MainActivity.this, getString(R.string.network_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        WaitDialog.dismiss();
                        BaseResponse  jsonObject = JsonUtils.fromJson(response, BaseResponse.class);
                        if (jsonObject.isResult()){//成功
                            order_id = Integer.parseInt(jsonObject.getMessage());
                            Intent intent = new Intent(MainActivity.this, ChuxingAddorderResultsActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("order_id",order_id);
                            startActivity(intent);
                            // Must come before cleartodata, because SynSaveLocalData reads the
                            // e... destination fields that cleartodata blanks.
                            SynSaveLocalData();
                            cleartodata();
                        }else {
                            // A rejected order also clears the destination, reservation and
                            // passenger, so the user has to pick them again before retrying.
                            cleartodata();
                            ToastUtils.error(MainActivity.this, jsonObject.getMessage());
                        }
                    }
                });
    }



  @Override
  public void onBackPressed() {
    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    if (drawer.isDrawerOpen(GravityCompat.START)) {
      drawer.closeDrawer(GravityCompat.START);
    } else {
      super.onBackPressed();
    }
  }

  @SuppressWarnings("StatementWithEmptyBody")
  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    // Handle navigation view item clicks here.
      if (WangleUserApplication.getInstance().getUserid() > 0)     {
        int id = item.getItemId();
        if (id == R.id.nav_1) {
            Intent intent = new Intent(MainActivity.this, OrdersActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if (id == R.id.nav_2) {
            Intent intent = new Intent(MainActivity.this, MessageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if (id == R.id.nav_3) {
            Intent intent = new Intent(MainActivity.this, WebviewActivity.class);
            intent.putExtra("title","公司信息");
            intent.putExtra("url","https://api.ride-service.example/user/chuxing/companyinfo");
            startActivity(intent);
        } else if (id == R.id.nav_4) {
            Intent intent = new Intent(MainActivity.this, WebviewActivity.class);
            intent.putExtra("title","申请发票");
            intent.putExtra("url","https://api.ride-service.example/user/chuxing/shenqingfapiao");
            startActivity(intent);
        } else if (id == R.id.nav_5) {
            Intent intent = new Intent(MainActivity.this, WebviewActivity.class);
            intent.putExtra("title","我的投诉");
            intent.putExtra("url","https://api.ride-service.example/user/chuxing/mytousu");
            startActivity(intent);
        } else if (id == R.id.nav_6) {
            Intent intent = new Intent(MainActivity.this, ShezhiActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_7) {
            Intent intent = new Intent(MainActivity.this, WebviewActivity.class);
            intent.putExtra("title","关于");
            intent.putExtra("url","https://api.ride-service.example/portal/page/index/id/1");
            startActivity(intent);
        } else if (id == R.id.nav_8) {
            // Logs out only after the server confirms. It then clears the cached user and the
            // saved login id, opens the splash screen and finishes this activity. A failed
            // response keeps the session and shows the server message.
            OnDialogButtonClickListener OnDialogButtonClick = (dialog, v) -> {
                NetworkController.Logout(MainActivity.this, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.error(MainActivity.this, getString(R.string.network_error));
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        BaseResponse jsonObject = JsonUtils.fromJson(response, BaseResponse.class);
                        if (jsonObject.isResult()){
                            WangleUserApplication.setUserInfo(null);
                            PreferencesManager.getInstance(MainActivity.this).setLoginUserid(0);
                            Intent intent = new Intent(MainActivity.this, SplashAcitvity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);finish();
                        }else {
                            ToastUtils.error(MainActivity.this, jsonObject.getMessage());
                        }
                    }
                });
                return false;
            };
            MessageDialog.show(this, "提示信息", "确定退出当前登录用户？", "确定","取消")
                    .setOnOkButtonClickListener(OnDialogButtonClick);
        }

        // Only the logged-in branch closes the drawer; the login redirect leaves it as it was.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
      }else{
          Intent intent = new Intent(MainActivity.this, MobileLoginActivity.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
          startActivity(intent);
      }
      return true;
  }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {// 如果两次按键时间间隔大于2000毫秒，则不退出
                ToastUtils.info(MainActivity.this, "再按一次退出程序");
                exitTime = System.currentTimeMillis();// 更新exitTime
            } else {
                System.exit(0);// 否则退出程序
            }
            return true;// 消费掉事件，不再处理。
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Compares the installed versionName with the server string by exact equality, so any
     * difference, higher or lower, opens the update dialog. Network errors are ignored, and
     * exceptions from getVersionName or the dialog are caught and logged.
     */
    private void getVersion(){
        NetworkController.getVersion(this, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                Version version = JsonUtils.fromJson(response,Version.class);
                if (version != null) {
                    try {
                        AppVersion = version;
                        if (!getVersionName().equals(AppVersion.getVersion())) {
                            showUpdateDialog();
                        }
                    }catch (Exception e){
                      Log.d(TAG,e.getMessage());
                    }
                }
            }
            @Override
            public void onError(Call call, Exception e, int id) {
            }
        });
    }
    /**
     * On "update now" it registers the download broadcast receiver and removes any earlier file.
     * It then downloads from the server url if the system download manager is usable; otherwise it
     * sends the user to enable it. AppVersion must already be set, which getVersion ensures before
     * calling this.
     */
    private void showUpdateDialog() throws Exception{
        OnDialogButtonClickListener OnDialogButtonClick = (dialog, v) -> {
            DownloadApk.registerBroadcast(this);
            DownloadApk.removeFile(this);
            if (DownLoadUtils.getInstance(getApplicationContext()).canDownload()) {
                DownloadApk.downloadApk(this.getApplicationContext(), AppVersion.getUrl(),
                String.format("%s正在下载中 ...",getString(R.string.app_name)), getString(R.string.app_name));
            } else {
                DownLoadUtils.getInstance(getApplicationContext()).skipToDownloadManager();
            }
            return false;
        };
        MessageDialog.show(this, "软件更新", String.format("当前版本：%s\n发现新版本：%s\n%s\n是否立即更新？",getVersionName(),AppVersion.getVersion(),AppVersion.getDesc()),
        "立即更新","暂不更新").setOnOkButtonClickListener(OnDialogButtonClick);
    }
    /**
     * Reads versionName of the installed package; getPackageInfo throws if the package lookup
     * fails, hence the throws clause.
     */
    public String getVersionName() throws Exception
    {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名，0表示不附加标志
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
        return packInfo.versionName;
    }



      /**
       * Returns the static reference from onCreate, which may belong to an activity that has
       * already been destroyed.
       */
      public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Turns off the built-in locate button, tilt and rotation, and the blue location dot; the
     * pickup marker from addMarker stands in for it. The activity is registered as the info-window
     * adapter and camera listener, and the geocoder is wired to onRegeocodeSearched.
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.setMyLocationEnabled(false);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnCameraChangeListener(this);

        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

        // 初始化定时器
        if (timer0 == null) {timer0 = new Timer();timer0.schedule(task0, 1000, 5000);}
        // The null guards keep each TimerTask from being scheduled twice, which Timer rejects with
        // IllegalStateException. Both first polls fire 1 s after init, then every 5 s for drivers
        // and every 30 s for vehicles.
        if (timer1 == null) {timer1 = new Timer();timer1.schedule(task1, 1000, 30000);}

    }

    /**
     * The centre marker is created only on the first fix; later calls just move the camera to the
     * new fix at the current zoom.
     */
    private void addMarker(LatLng latlng) {
        if (regeoMarker == null){
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(latlng);
            markerOption.title("");
            markerOption.snippet("0辆车");
            markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi_search_type_start));
            regeoMarker = aMap.addMarker(markerOption);
            regeoMarker.setAutoOverturnInfoWindow(true);
            regeoMarker.setToTop();
        }
        MapUtils.moveToPosition(aMap,latlng.latitude,latlng.longitude,zoom);
    }
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (regeoMarker != null){
            regeoMarker.setPosition(cameraPosition.target);
        }
    }
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        zoom = cameraPosition.zoom;
        if (regeoMarker != null && !regeoMarker.isInfoWindowShown()){regeoMarker.showInfoWindow();}
        if (WangleUserApplication.curchuxinglat != cameraPosition.target.latitude
                && WangleUserApplication.curchuxinglng != cameraPosition.target.longitude){
            latLonPoint = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
            //经纬度转成街道
            RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 1000f, "autonavi");
            geocoderSearch.getFromLocationAsyn(regeocodeQuery);
        }
    }
    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = getLayoutInflater().inflate(R.layout.view_custom_info_window_chuxing, null);
        yousijibox = (RelativeLayout) infoWindow.findViewById(R.id.yousijibox);
        wusijibox = (RelativeLayout) infoWindow.findViewById(R.id.wusijibox);
        return infoWindow;
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
              if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                  if (regeoMarker != null) {regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));}
                  sprovince = regeocodeResult.getRegeocodeAddress().getProvince();
                  scity = regeocodeResult.getRegeocodeAddress().getCity();
                  sdistrict = regeocodeResult.getRegeocodeAddress().getDistrict();
                  startaddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                  saddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                  String shortAddress = AMapUtil.getShortAddress(saddress,regeocodeResult);
                  slat = latLonPoint.getLatitude();
                  slng = latLonPoint.getLongitude();
                  fromaddress.setText(shortAddress);
                  WangleUserApplication.curchuxinglat = 0.0;
                  WangleUserApplication.curchuxinglng = 0.0;
                  Yuguxinxijisuan();
            }
        }
    }
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {}
    /**
     * Queries drivers around the map centre, using the last fix's province, city and district.
     * Success replaces DriverLists and shows the "has drivers" panel. Failure shows the "no
     * drivers" panel but leaves the previous DriverLists in place, so the order-button check still
     * sees the old list.
     */
    private void getDriverLists(){
        NetworkController.getChuxingDriverLists(
                this,
                aMap.getCameraPosition().target.latitude,
                aMap.getCameraPosition().target.longitude,
                biz_type,
                WangleUserApplication.getInstance().getmAmapLocation().getProvince(),
                WangleUserApplication.getInstance().getmAmapLocation().getCity(),
                WangleUserApplication.getInstance().getmAmapLocation().getDistrict(),
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.e("getUserListData", e.getMessage());
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        Type type = new TypeToken<BaseResponse<ArrayList<SimpleDriver>>>() {}.getType();
                        BaseResponse<ArrayList<SimpleDriver>> jsonObject = JsonUtils.fromJson(response, type);
                        if (jsonObject.isResult()) {
                            DriverLists = new ArrayList<>();
                            DriverLists.addAll(jsonObject.getData());
                            if (yousijibox != null && wusijibox != null){
                                yousijibox.setVisibility(View.VISIBLE);
                                wusijibox.setVisibility(View.GONE);
                            }
                        }else {
                            if (yousijibox != null && wusijibox != null){
                                yousijibox.setVisibility(View.GONE);
                                wusijibox.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }
    /**
     * Each success clears every old overlay and then adds one marker per vehicle at its lat/lng
     * strings; Double.parseDouble throws on a non-numeric value. Each marker is animated along the
     * vehicle's points. Failure removes all vehicle markers and shows the "no drivers" panel.
     */
    private void getNearVehicleLists(){
        NetworkController.getNearVehicleLists(
                this,
                aMap.getCameraPosition().target.latitude,
                aMap.getCameraPosition().target.longitude,
                biz_type,
                WangleUserApplication.getInstance().getmAmapLocation().getProvince(),
                WangleUserApplication.getInstance().getmAmapLocation().getCity(),
                WangleUserApplication.getInstance().getmAmapLocation().getDistrict(),
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.e("getUserListData", e.getMessage());
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        Type type = new TypeToken<BaseResponse<ArrayList<SimpleDriver>>>() {}.getType();
                        BaseResponse<ArrayList<SimpleDriver>> jsonObject = JsonUtils.fromJson(response, type);
                        if (jsonObject.isResult()) {
                            DriverLists = new ArrayList<>();
                            DriverLists.addAll(jsonObject.getData());

                            if (MovingPointOverlayList != null){
                                for (MovingPointOverlay mMoveMarker : MovingPointOverlayList) {
                                    mMoveMarker.stopMove();mMoveMarker.removeMarker();mMoveMarker.destroy();
                                }
                            }
                            MovingPointOverlayList = new ArrayList<>();
                            for (SimpleDriver driver : DriverLists) {
                                Marker marker = MapUtils.addMarker(
                                        aMap,
                                        new LatLng(Double.parseDouble(driver.getLat()),Double.parseDouble(driver.getLng())),
                                        BitmapDescriptorFactory.fromResource(R.drawable.bts_icon_map_driver),
                                        driver.getSn(),
                                        driver.getSn());
                                marker.setObject(driver);
                                MovingPointOverlay mMoveMarker = new MovingPointOverlay(aMap, marker);
                                mMoveMarker.setPoints(driver.getPoints());
                                // 30000 ms equals the timer1 period, so each animation ends about
                                // when the next poll replaces it.
                                mMoveMarker.setTotalDuration(30000);
                                mMoveMarker.startSmoothMove();
                                MovingPointOverlayList.add(mMoveMarker);
                            }
                            if (yousijibox != null && wusijibox != null){
                                yousijibox.setVisibility(View.VISIBLE);
                                wusijibox.setVisibility(View.GONE);
                            }
                        }else {
                            if (MovingPointOverlayList != null){
                                for (MovingPointOverlay mMoveMarker : MovingPointOverlayList) {
                                    mMoveMarker.stopMove();mMoveMarker.removeMarker();mMoveMarker.destroy();
                                }
                            }
                            MovingPointOverlayList = new ArrayList<>();
                            if (yousijibox != null && wusijibox != null){
                                yousijibox.setVisibility(View.GONE);
                                wusijibox.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }
    /**
     * Both points need non-null, positive coordinates, so a cleared destination (0, 0) skips the
     * whole estimate. RouteTask calculates a route and then calls the listener with distance and
     * time. Only when both are positive is the fare requested, using the last fix's region and
     * coordinates together with the destination fields. A successful price shows the fare and may
     * enable ordering; a rejected one clears the destination.
     */
    private void Yuguxinxijisuan() {
        PositionEntity startPoint = null;
        PositionEntity endPoint = null;


        if (slat != null && slng != null && slat > 0 && slng > 0){
            startPoint = new PositionEntity();
            startPoint.latitude = slat;
            startPoint.longitude = slng;
            startPoint.city = scity;
            startPoint.address = saddress;
            RouteTask.getInstance(getApplicationContext()).setStartPoint(startPoint);
        }
        if (elat != null && elng != null && elat > 0 && elng > 0) {
            endPoint = new PositionEntity();
            endPoint.latitude = elat;
            endPoint.longitude = elng;
            endPoint.city = ecity;
            endPoint.address = eaddress;
            RouteTask.getInstance(getApplicationContext()).setEndPoint(endPoint);
        }

        if (startPoint != null && endPoint != null){
            RouteTask.getInstance(getApplicationContext()).search(startPoint,endPoint);
            RouteTask.getInstance(getApplicationContext()).addRouteCalculateListener((route,distance,time) -> {
                expdistance = distance; exptime = time;
                // Zero distance or time means no usable route, so no price request is made and the
                // previous fare display stays as it was.
                if (expdistance > 0 && exptime > 0) {
                        NetworkController.estimatecost(MainActivity.this,
                                biz_type,expdistance,exptime,
                                WangleUserApplication.getInstance().getmAmapLocation().getProvince(),
                                WangleUserApplication.getInstance().getmAmapLocation().getCity(),
                                WangleUserApplication.getInstance().getmAmapLocation().getDistrict(),
                                WangleUserApplication.getInstance().getmAmapLocation().getLat(),
                                WangleUserApplication.getInstance().getmAmapLocation().getLng(),
                                eprovince,ecity,edistrict,elat,elng,
                                passenger_count,new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        ToastUtils.error(MainActivity.this, getString(R.string.network_error));
                                    }
                                    @Override
                                    public void onResponse(String response, int id) {
                                        Type type = new TypeToken<BaseResponse<ExpPrice>>() {}.getType();
                                        BaseResponse<ExpPrice> jsonObject = JsonUtils.fromJson(response, type);
                                        if (jsonObject.isResult()) {
                                            ExpPrice data = jsonObject.getData();
                                            expectprice = data.getCost();
                                            // Shown with two decimals in black, for example a cost
                                            // of 23.456 displays as 23.46; the unrounded float is
                                            // what AddOrder sends.
                                            mRouteCostText.setText(Html.fromHtml(String.format("<font color='#000000'>%.2f</font>", expectprice)));
                                            // The order button turns on only when a price exists
                                            // and the most recent successful driver poll returned
                                            // at least one driver.
                                            if (DriverLists != null && DriverLists.size() > 0){
                                                jiaoche_btn.setEnabled(true);
                                            }else {
                                                jiaoche_btn.setEnabled(false);
                                            }
                                            routecost_box.setVisibility(View.VISIBLE);
                                        }else {
                                            // A rejected estimate hides the cost box and wipes the
                                            // destination through cleartodata, so the user must
                                            // choose it again.
                                            routecost_box.setVisibility(View.GONE);cleartodata();
                                        }
                                    }
                                });
                }
            });
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode){
                // Copies the chosen start point and stores its coordinates in
                // WangleUserApplication, so the camera move below does not trigger a reverse
                // geocode that would overwrite the picked name. This branch does not call
                // Yuguxinxijisuan.
                case 10090:
                    sprovince = data.getStringExtra("pos_province");
                    scity = data.getStringExtra("pos_city");
                    sdistrict = data.getStringExtra("pos_district");
                    startaddress = data.getStringExtra("pos_address");
                    slat = Double.valueOf(data.getStringExtra("pos_lat"));
                    slng = Double.valueOf(data.getStringExtra("pos_lng"));
                    saddress = data.getStringExtra("pos_name");
                    fromaddress.setText(saddress);
                    WangleUserApplication.curchuxinglat = slat;
                    WangleUserApplication.curchuxinglng = slng;
                    MapUtils.moveToPosition(aMap,slat,slng,zoom);
                    if (regeoMarker != null) {regeoMarker.setPosition(new LatLng(slat,slng));}
                    break;
                // Stores the destination and recalculates the route and fare right away, since the
                // start point is normally already set from geocoding or the start picker.
                case 10091:
                    eprovince = data.getStringExtra("pos_province");
                    ecity = data.getStringExtra("pos_city");
                    edistrict = data.getStringExtra("pos_district");
                    endaddress = data.getStringExtra("pos_address");
                    elat = Double.valueOf(data.getStringExtra("pos_lat"));
                    elng = Double.valueOf(data.getStringExtra("pos_lng"));
                    eaddress = data.getStringExtra("pos_name");
                    toaddress.setText(eaddress);
                    Yuguxinxijisuan();
                    break;
                // An empty mobile number means no passenger was picked, and the label goes back to
                // the "choose passenger" prompt.
                case 10095:
                    passenger_name = data.getStringExtra("passenger_name");
                    passenger_mobile = data.getStringExtra("passenger_mobile");
                    if (passenger_mobile.equals("")){
                        passenger_name_text.setText("选乘车人");
                    }else {
                        passenger_name_text.setText(passenger_name);
                    }
                    break;
            }
        }
    }
    @Nullable
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
    /**
     * Resets the reservation, the passenger, the whole destination and the estimate, and disables
     * ordering. The start address is deliberately kept so the next trip can reuse it.
     */
    final void cleartodata(){
        isreservation = 0;reservationtime = "";reservationtime_text.setText("现在出发");
        passenger_name_text.setText("选乘车人");passenger_name = "";passenger_mobile = "";
        eprovince = "";ecity = "";edistrict = "";endaddress = "";elat = 0d;elng = 0d;
        eaddress = "";toaddress.setText("");expectprice = 0;expdistance = 0;
        routecost_box.setVisibility(View.GONE);jiaoche_btn.setEnabled(false);
    }


    // 激活定位
    public void activate() {
        // The client is only built when none exists. It asks for addresses, Wi-Fi scans, no mock
        // locations and a 20 s interval, but onLocationChanged tears it down after the first good
        // fix, so each activate effectively yields one fix.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            // 设置定位选项
            mLocationOption.setNeedAddress(true);
            mLocationOption.setOnceLocation(false);
            mLocationOption.setWifiActiveScan(true);
            mLocationOption.setMockEnable(false);
            mLocationOption.setInterval(20000);
            // 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }
    //定位监听
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes with a non-zero error code are ignored and the client keeps retrying at its
        // interval. A good fix is copied into the app-wide AmapLocation, which the pollers, the
        // estimate and the config request all read. The marker and camera then move there, the
        // client stops, and the city config is fetched.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                AmapLocation location = new AmapLocation();
                location.setProvince(amapLocation.getProvince());
                location.setSpeed(amapLocation.getSpeed());
                location.setBearing(amapLocation.getBearing());
                location.setAccuracy(amapLocation.getAccuracy());
                location.setLat(amapLocation.getLatitude());
                location.setLng(amapLocation.getLongitude());
                location.setAddress(amapLocation.getAddress());
                location.setAltitude(amapLocation.getAltitude());
                location.setCity(amapLocation.getCity());
                location.setCitycode(amapLocation.getCityCode());
                location.setDistrict(amapLocation.getDistrict());
                location.setStreetnumber(amapLocation.getStreetNum());
                location.setStreet(amapLocation.getStreet());
                location.setIstrace(0);
                addMarker(new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude()));
                // Stopping here ends location updates after one fix; the locate button calls
                // activate again to get a new one.
                deactivate();
                WangleUserApplication.getInstance().setmAmapLocation(location);
                getChuxingConfig();
            }
        }
    }
    /**
     * Stops and destroys the client, then sets it to null so the next activate builds a fresh one.
     * It is safe to call when no client exists.
     */
    public void deactivate() {
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }
    /**
     * requestEach emits once for each permission, so activate and InitIm run once for every
     * permission granted. Repeats are harmless because activate does nothing while a client exists
     * and InitIm logs in only when not already online. Both denial branches show the same
     * re-authorise toast.
     */
    private void RequestPermission(){
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE)
                .subscribe(permission -> {
                    if (permission.granted) {activate();InitIm();}
                    else if (permission.shouldShowRequestPermissionRationale) {
                        ToastUtils.error(MainActivity.this, "需要授权才能使用，请重新授权。");
                    } else {
                        ToastUtils.error(MainActivity.this, "需要授权才能使用，请重新授权。");
                    }
                });
    }
    /**
     * Stores the city's ride config app-wide. When the config is enabled, tapping the cost area
     * opens the fare-rules page if a url is given. When it is disabled, the server message is
     * shown as HTML in the cost text instead of a price. Network errors are ignored.
     */
    private void getChuxingConfig(){
        NetworkController.getChuxingConfig(
                MainActivity.this,
                biz_type,
                WangleUserApplication.getInstance().getmAmapLocation().getProvince(),
                WangleUserApplication.getInstance().getmAmapLocation().getCity(),
                WangleUserApplication.getInstance().getmAmapLocation().getDistrict(),
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {}
                    @Override
                    public void onResponse(String response, int id) {
                        Type type = new TypeToken<BaseResponse<ChuxingConfig>>() {}.getType();
                        BaseResponse<ChuxingConfig> jsonObject = JsonUtils.fromJson(response, type);
                        if (jsonObject.isResult()) {
                            WangleUserApplication.UserChuxingConfig = jsonObject.getData();
                            if (WangleUserApplication.UserChuxingConfig.isEnable()){
                                routecost_text_box.setOnClickListener(view -> {
                                    if ( WangleUserApplication.UserChuxingConfig != null &&  !WangleUserApplication.UserChuxingConfig.getPriceurl().equals("") ){
                                        Intent intent = new Intent(MainActivity.this, WebviewActivity.class);
                                        intent.putExtra("title","运价说明");
                                        intent.putExtra("url", WangleUserApplication.UserChuxingConfig.getPriceurl());
                                        startActivity(intent);
                                    }
                                });
                            }else {
                                mRouteCostText.setText(Html.fromHtml(WangleUserApplication.UserChuxingConfig.getMessage()));
                            }
                        }
                    }
                });
    }
    /**
     * Keeps a local destination history in the FinalDb database. A destination is skipped if any
     * saved row has the same name, or the same lat and the same lng, and is saved only with a
     * non-empty name and positive coordinates. It must run before cleartodata.
     */
    private void SynSaveLocalData(){
        FinalDb db = FinalDb.create(this, "wanglezhuanche",false);
        int recordcount = 0;
        List<ChuxingAddressInfo> addresslists = db.findAll(ChuxingAddressInfo.class,"id desc");
        for(int i = 0 ;i<addresslists.size();i++){
            // Coordinates are compared as strings made by String.valueOf(Double), for example 30.5
            // becomes "30.5", so matching depends on rows being saved the same way as below.
            if (addresslists.get(i).getName().equals(eaddress) ||
                    (addresslists.get(i).getLat().equals(String.valueOf(elat)) && addresslists.get(i).getLng().equals(String.valueOf(elng)))){
                recordcount++;
            }
        }
        if (recordcount == 0) {
            ChuxingAddressInfo addressInfo = new ChuxingAddressInfo();
            addressInfo.setProvince(eprovince);
            addressInfo.setCity(ecity);
            addressInfo.setDistrict(edistrict);
            addressInfo.setLat(String.valueOf(elat));
            addressInfo.setLng(String.valueOf(elng));
            addressInfo.setAddress(endaddress);
            addressInfo.setName(eaddress);

            if (!eaddress.equals("") && elat > 0 && elng > 0){
                db.save(addressInfo);
            }
        }
    }
    /**
     * Runs on every resume. A successful response means an unfinished order exists, and its
     * message holds the order id as text. The dialog offers to open that order's details. Errors
     * are ignored.
     */
    private void getUnfinishedOrder(){
        NetworkController.getUnfinishedOrder(MainActivity.this, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                BaseResponse  jsonObject = JsonUtils.fromJson(response, BaseResponse.class);
                if (jsonObject.isResult()) {
                    int orderid = Integer.parseInt(jsonObject.getMessage());
                    MessageDialog.show(MainActivity.this, "未完成订单提醒", "有未完成的订单待处理，是否立即处理？", "确定","取消")
                            .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    Intent intent = new Intent(MainActivity.this, ChuxingOrderInfoActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.putExtra("order_id",orderid);
                                    startActivity(intent);
                                    return false;
                                }
                            });
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }
  /**
   * The customer-service and invite actions open web pages; any other item falls through to the
   * default handling.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle action bar item clicks here. The action bar will
    // automatically handle clicks on the Home/Up button, so long
    // as you specify a parent activity in AndroidManifest.xml.
    int id = item.getItemId();
    if (id == R.id.action_kefu){
        Intent intent = new Intent(MainActivity.this, WebviewActivity.class);
        intent.putExtra("title","客服中心");
        intent.putExtra("url","https://api.ride-service.example/user/chuxing/servicecenter");
        startActivity(intent);
        return true;
    }

    if (id == R.id.action_share){
        Intent intent = new Intent(MainActivity.this, WebviewActivity.class);
        intent.putExtra("title","邀请好友");
        intent.putExtra("url","https://api.ride-service.example/user/index/share_user_client");
        startActivity(intent);
        return true;
    }
    return super.onOptionsItemSelected(item);
  }


    /**
     * A logged-in user sees a round avatar, the nickname (or the username when the nickname is
     * empty) and a grade, and tapping the header opens settings. A logged-out user sees the
     * placeholder avatar and a login prompt, and tapping opens login. It runs on every resume and
     * after a profile edit.
     */
    final void refreshuserinfo(){
        if (WangleUserApplication.getInstance().getUserid() > 0){
            GlideApp.with(MainActivity.this).load(WangleUserApplication.getUserInfo().getAvatar())
                    .transform(new CropCircleTransformation())
                    .fitCenter()
                    .circleCrop()
                    .into(avatar);
            if (WangleUserApplication.getUserInfo().getNickname().equals("")){
                username.setText(String.format("%s，欢迎回来！",WangleUserApplication.getUserInfo().getUsername()));
            }else {
                username.setText(String.format("%s，欢迎回来！",WangleUserApplication.getUserInfo().getNickname()));
            }
            user_dengji.setText(String.format("等级：%s",WangleUserApplication.getUserInfo().getGrade()));user_dengji.setVisibility(View.VISIBLE);
            userinfo_box.setOnClickListener(view -> {
                Intent intent = new Intent(MainActivity.this, ShezhiActivity.class);
                startActivity(intent);
            });
        }else{
            username.setText("请登录");user_dengji.setVisibility(View.GONE);
            GlideApp.with(MainActivity.this).load(R.drawable.avatar)
                    .transform(new CropCircleTransformation())
                    .fitCenter()
                    .circleCrop()
                    .into(avatar);
            userinfo_box.setOnClickListener(view -> {
                Intent intent = new Intent(MainActivity.this, MobileLoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        mapView.onSaveInstanceState(outState);
    }
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        refreshuserinfo();getUnfinishedOrder();
    }
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (timer0 != null) {
            timer0.cancel();
            timer0 = null;
        }
        if (timer1 != null) {
            timer1.cancel();
            timer1 = null;
        }
        deactivate();
    }

    /**
     * The dialog cannot be cancelled and asks for a nickname and sex. A nickname shorter than 2
     * characters is rejected, though the button still closes the dialog. Sex is 2 when the second
     * option is checked and 1 otherwise. On success the returned user replaces the cached one, the
     * local row for the current user id is updated, and the header is refreshed.
     */
    private void EditUserInfo(){
        LayoutInflater inflater = LayoutInflater.from(this);
        View mLinearLayout = inflater.inflate(R.layout.view_edit_userinfo, null);
        EditText user_nickname = (EditText) mLinearLayout.findViewById(R.id.user_nickname);
        RadioButton sex_1 = (RadioButton) mLinearLayout.findViewById(R.id.sex_1);
        RadioButton sex_2 = (RadioButton) mLinearLayout.findViewById(R.id.sex_2);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("请完善个人信息");dialog.setCancelable(false);
        dialog.setView(mLinearLayout);
        dialog.setPositiveButton("确定", (dialog1, which) -> {
            HideKeyboard(user_nickname);
            int sex;
            if (user_nickname.getText().toString().length() < 2){
                ToastUtils.error(this, "请填写姓名");
                return;
            }
            if (sex_2.isChecked()){
                sex = 2;
            }else{
                sex = 1;
            }

            showProgressDialog(getString(R.string.submitting));
            NetworkController.EditUserinfo(MainActivity.this,
                    user_nickname.getText().toString(),sex,new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissProgressDialog();
                            ToastUtils.error(MainActivity.this, getString(R.string.network_error));
                        }
                        @Override
                        public void onResponse(String response, int id) {
                            dismissProgressDialog();
                            Type type = new TypeToken<BaseResponse<User>>() {}.getType();
                            BaseResponse<User> jsonObject = JsonUtils.fromJson(response, type);

                            if (jsonObject.isResult()) {
                                User userinfo = jsonObject.getData();
                                WangleUserApplication.setUserInfo(userinfo);
                                FinalDb db = FinalDb.create(MainActivity.this, "wanglezhuanche",false);
                                // The where clause selects the row by the logged-in user id, so
                                // only that user's stored profile changes.
                                db.update(userinfo,"userid = " + WangleUserApplication.getInstance().getUserid());
                                refreshuserinfo();
                            }else {
                                ToastUtils.error(MainActivity.this, getString(R.string.network_error));
                            }
                        }
                    });
        });
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }

    /**
     * A new IM user is created from the user's share code when none exists or it has no token. It
     * then logs in unless the status is already online. Registering this activity as the listener
     * routes incoming messages to onHandleMessage.
     */
    private void InitIm(){
        if (UserManager.getInstance().getMIMCUser() == null || UserManager.getInstance().getMIMCUser().getToken() == null){
            UserManager.getInstance().newMIMCUser(WangleUserApplication.getUserInfo().getSharecode());
        }
        if (UserManager.getInstance().getMIMCUser() != null && UserManager.getInstance().getStatus() != MIMCConstant.OnlineStatus.ONLINE){
            UserManager.getInstance().getMIMCUser().login();
        }
        UserManager.getInstance().setHandleMIMCMsgListener(this);
    }
    @Override
    public void onHandleMessage(ChatMsg chatMsg) {
        runOnUiThread(() -> {
            // 在主线程中处理收到的消息
            if (chatMsg != null){
                NotificationUtils.show_notification(MainActivity.this,chatMsg);
                MsgHelper.SaveP2PHistory(MainActivity.this, chatMsg);
            }
        });
    }
    /**
     * Status changes, server acks, send timeouts and online acks need no handling on this screen
     * and are ignored.
     */
    @Override
    public void onHandleStatusChanged(MIMCConstant.OnlineStatus onlineStatus) {}
    @Override
    public void onHandleServerAck(MIMCServerAck mimcServerAck) {}
    @Override
    public void onHandleSendMessageTimeout(MIMCMessage mimcMessage) {}
    @Override
    public void onHandleOnlineMessageAck(MIMCOnlineMessageAck mimcOnlineMessageAck) {}

}
