/*
 * Shows one order, read from the "order_id" extra, with its driver card, a live vehicle track on
 * an AMap map and menu actions to cancel, complain or open help. onCreate binds the views and
 * calls init(), which sets up the map, loads the order once and starts a 5 s status timer. After
 * the order loads, a handler chain polls the vehicle track. Each track answer starts a
 * driving-route search, and the route callback redraws the whole map. The status poll keeps the
 * title and fare current and closes this screen once the status leaves the 1–4 range, opening the
 * pay, rating or web details screen instead.
 */
package com.velvinex.wanglezhuanche.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.velvinex.wanglezhuanche.R;
import com.velvinex.wanglezhuanche.WangleUserApplication;
import com.velvinex.wanglezhuanche.controller.NetworkController;
import com.velvinex.wanglezhuanche.model.BaseResponse;
import com.velvinex.wanglezhuanche.model.BasicLocation;
import com.velvinex.wanglezhuanche.model.ChuxingOrder;
import com.velvinex.wanglezhuanche.model.ChuxingOrderStatus;
import com.velvinex.wanglezhuanche.model.OrderVehicleLocation;
import com.velvinex.wanglezhuanche.ui.view.DriveRouteColorfulOverLay;
import com.velvinex.wanglezhuanche.utils.JsonUtils;
import com.velvinex.wanglezhuanche.utils.MapUtils;
import com.velvinex.wanglezhuanche.utils.PositionEntity;
import com.velvinex.wanglezhuanche.utils.RouteTask;
import com.velvinex.wanglezhuanche.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.Call;

public class ChuxingOrderInfoActivity extends BaseNewActivity implements RouteSearch.OnRouteSearchListener {

    /**
     * The map view must receive the activity's lifecycle calls (onCreate, onResume, onPause,
     * onSaveInstanceState, onDestroy), which every override below forwards.
     */
    private MapView mapView;
    AMap aMap;
    /**
     * Order id from the launching intent, 0 when the extra is absent; it is sent with every
     * request and put into the web page addresses.
     */
    int order_id;


    TextView xingming,desc,chepaihao,chexing;
    ImageView chexingimage;
    ImageView avatar;
    RatingBar pingji;
    ImageView telbtn;
    private ImageView dingweianniu;

    /**
     * Reason picked in the cancel dialog; the empty string means none was picked, and
     * CancelOrder() refuses to send in that case.
     */
    private String cancelreason;

    /**
     * Set only by a successful GetOrderinfo(); the click listeners, Planningpath() and the route
     * markers read it after that point.
     */
    ChuxingOrder mChuxingOrder;

    /**
     * 地图变量区
     */
    private float zoom;
    private RouteSearch mRouteSearch;
    /**
     * Both marker fields are set back to null in onDriveRouteSearched() after aMap.clear(), so the
     * setters build new markers instead of moving ones already removed from the map.
     */
    private Marker carMarker;
    private Marker myMarker;

    private float m_distance;
    private int m_duration;
    /**
     * Id from the last track answer, 0 before the first; each track request sends it back.
     */
    private int last_localtion_id;


    private TextView zongfeiyong;
    RelativeLayout cheliang_box,driver_info_btn;
    private LinearLayout feiyong_box;
    /**
     * Runs the vehicle-track chain: each poll posts the next one from its own callback, and
     * onDestroy removes the pending post.
     */
    Handler VehicleLocationHandler;
    Runnable VehicleLocationRunnable;

    private TextView licheng;

    private OrderVehicleLocation mOrderVehicleLocation;
    /**
     * Counts route fits; only the first successful route moves the camera to fit it, so later
     * refreshes leave the user's pan and zoom alone.
     */
    private int zoomToSpanTimes;

    private SmoothMoveMarker smoothMarker;
    /**
     * Track points of the latest answer in server order, rebuilt on every successful poll and used
     * as the smooth-move path.
     */
    private List<LatLng> VehicleLocationLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the order is tracked.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initTopBar("详情");
        cancelreason="";
        zoom = 10;
        m_distance=0;
        m_duration=0;
        last_localtion_id=0;
        zoomToSpanTimes=0;

        order_id=getIntent().getIntExtra("order_id",0);
        // The layout must be set before any findViewById below, and the map must get onCreate with
        // the saved state before init() calls getMap().
        setContentView(R.layout.activity_chuxing_orderinfo);

        mapView = (MapView)findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);

        xingming=(TextView)findViewById(R.id.xingming);
        desc =(TextView)findViewById(R.id.desc);
        chepaihao=(TextView)findViewById(R.id.chepaihao);
        cheliang_box=(RelativeLayout)findViewById(R.id.cheliang_box);
        chexing=(TextView)findViewById(R.id.chexing);
        chexingimage=(ImageView)findViewById(R.id.chexingimage);

        avatar=(ImageView)findViewById(R.id.avatar);
        pingji =(RatingBar)findViewById(R.id.pingji);
        telbtn=(ImageView)findViewById(R.id.telbtn);
        dingweianniu=(ImageView)findViewById(R.id.dingweianniu);
        feiyong_box=(LinearLayout)findViewById(R.id.feiyong_box);
        driver_info_btn=(RelativeLayout)findViewById(R.id.driver_info_btn);

        zongfeiyong=(TextView)findViewById(R.id.zongfeiyong);
        licheng=(TextView)findViewById(R.id.licheng);

        // Opens the fee details web page for this order in WebviewActivity.
        feiyong_box.setOnClickListener(v -> {
            Intent gotoIntent = new Intent(ChuxingOrderInfoActivity.this, WebviewActivity.class);
            gotoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            gotoIntent.putExtra("title", "费用详情");
            gotoIntent.putExtra("url", String.format("https://service.example/user/chuxing/orderfee/order_id/%d",order_id));
            startActivity(gotoIntent);
        });

        // Runs last, because setUpMap() uses dingweianniu and the timers' first ticks update views
        // bound above.
        init();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chuxingorderinfo, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Cancel: offers the configured reasons, or three built-in ones when the config or its
        // list is missing or empty, as a single-choice list with nothing preselected.
        if (id == R.id.quxiao) {
            List<String> listData = new ArrayList<>();
            if(WangleUserApplication.UserChuxingConfig!=null && WangleUserApplication.UserChuxingConfig.getOrdercancelreason()!=null ){
                listData = WangleUserApplication.UserChuxingConfig.getOrdercancelreason();
            }
            if(listData.size()==0){
                listData.add("司机距离太远");
                listData.add("司机电话不通");
                listData.add("与司机协商一致取消");
            }
            final String[] items = listData.toArray(new String[]{});

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("选择取消原因");
            builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only stores the choice; nothing is sent until the positive button is
                    // pressed.
                    cancelreason = items[which];
                }
            });
            builder.setNegativeButton("暂不取消", null);
            builder.setPositiveButton("立即取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog closes on this button either way, so with no reason chosen the
                    // user gets a warning and has to reopen the menu.
                    CancelOrder();
                }
            });
            builder.show();
            return true;
        }else if(id == R.id.tousu) {
            Intent gotoIntent = new Intent(this, ChuxingOrderTousuActivity.class);
            gotoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            gotoIntent.putExtra("order_id",order_id);
            startActivity(gotoIntent);
            return true;
        }else if(id == R.id.kefuanniu) {
            Intent gotoIntent = new Intent(this, WebviewActivity.class);
            gotoIntent.putExtra("title", "客服中心");
            gotoIntent.putExtra("url", "https://service.example/user/chuxing/servicecenter");
            startActivity(gotoIntent);
            return true;
        }else if (id == android.R.id.home) {
            finish();
            return false;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Sends the cancellation with the chosen reason. On success the screen closes; on a failed
     * answer the server's message is shown; on a network error only the wait dialog is dismissed.
     */
    private void CancelOrder() {
        if(cancelreason.equals("")){
            TipDialog.show(this, "亲，为能够提供更好的服务，请您选择一个取消原因。", TipDialog.TYPE.WARNING);
            return;
        }
        WaitDialog.show(this,getString(R.string.submitting));
        NetworkController.ChuxingCancelOrder(this,order_id,cancelreason, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                WaitDialog.dismiss();
            }
            @Override
            public void onResponse(String response, int id) {
                WaitDialog.dismiss();
                final BaseResponse baseResponse = JsonUtils.fromJson(response,BaseResponse.class);
                if(baseResponse.isResult()) {
                    finish();
                }else{
                    ToastUtils.error(ChuxingOrderInfoActivity.this,baseResponse.getMessage());
                }
            }
        });
    }

    /**
     * Both guards make this a one-time setup: the map is fetched and configured once, and each
     * timer is created only if absent. timer0 first fires after 1 s and then every 5 s.
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        // The Timer thread cannot touch views, so task0 only sends a message to handler0, which
        // was created on the main thread and calls dogetOrderStatus() there.
        if(timer0==null) {
            timer0 = new Timer();
            timer0.schedule(task0, 1000, 5000); //延时1000ms后执行，每5000ms执行一次
        }
        if(timer1==null) {
            timer1 = new Timer();
            timer1.schedule(task1, 60000, 60000); //延时60000ms后执行，每60000ms执行一次
        }

    }

    /**
     * Turns off the built-in location dot, zoom buttons and tilt and rotate gestures, tracks zoom,
     * registers this activity for route results, wires the locate button and then loads the order.
     */
    private void setUpMap(){
        aMap.setMyLocationEnabled(false);//不显示系统小蓝点
        aMap.getUiSettings().setZoomControlsEnabled(false);//不显示缩放条
        aMap.getUiSettings().setTiltGesturesEnabled(false);//禁用倾斜手势
        aMap.getUiSettings().setRotateGesturesEnabled(false);//禁用旋转手势
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                zoom = cameraPosition.zoom;
            }
        });

        mRouteSearch = new RouteSearch(this);
        // Only onDriveRouteSearched() does work; the bus, walk and ride callbacks are left empty.
        mRouteSearch.setRouteSearchListener(this);


        // Recentres on the location the application object last stored, at the current zoom, and
        // creates or moves the user's marker there.
        dingweianniu.setOnClickListener(v -> {
            MapUtils.moveToPosition(aMap,WangleUserApplication.getInstance().getmAmapLocation().getLat(),WangleUserApplication.getInstance().getmAmapLocation().getLng(),zoom);

            setMyLocationMarker();
        });

        GetOrderinfo();
    }
    /**
     * Loads the order once. On success it fills the driver card, binds the call, driver and
     * vehicle buttons, centres the map on the pickup point at zoom 16 and starts vehicle polling.
     * A failed answer does nothing further, so polling never starts.
     */
    private void GetOrderinfo(){
        WaitDialog.show(this,getString(R.string.loading));
        NetworkController.getCurrentOrderInfo(this, order_id, new StringCallback() {
             @Override
             public void onError(Call call, Exception e, int id) {
                 WaitDialog.dismiss();
                 ToastUtils.error(ChuxingOrderInfoActivity.this, getString(R.string.network_error));
             }

             @Override
             public void onResponse(String s, int i) {
                 WaitDialog.dismiss();
                 final BaseResponse<ChuxingOrder> baseResponse = JsonUtils.fromJson(s,new TypeToken<BaseResponse<ChuxingOrder>>(){}.getType());
                 if(baseResponse.isResult()){
                     mChuxingOrder=baseResponse.getData();
                     xingming.setText(String.format("%s",mChuxingOrder.getDriver().getNickname()));
                     chepaihao.setText(mChuxingOrder.getDriver().getCarnumber());
                     chexing.setText(mChuxingOrder.getDriver().getChexing());
                     // An empty image address hides the car image rather than loading it.
                     if(!mChuxingOrder.getDriver().getChexingimage().equals("")){
                         GlideApp.with(ChuxingOrderInfoActivity.this)
                                 .load(mChuxingOrder.getDriver().getChexingimage())
                                 .into(chexingimage);
                         chexingimage.setVisibility(View.VISIBLE);
                     } else{
                         chexingimage.setVisibility(View.GONE);
                     }
                     // Shows the driver's completed order count, for example 128 gives "已完成128单".
                     desc.setText(String.format("已完成%d单",mChuxingOrder.getDriver().getOrdercount()));
                     GlideApp.with(ChuxingOrderInfoActivity.this)
                             .load(mChuxingOrder.getDriver().getAvatar())
                             .transition(DrawableTransitionOptions.withCrossFade())
                             .circleCrop()
                             .error(R.drawable.avatar)
                             .into(avatar);

                     pingji.setRating(mChuxingOrder.getDriver().getStar());
                     // A call needs the CALL_PHONE permission first. After it is granted the
                     // server is asked to set up the call for this order and driver, and its
                     // answer message is used as the number in both the confirm dialog and the
                     // tel: URI.
                     telbtn.setOnClickListener(v -> {
                         RxPermissions rxPermission = new RxPermissions(ChuxingOrderInfoActivity.this);
                         rxPermission.request(Manifest.permission.CALL_PHONE)
                                 .subscribe(new Observer<Boolean>() {
                                     @Override
                                     public void onSubscribe(Disposable d) { }
                                     @Override
                                     public void onNext(Boolean permission) {
                                         if (permission) {
                                             showProgressDialog("正在建立线路 ...");
                                             NetworkController.TeltoDriver(ChuxingOrderInfoActivity.this,order_id, mChuxingOrder.getDriver().getUser_id(), new StringCallback() {
                                                 @Override
                                                 public void onError(Call call, Exception e, int id) {
                                                     dismissProgressDialog();
                                                 }

                                                 @Override
                                                 public void onResponse(String s, int i) {
                                                     dismissProgressDialog();
                                                     final BaseResponse baseResponse = JsonUtils.fromJson(s,BaseResponse.class);
                                                     if(baseResponse.isResult()){
                                                         final AlertDialog.Builder builder = new AlertDialog.Builder(ChuxingOrderInfoActivity.this);
                                                         builder.setTitle("提示信息");
                                                         builder.setMessage(String.format("确定拨打司机电话：%s", baseResponse.getMessage()));
                                                         builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
                                                         builder.setPositiveButton("呼叫", (dialog, which) -> {
                                                             // ACTION_CALL dials right away, so the confirm
                                                             // dialog is the only step before the call starts.
                                                             final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(String.format("tel:%s", baseResponse.getMessage())));
                                                             startActivity(intent);
                                                         });
                                                         builder.show();
                                                     }else{
                                                         ToastUtils.error(ChuxingOrderInfoActivity.this,baseResponse.getMessage());
                                                     }
                                                 }
                                             });

                                         }else{
                                             ToastUtils.error(ChuxingOrderInfoActivity.this,"缺少拨打电话权限");
                                         }
                                     }
                                     @Override
                                     public void onError(Throwable e) { }
                                     @Override
                                     public void onComplete() { }
                                 });

                     });

                     // Starts on the pickup point; the first successful route later fits the
                     // camera to the whole route.
                     MapUtils.moveToPosition(aMap,mChuxingOrder.getSlat(),mChuxingOrder.getSlng(),16f);

                     // The avatar and the driver info box open the same driver page, keyed by the
                     // driver's user id.
                     avatar.setOnClickListener(v -> {
                         Intent gotoIntent = new Intent(ChuxingOrderInfoActivity.this, WebviewActivity.class);
                         gotoIntent.putExtra("title", "司机信息");
                         gotoIntent.putExtra("url", String.format("https://service.example/user/chuxing/driverinfo/driver_id/%d",mChuxingOrder.getDuser_id()));
                         startActivity(gotoIntent);
                     });

                     driver_info_btn.setOnClickListener(v -> {
                         Intent gotoIntent = new Intent(ChuxingOrderInfoActivity.this, WebviewActivity.class);
                         gotoIntent.putExtra("title", "司机信息");
                         gotoIntent.putExtra("url", String.format("https://service.example/user/chuxing/driverinfo/driver_id/%d",mChuxingOrder.getDuser_id()));
                         startActivity(gotoIntent);
                     });

                     // The vehicle page is keyed by the plate number as text.
                     cheliang_box.setOnClickListener(v -> {
                         Intent gotoIntent = new Intent(ChuxingOrderInfoActivity.this, WebviewActivity.class);
                         gotoIntent.putExtra("title", "车辆信息");
                         gotoIntent.putExtra("url", String.format("https://service.example/user/chuxing/vehicleinfo/vehiclenumber/%s",mChuxingOrder.getDriver().getCarnumber()));
                         startActivity(gotoIntent);
                     });

                     VehicleLocationRunnable = new Runnable() {
                         public void run() {  //获取车辆位置
                             // An answer that arrives after onDestroy posts this once more; it
                             // then asks for nothing, so polling ends with the screen.
                             if(!isDestroyed()) {
                                 getOrderVehicleLocation();
                             }
                         }
                     };
                     // The handler is created on the main thread, so the polls and their map
                     // updates run there.
                     if(VehicleLocationHandler==null){
                         VehicleLocationHandler=new Handler();
                     }
                    // A delay of 0 starts the first track poll as soon as this response callback
                    // returns.
                    VehicleLocationHandler.postDelayed(VehicleLocationRunnable, 0);

                 }
             }
         });
    }


    /**
     * Starts an async driving-route search from the order's start point to its end point. When a
     * track answer is present, the vehicle's current point is added as a waypoint, so the route
     * drawn runs start, vehicle, end. The result arrives in onDriveRouteSearched().
     */
    private void Planningpath(){
        if(mChuxingOrder!=null){
            final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(mChuxingOrder.getSlat(), mChuxingOrder.getSlng()),new LatLonPoint(mChuxingOrder.getElat(), mChuxingOrder.getElng()));

            if(mOrderVehicleLocation!=null){
                List<LatLonPoint> RoutePlan = new ArrayList<>();
                RoutePlan.add(new LatLonPoint(mOrderVehicleLocation.getLat(), mOrderVehicleLocation.getLng()));

                final RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0,RoutePlan, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
                mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询

            }else{
                final RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
                mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
            }
        }

    }


    /**
     * Rebuilds the map from scratch for each route result: it clears every overlay, draws the
     * first path with traffic colours and no node icons, fits the camera only the first time, then
     * adds the user marker and the moving car again.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // clear() also removes the markers, so the three fields must be nulled or the setters
        // would move markers no longer on the map.
        aMap.clear();// 清理地图上的所有覆盖物
        carMarker = null;
        myMarker = null;
        smoothMarker=null;

        // Any code but AMap's success code is shown to the user as is.
        if(errorCode == AMapException.CODE_AMAP_SUCCESS){
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    // Only the first of the returned paths is drawn.
                    final DrivePath drivePath = result.getPaths().get(0);
                    final DriveRouteColorfulOverLay drivingRouteOverlay = new DriveRouteColorfulOverLay(aMap, drivePath,result.getStartPos(), result.getTargetPos(), null);

                    drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                    drivingRouteOverlay.setIsColorfulline(true);//是否用颜色展示交通拥堵情况
                    // Removing before adding keeps the overlay from being drawn twice.
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    if(zoomToSpanTimes==0) {
                        drivingRouteOverlay.zoomToSpan();
                        zoomToSpanTimes++;
                    }
                    // Markers are added after the route so they sit on top of the route lines.
                    setMyLocationMarker();
                    setDriverCarMarker();
                } else {
                    showToast("没有规划结果");
                }
            }else{
                showToast("没有规划结果");
            }
        }else{
            showToast(errorCode);
        }
    }


    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    private Timer timer0;
    /**
     * Turns each message of type 1 from task0 into a status request on the main thread.
     */
    Handler handler0 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1) {
                dogetOrderStatus();
            }
            super.handleMessage(msg);
        }
    };
    TimerTask task0 = new TimerTask() {
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler0.sendMessage(message);
        }

    };
    private ChuxingOrderStatus mChuxingOrderStatus;

    /**
     * Status poll run every 5 s by timer0. Errors and failed answers are ignored because the next
     * tick retries. The title always shows the server's status text, and the numeric status picks
     * the branch below.
     */
    private void dogetOrderStatus(){
        NetworkController.getOrderStatus(this, order_id,new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String s, int i) {
                final BaseResponse<ChuxingOrderStatus> baseResponse = JsonUtils.fromJson(s,new TypeToken<BaseResponse<ChuxingOrderStatus>>(){}.getType());
                if(baseResponse.isResult()){
                    mChuxingOrderStatus=baseResponse.getData();
                    initTopBar(mChuxingOrderStatus.getStatus_format());
                    // Status 1 or 2: fare text reset to ¥0.00, distance text cleared and fee box
                    // hidden.
                    if(mChuxingOrderStatus.getStatus()>0 && mChuxingOrderStatus.getStatus()<3 ){
                        zongfeiyong.setText("¥0.00");
                        licheng.setText("");
                        feiyong_box.setVisibility(View.GONE);
                    }else if(mChuxingOrderStatus.getStatus()>=3 && mChuxingOrderStatus.getStatus()<=4){
                        zongfeiyong.setText(String.format("¥%.2f",mChuxingOrderStatus.getTotalamount()));
                        feiyong_box.setVisibility(View.VISIBLE);
                    }else if(mChuxingOrderStatus.getStatus()==5){
                        Intent gotoIntent = new Intent( ChuxingOrderInfoActivity.this,ChuxingOrderPayActivity.class);
                        gotoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        gotoIntent.putExtra("order_id",order_id);
                        startActivity(gotoIntent);
                        finish();
                    }else if(mChuxingOrderStatus.getStatus()==6){
                        Intent gotoIntent = new Intent( ChuxingOrderInfoActivity.this,ChuxingOrderPingjiaActivity.class);
                        gotoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        gotoIntent.putExtra("order_id",order_id);
                        startActivity(gotoIntent);
                        finish();
                    }else if(mChuxingOrderStatus.getStatus()>=7 && mChuxingOrderStatus.getStatus()<10) {
                        Intent gotoIntent = new Intent(ChuxingOrderInfoActivity.this, WebviewActivity.class);
                        gotoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        gotoIntent.putExtra("title", "订单详情");
                        gotoIntent.putExtra("url", String.format("https://service.example/user/chuxing/orderinfo/order_id/%d", order_id));
                        startActivity(gotoIntent);
                        finish();
                    }else{
                        showToast("未知状态订单");
                        finish();
                    }
                }
            }
        });
    }




    /**
     * Creates the user's marker on the first call and moves it on later ones, at the location the
     * application object last stored; its info window stays hidden.
     */
    private void setMyLocationMarker(){
        if(myMarker==null){
            final MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(new LatLng(WangleUserApplication.getInstance().getmAmapLocation().getLat(),WangleUserApplication.getInstance().getmAmapLocation().getLng()));
            markerOption.title("我的位置");
            markerOption.snippet(WangleUserApplication.getInstance().getmAmapLocation().getAddress());
            markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.global_carpool_confirm_pickup_icon));
            myMarker = aMap.addMarker(markerOption);
        }else{
            myMarker.setPosition(new LatLng(WangleUserApplication.getInstance().getmAmapLocation().getLat(),WangleUserApplication.getInstance().getmAmapLocation().getLng()));
        }
        myMarker.hideInfoWindow();

    }

    private void setDriverCar(ChuxingOrderStatus orderStatus) {
        if(carMarker==null){
            final MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(new LatLng(orderStatus.getDriverlat(),orderStatus.getDriverlng()));
            markerOption.title("司机信息");
            markerOption.snippet(String.valueOf(orderStatus.getTotalamount()));
            markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.cheliangicon));
            carMarker = aMap.addMarker(markerOption);
        }
        carMarker.setPosition(new LatLng(orderStatus.getDriverlat(),orderStatus.getDriverlng()));

        final PositionEntity startEntity=new PositionEntity();
        startEntity.latitude=orderStatus.getDriverlat();
        startEntity.longitude=orderStatus.getDriverlng();
        final PositionEntity endEntity=new PositionEntity();
        endEntity.latitude=mChuxingOrder.getElat();
        endEntity.longitude=mChuxingOrder.getElng();
        RouteTask.getInstance(getApplicationContext()).search(startEntity,endEntity);

        RouteTask.getInstance(getApplicationContext()).addRouteCalculateListener((routeLine, distance, duration) -> {
            this.m_distance=distance;
            this.m_duration=duration;
            licheng.setText(Html.fromHtml(String.format("距离终点<font color=#ec6b2c>%.2f</font>公里，",this.m_distance)+String.format("预计行驶<font color=#ec6b2c>%d</font>分钟",this.m_duration)));
        });

        carMarker.setObject(orderStatus);
        carMarker.hideInfoWindow();
        carMarker.setToTop();
    }





    /**
     * Polls the vehicle track. Each answer or error schedules the next poll itself, so only one
     * poll is pending at a time.
     */
    final void getOrderVehicleLocation(){
        NetworkController.getOrderVehicleLocation(this, order_id,last_localtion_id, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed request retries after the same fixed 20 s as a failed answer.
                VehicleLocationHandler.postDelayed(VehicleLocationRunnable, 20*1000L);
            }
            @Override
            public void onResponse(String response, int id) {
                Log.d("getOrderVehicleLocation",response);
                final BaseResponse<OrderVehicleLocation> baseResponse = JsonUtils.fromJson(response,new TypeToken<BaseResponse<OrderVehicleLocation>>(){}.getType());
                if(baseResponse!=null && baseResponse.isResult()) {
                    mOrderVehicleLocation = baseResponse.getData();
                    last_localtion_id=mOrderVehicleLocation.getLast_localtion_id();
                    VehicleLocationLists = new ArrayList<>();
                    for(BasicLocation location : mOrderVehicleLocation.getPoints()){
                        VehicleLocationLists.add(new LatLng(location.getLat(),location.getLng()));
                    }
                    Log.d("getOrderVehicleLocation", String.format("%d秒后执行",mOrderVehicleLocation.getDuration()));
                    // The server's duration is in seconds. For example, 10 gives the next poll
                    // after 10000 ms, the same span the marker animation is given in
                    // setDriverCarMarker().
                    VehicleLocationHandler.postDelayed(VehicleLocationRunnable, mOrderVehicleLocation.getDuration()*1000);
                    Planningpath();
                }else{
                    VehicleLocationHandler.postDelayed(VehicleLocationRunnable, 20*1000L);
                }
            }
        });
    }


    /**
     * Creates the moving car once per map rebuild, then places it from the latest track answer.
     */
    private void setDriverCarMarker(){
        if(smoothMarker==null){
            smoothMarker = new SmoothMoveMarker(aMap);
            smoothMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.drawable.bts_icon_map_driver));
        }

        if(mOrderVehicleLocation!=null){
            // With exactly one track point the car jumps to the answer's own latitude and
            // longitude; with more it animates along all points over the answer's duration.
            if(VehicleLocationLists.size()==1){
                smoothMarker.setPosition(new LatLng(mOrderVehicleLocation.getLat(), mOrderVehicleLocation.getLng()));
            }else{
                smoothMarker.setPoints(VehicleLocationLists);
                smoothMarker.setTotalDuration(mOrderVehicleLocation.getDuration());
                smoothMarker.startSmoothMove();
                // The listener only logs the distance.
                smoothMarker.setMoveListener(new SmoothMoveMarker.MoveListener() {
                    @Override
                    public void move(double distance) {
                        Log.d("move", String.valueOf(distance));
                    }
                });
            }

        }
    }




    private Timer timer1;
    Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    TimerTask task1 = new TimerTask() {
        public void run() {
            Message message = new Message();
            message.what = 34;
            handler1.sendMessage(message);
        }

    };

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        // Both timers and their tasks are cancelled, and the pending vehicle poll removed, so no
        // more polls are posted to the handlers after the activity is gone.
        super.onDestroy();
        // The pending post is removed before the map is torn down.
        if(VehicleLocationHandler!=null) {
            VehicleLocationHandler.removeCallbacks(VehicleLocationRunnable);
        }
        mapView.onDestroy();
        // cancel() stops future runs, purge() drops cancelled tasks from the queue, and the null
        // matches the null checks in init().
        if(timer0!=null) {
            timer0.cancel();
            timer0.purge();
            timer0 = null;
        }
        if(timer1!=null) {
            timer1.cancel();
            timer1.purge();
            timer1 = null;
        }
        if(task0!=null) {
            task0.cancel();
        }
        if(task1!=null) {
            task1.cancel();
        }



    }



}
