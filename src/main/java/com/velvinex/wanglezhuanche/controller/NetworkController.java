/*
 * Sends the app's requests to the ride-hailing HTTP API as form POSTs, such as booking, login
 * codes, messages, location uploads, complaints, ratings and the passenger list. Each public
 * method puts its arguments into a list of name/value pairs, builds the URL from the API host plus
 * three path segments, and passes both to doPost. EditAvatar is the one exception and uses
 * doFilePost for a multipart upload. Both helpers add the session token from the application
 * singleton, log the URL and the parameters with secrets removed, and hand the request to
 * OkHttpUtils. Results come back only through the caller's callback, and every public method
 * returns void.
 */
package com.velvinex.wanglezhuanche.controller;

import android.content.Context;

import com.velvinex.wanglezhuanche.WangleUserApplication;
import com.velvinex.wanglezhuanche.model.AmapLocation;
import com.velvinex.wanglezhuanche.utils.AppUtils;
import com.velvinex.wanglezhuanche.utils.JsonUtils;
import com.velvinex.wanglezhuanche.utils.LogUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The class has no fields and only static methods, so calls share no state except the token that
 * is read from the application singleton each time a request is sent.
 */
public class NetworkController
{

    /**
     * Turns the pairs into form parameters and starts the POST. For example, pairs [mobile=X,
     * code=Y] become the ordered map {mobile=X, code=Y, token=T}. A null list is replaced by an
     * empty one, so a request then carries only the token. The token pair is added to the list
     * passed in, so the caller's list also holds it afterwards.
     */
    private static void doPost(Context context, String url, List<NameValuePair> pairs,
                               Callback callback)
    {
        // A LinkedHashMap keeps the order in which pairs were added, so the form fields are sent
        // in the order each public method lists them. If a name repeats, the later value replaces
        // the earlier one and keeps the first position.
        Map<String, String> map = new LinkedHashMap<>();
        if(pairs == null) {
            pairs = new ArrayList<>();
        }
        // The token is appended after every caller pair, so the application's token always wins
        // over any pair the caller named "token". It is read at send time, which means a token
        // stored after login is used by the very next request.
        pairs.add(new BasicNameValuePair("token", WangleUserApplication.getInstance().getToken()));
        for (NameValuePair nameValuePair : pairs) {
            map.put(nameValuePair.getName(), nameValuePair.getValue());
        }
        LogUtil.d("doPostUrl=>", url);
        // 日志中不输出令牌和密码
        Map<String, String> logMap = new LinkedHashMap<>(map);
        // Only the copy loses these keys, so the map that is actually sent still holds the token
        // and both password fields. The two password keys are the ones Editpassword sends.
        logMap.remove("token");
        logMap.remove("user_pass");
        logMap.remove("confirm_password");
        LogUtil.d("doPostPairs=>", JsonUtils.toJson(logMap));
        // Both helpers tag their requests with the same id, 100, which OkHttpUtils passes on to
        // the callback.
        PostFormBuilder builder = OkHttpUtils.post().id(100);
        // The URL is set only here and the request runs through execute, so the callback receives
        // the response or the error. This method itself returns before any result is known.
        builder.params(map).url(url).build().execute(callback);
    }

    /**
     * Same flow as doPost but as a multipart form, so files can be uploaded alongside the string
     * fields. The files map must not be null, because its key set is read without a check.
     */
    private static void doFilePost(Context context, String url, List<NameValuePair> pairs,
                                   Map<String, File> files, StringCallback callback)
    {
        // The builder is created first so the URL and each file part can be attached to it before
        // the string parameters are known.
        PostFormBuilder builder = OkHttpUtils.post();
        builder.url(url);
        Map<String, String> stringMap = new LinkedHashMap<>();
        if (pairs == null) {
            pairs = new ArrayList<>();
        }
        // As in doPost, the token is appended last and so replaces any caller-supplied "token"
        // pair. EditAvatar passes null pairs, which leaves the token as the only string field.
        pairs.add(new BasicNameValuePair("token", WangleUserApplication.getInstance().getToken()));
        for (NameValuePair nameValuePair : pairs) {
            stringMap.put(nameValuePair.getName(), nameValuePair.getValue());
        }
        Set<String> keySet = files.keySet();
        for (String key : keySet) {
            // Each map key becomes the part's field name, and the file's own name becomes its
            // filename. For example, "file" mapped to the path /x/a.jpg is sent as field "file"
            // with filename "a.jpg". A key mapped to null throws NullPointerException here, before
            // any request is made.
            builder.addFile(key, Objects.requireNonNull(files.get(key)).getName(), files.get(key));
        }
        LogUtil.d("doPostUrl=>", url);
        // 日志中不输出令牌和密码
        Map<String, String> logMap = new LinkedHashMap<>(stringMap);
        logMap.remove("token");
        logMap.remove("user_pass");
        logMap.remove("confirm_password");
        LogUtil.d("doPostPairs=>", JsonUtils.toJson(logMap));
        // The string fields, including the token, are attached after the file parts, and then the
        // request is executed with the caller's callback.
        builder.id(100).params(stringMap).build().execute(callback);
    }

    //下单
    public static void ChuxingAddorder(Context context, int business_id, int passengerCount, String passengerName, String passengerPhone, float xiaofei, int isShare, String sheng, String shi, String qu, String daorucity, double slat, double slng, String saddress, String eheng, String eshi, String equ, String intocity, double elat, double elng, String eaddress, double mileage, int duration, double estimateCharge, int isFeizhun, String feizhuntime, String yongcheSpecial, StringCallback callback)
    {
        // Numbers are turned into text with String.valueOf, so a float or double always carries a
        // decimal point: xiaofei 5 is sent as "5.0" and slat 30 as "30.0". String arguments are
        // passed through unchanged.
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("sprovince", sheng));//sprovince：始发地所在省
        pairs.add(new BasicNameValuePair("scity", shi));//scity：始发地所在市
        pairs.add(new BasicNameValuePair("sdistrict", qu));//sdistrict：始发地所在区县
        pairs.add(new BasicNameValuePair("startaddress", daorucity));//startaddress：导入的城市
        pairs.add(new BasicNameValuePair("slat", String.valueOf(slat)));//slat：始发地纬度
        pairs.add(new BasicNameValuePair("slng", String.valueOf(slng)));//slng：始发地经度
        pairs.add(new BasicNameValuePair("saddress", saddress));//saddress：始发地详细地址
        pairs.add(new BasicNameValuePair("eprovince", eheng));//eprovince：目的地所在省
        pairs.add(new BasicNameValuePair("ecity", eshi));//ecity：目的地所在市
        pairs.add(new BasicNameValuePair("edistrict", equ));//edistrict：目的地所在区县
        pairs.add(new BasicNameValuePair("endaddress", intocity));//endaddress：导入的目的城市
        pairs.add(new BasicNameValuePair("elat", String.valueOf(elat)));//elat：目的地纬度
        pairs.add(new BasicNameValuePair("elng", String.valueOf(elng)));//elng：目的地经度
        pairs.add(new BasicNameValuePair("eaddress", eaddress));//eaddress：目的地详细地址
        pairs.add(new BasicNameValuePair("passenger_count", String.valueOf(passengerCount)));//passenger_count：乘车人数
        pairs.add(new BasicNameValuePair("passenger_name", passengerName));//passenger_name：乘车人姓名
        pairs.add(new BasicNameValuePair("passenger_mobile", passengerPhone));//passenger_mobile：乘车人电话
        // xiaofei is sent as the text form of a float, so a value of 0 arrives as "0.0" rather
        // than "0".
        pairs.add(new BasicNameValuePair("xiaofei", String.valueOf(xiaofei)));
        // business_id is sent under the name biz_type, the same name that getChuxingConfig, the
        // driver and vehicle lists and estimatecost use.
        pairs.add(new BasicNameValuePair("biz_type", String.valueOf(business_id)));
        pairs.add(new BasicNameValuePair("is_share", String.valueOf(isShare)));
        // The route estimate goes out under three names: mileage as expdistance, duration as
        // exptime and estimateCharge as expectprice, following the same String.valueOf rules.
        pairs.add(new BasicNameValuePair("expdistance", String.valueOf(mileage)));
        pairs.add(new BasicNameValuePair("exptime", String.valueOf(duration)));
        pairs.add(new BasicNameValuePair("expectprice", String.valueOf(estimateCharge)));
        // isFeizhun is sent as isreservation and feizhuntime as reservationtime. The time string
        // is passed as given, with no format check.
        pairs.add(new BasicNameValuePair("isreservation", String.valueOf(isFeizhun)));
        pairs.add(new BasicNameValuePair("reservationtime", feizhuntime));
        pairs.add(new BasicNameValuePair("user_beizhu", yongcheSpecial));

        // All URLs in this class use this pattern, with the host fixed and three segments filled
        // in by String.format. Here the segments are Api, Chuxing and AddOrder.
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "Chuxing", "AddOrder");
        doPost(context, url, pairs, callback);
    }
    //更新设备TOKEN
    public static void DoUpdateDeviceToken(Context context, String deviceId, String DeviceToken, String versioncode, String versionname, StringCallback callback)
    {
        // Registers the device for push delivery. The caller supplies the ID, push token and
        // version fields, and the rest are read from AppUtils each time this is called.
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("ali_device_id", deviceId));
        pairs.add(new BasicNameValuePair("device_token", DeviceToken));
        // platform and client are fixed strings, so the server always sees an Android user-app
        // client from this method.
        pairs.add(new BasicNameValuePair("platform", "android"));
        pairs.add(new BasicNameValuePair("appversioncode", versioncode));
        pairs.add(new BasicNameValuePair("appversionname", versionname));
        pairs.add(new BasicNameValuePair("client", "user"));
        pairs.add(new BasicNameValuePair("imei", AppUtils.getIMEI(context)));
        pairs.add(new BasicNameValuePair("imsi", AppUtils.getAndroidId(context)));
        pairs.add(new BasicNameValuePair("mobilemodel", AppUtils.getMobileModel(context)));
        pairs.add(new BasicNameValuePair("mac", AppUtils.getMacAddress(context)));
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "App", "updatedevicetoken");
        doPost(context, url, pairs, callback);
    }

    //登录
    public static void MobileLogin(Context context, String mobile, String code, StringCallback callback)
    {
        // Sends only the phone number and SMS code. The helper still appends whatever token the
        // application holds at that moment, even before a login has stored one.
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("mobile", mobile));
        pairs.add(new BasicNameValuePair("code", code));
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "User", "mobilelogin");
        doPost(context, url, pairs, callback);
    }

    //退出登录
    public static void Logout(Context context, StringCallback callback)
    {
        // Sends no fields of its own, so the request carries only the token.
        List<NameValuePair> pairs = new ArrayList<>();
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "User", "logout");
        doPost(context, url, pairs, callback);
    }

    //发送短信验证码
    public static void getCode(Context context, String mobile, StringCallback callback)
    {
        List<NameValuePair> pairs = new ArrayList<>();
        // String.valueOf on a String turns null into the four-letter text "null" instead of
        // passing null. The same applies wherever String.valueOf wraps a String argument in this
        // class.
        pairs.add(new BasicNameValuePair("mobile", String.valueOf(mobile)));
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "App", "getcode");
        doPost(context, url, pairs, callback);
    }

    //发送登录短信验证码
    public static void getLoginCode(Context context, String mobile, StringCallback callback)
    {
        // Builds the same request as getCode and differs only in the last path segment.
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("mobile", String.valueOf(mobile)));
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "App", "getlogincode");
        doPost(context, url, pairs, callback);
    }
    //更新头像
    public static void EditAvatar(Context context, String path, StringCallback callback)
    {
        // The File is built from the path without checking that it exists. Whether the path is
        // valid only shows up once the upload runs.
        File f = new File(path);
        Map<String, File> fileMap = new LinkedHashMap<>();
        fileMap.put("file", f);
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "User", "editavatar");
        // Passing null for pairs makes doFilePost create the list, so the multipart body holds the
        // "file" part plus the token.
        doFilePost(context, url, null, fileMap, callback);
    }

    //获取用户信息
    public static void GetUserinfo(Context context, StringCallback callback)
    {
        // Has no parameters besides the token, and uses the same endpoint as getUserinfo further
        // down.
        List<NameValuePair> pairs = new ArrayList<>();
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "User", "getuserinfo");
        doPost(context, url, pairs, callback);
    }

    //修改用户昵称和性别
    public static void EditUserinfo(Context context, String nickname, int sex, StringCallback callback)
    {
        List<NameValuePair> pairs = new ArrayList<>();
        // A null nickname is sent as the text "null" because of String.valueOf. sex is sent as an
        // integer string such as "1".
        pairs.add(new BasicNameValuePair("user_nickname", String.valueOf(nickname)));
        pairs.add(new BasicNameValuePair("sex", String.valueOf(sex)));
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "User", "edituserinfo");
        doPost(context, url, pairs, callback);
    }

    //获取消息列表
    public static void getMessageLists(Context context, int page, StringCallback callback)
    {
        List<NameValuePair> pairs = new ArrayList<>();
        // page is sent as a plain integer string. Which page number comes first is up to the
        // server.
        pairs.add(new BasicNameValuePair("page", String.valueOf(page)));
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "App", "mymessagelists");
        doPost(context, url, pairs, callback);
    }

    //读消息
    public static void ReadMessage(Context context, int messageid, StringCallback callback)
    {
        List<NameValuePair> pairs = new ArrayList<>();
        // The message ID is sent under the generic name id, as in DeleteMessage.
        pairs.add(new BasicNameValuePair("id", String.valueOf(messageid)));
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "App", "readmessage");
        doPost(context, url, pairs, callback);
    }

    //全部已读
    public static void ReadAllMessage(Context context, StringCallback callback)
    {
        // Sends only the token and has no per-message parameter.
        List<NameValuePair> pairs = new ArrayList<>();
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "App", "readallmessage");
        doPost(context, url, pairs, callback);
    }

    //删除消息
    public static void DeleteMessage(Context context, int messageid, StringCallback callback)
    {
        List<NameValuePair> pairs = new ArrayList<>();
        // Same field as ReadMessage, so the two requests differ only in their path.
        pairs.add(new BasicNameValuePair("id", String.valueOf(messageid)));
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "App", "deletemessage");
        doPost(context, url, pairs, callback);
    }

    //获取出行配置
    public static void getChuxingConfig(Context context, int business_id, String sh, String shi, String qu, StringCallback callback)
    {
        // The region is sent as three separate strings, and the parameter sh is posted as
        // province.
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("biz_type", String.valueOf(business_id)));
        pairs.add(new BasicNameValuePair("province", sh));
        pairs.add(new BasicNameValuePair("city", shi));
        pairs.add(new BasicNameValuePair("district", qu));
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "Chuxing", "chuxingconfig");
        doPost(context, url, pairs, callback);
    }

    //获取未完成订单
    public static void getUnfinishedOrder(Context context, StringCallback callback)
    {
        List<NameValuePair> pairs = new ArrayList<>();
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "Chuxing", "getUnfinishedOrder");
        doPost(context, url, pairs, callback);
    }
    //获取附近司机
    public static void getChuxingDriverLists(Context context, double lat, double lng, int business_id, String sheng, String shi, String qu, StringCallback callback)
    {
        // Sends the same six fields as getNearVehicleLists, and the two methods differ only in the
        // last path segment. Coordinates are doubles turned into text.
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("lat", String.valueOf(lat)));
        pairs.add(new BasicNameValuePair("lng", String.valueOf(lng)));
        pairs.add(new BasicNameValuePair("biz_type", String.valueOf(business_id)));
        pairs.add(new BasicNameValuePair("province", sheng));
        pairs.add(new BasicNameValuePair("city", shi));
        pairs.add(new BasicNameValuePair("district", qu));
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "Chuxing", "getDriverLists");
        doPost(context, url, pairs, callback);
    }

    //获取附近车辆
    public static void getNearVehicleLists(Context context, double lat, double lng, int business_id, String sheng, String shi, String qu, StringCallback callback)
    {
        // Sends the same fields as getChuxingDriverLists, with only the endpoint changed.
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("lat", String.valueOf(lat)));
        pairs.add(new BasicNameValuePair("lng", String.valueOf(lng)));
        pairs.add(new BasicNameValuePair("biz_type", String.valueOf(business_id)));
        pairs.add(new BasicNameValuePair("province", sheng));
        pairs.add(new BasicNameValuePair("city", shi));
        pairs.add(new BasicNameValuePair("district", qu));
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "Chuxing", "getNearVehicleLists");
        doPost(context, url, pairs, callback);
    }

    //获取订单列表
    public static void getChuxingOrderList(Context context, int page, int orderstatus, StringCallback callback)
    {
        List<NameValuePair> pairs = new ArrayList<>();
        // orderstatus is sent under the shorter name status, alongside the page number.
        pairs.add(new BasicNameValuePair("page", String.valueOf(page)));
        pairs.add(new BasicNameValuePair("status", String.valueOf(orderstatus)));
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "Chuxing", "getUserOrderLists");
        doPost(context, url, pairs, callback);
    }

    //上传位置
    public static void UpdateUserLocation(Context context, AmapLocation amapLocation, StringCallback callback)
    {
        // amapLocation must not be null, because every field is read from it through its getters.
        // Numeric getters are turned into text with String.valueOf, and string getters are passed
        // through unchanged.
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("istrace", String.valueOf(amapLocation.getIstrace())));
        pairs.add(new BasicNameValuePair("province", amapLocation.getProvince()));
        pairs.add(new BasicNameValuePair("city", amapLocation.getCity()));
        pairs.add(new BasicNameValuePair("district", amapLocation.getDistrict()));
        pairs.add(new BasicNameValuePair("street", amapLocation.getStreet()));
        pairs.add(new BasicNameValuePair("streetnumber", amapLocation.getStreetnumber()));
        pairs.add(new BasicNameValuePair("citycode", amapLocation.getCitycode()));
        pairs.add(new BasicNameValuePair("address", amapLocation.getAddress()));
        pairs.add(new BasicNameValuePair("lat", String.valueOf(amapLocation.getLat())));
        pairs.add(new BasicNameValuePair("lng", String.valueOf(amapLocation.getLng())));
        pairs.add(new BasicNameValuePair("accuracy", String.valueOf(amapLocation.getAccuracy())));
        pairs.add(new BasicNameValuePair("altitude", String.valueOf(amapLocation.getAltitude())));
        pairs.add(new BasicNameValuePair("bearing", String.valueOf(amapLocation.getBearing())));
        pairs.add(new BasicNameValuePair("speed", String.valueOf(amapLocation.getSpeed())));
        // The app version gets a fixed prefix. For example, a version name of 1.2.3 is sent as
        // "Android_U_1.2.3".
        pairs.add(new BasicNameValuePair("appversion", "Android_U_" + AppUtils.getAppVersionName(context)));

        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "User", "updateuserlocation");

        doPost(context, url, pairs, callback);
    }

    //预估价格
    public static void estimatecost(Context context, int business_id, float mileage, int duration, String province, String city, String district, double startlat, double startlng, String endprovince, String endcity, String enddistrict, double endlat, double endlng, int passengercount, StringCallback callback)
    {
        // Start and end points are sent with the same s and e prefixed names that ChuxingAddorder
        // uses. A float mileage such as 12.5f is sent as "12.5" under distance.
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("biz_type", String.valueOf(business_id)));
        pairs.add(new BasicNameValuePair("distance", String.valueOf(mileage)));
        pairs.add(new BasicNameValuePair("duration", String.valueOf(duration)));
        pairs.add(new BasicNameValuePair("sprovince", province));
        pairs.add(new BasicNameValuePair("scity", city));
        pairs.add(new BasicNameValuePair("sdistrict", district));
        pairs.add(new BasicNameValuePair("slat", String.valueOf(startlat)));//出发点
        pairs.add(new BasicNameValuePair("slng", String.valueOf(startlng)));//出发点
        pairs.add(new BasicNameValuePair("eprovince", endprovince));//目的地
        pairs.add(new BasicNameValuePair("ecity", endcity));//目的地
        pairs.add(new BasicNameValuePair("edistrict", enddistrict));//目的地
        pairs.add(new BasicNameValuePair("elat", String.valueOf(endlat)));//目的地
        pairs.add(new BasicNameValuePair("elng", String.valueOf(endlng)));//目的地
        // passengercount is sent as passenger_count, the same name ChuxingAddorder uses.
        pairs.add(new BasicNameValuePair("passenger_count", String.valueOf(passengercount)));//乘车人数
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "chuxing", "estimatecost");
        doPost(context, url, pairs, callback);
    }

    //获取城市地址列表
    public static void getChuxingAddressList(Context context, String daorucity, StringCallback callback)
    {
        List<NameValuePair> pairs = new ArrayList<>();
        // The daorucity argument is sent under the plain name city.
        pairs.add(new BasicNameValuePair("city", daorucity));
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "chuxing", "getcityaddress");
        doPost(context, url, pairs, callback);
    }

    //投诉客服
    public static void ChuxingTijiaoTousu(Context context, int order_id, String tousucontent, StringCallback callback)
    {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("order_id", String.valueOf(order_id)));
        // The complaint text is trimmed of leading and trailing whitespace. A null tousucontent
        // throws NullPointerException here, before any request is built.
        pairs.add(new BasicNameValuePair("content", tousucontent.trim()));

        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "chuxing", "ordertousu");
        doPost(context, url, pairs, callback);
    }

    //修改密码
    public static void Editpassword(Context context, String code, String userpass, String confirm_password, StringCallback callback)
    {
        // user_pass and confirm_password are sent in the body but removed from the log line by
        // doPost. The code value is logged.
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("code", code));
        pairs.add(new BasicNameValuePair("user_pass", userpass));
        pairs.add(new BasicNameValuePair("confirm_password", confirm_password));
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "User", "editpassword");
        doPost(context, url, pairs, callback);
    }

    //获取支付信息
    public static void getChuxingOrderPayInfo(Context context, int order_id, int paymentId, StringCallback callback)
    {
        List<NameValuePair> pairs = new ArrayList<>();
        // paymentId is sent as payment_id, next to the order ID.
        pairs.add(new BasicNameValuePair("order_id", String.valueOf(order_id)));
        pairs.add(new BasicNameValuePair("payment_id", String.valueOf(paymentId)));
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "chuxing", "getOrderPayInfo");
        doPost(context, url, pairs, callback);
    }

    //获取订单追加位置信息
    public static void GetChuxingOrderAddLocation(Context context, int orderid, StringCallback callback)
    {
        List<NameValuePair> pairs = new ArrayList<>();
        // Sends only the order ID.
        pairs.add(new BasicNameValuePair("order_id", String.valueOf(orderid)));
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "chuxing", "getAddLocation");
        doPost(context, url, pairs, callback);
    }

    //获取订单接单信息
    public static void GetChuxingOrderJiedanInfo(Context context, int orderid, StringCallback callback)
    {
        List<NameValuePair> pairs = new ArrayList<>();
        // Also sends only the order ID, to the getAddOrderResult endpoint.
        pairs.add(new BasicNameValuePair("order_id", String.valueOf(orderid)));
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "chuxing", "getAddOrderResult");
        doPost(context, url, pairs, callback);
    }

    //取消订单
    public static void ChuxingCancelOrder(Context context, int orderid, String cancelreason, StringCallback callback)
    {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("order_id", String.valueOf(orderid)));
        // cancelreason is passed through as given, so a null reason is not turned into text here.
        pairs.add(new BasicNameValuePair("cancelreason", cancelreason));
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "chuxing", "ChuxingCancelOrder");
        doPost(context, url, pairs, callback);
    }

    //获取订单状态
    public static void getOrderStatus(Context context, int orderid, StringCallback callback)
    {
        List<NameValuePair> pairs = new ArrayList<>();
        // Sends only the order ID.
        pairs.add(new BasicNameValuePair("order_id", String.valueOf(orderid)));
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "Chuxing", "getOrderStatus");
        doPost(context, url, pairs, callback);
    }

    //获取订单车辆位置
    public static void getOrderVehicleLocation(Context context, int orderid, int locatid, StringCallback callback)
    {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("order_id", String.valueOf(orderid)));
        // locatid is sent under the field name last_localtion_id exactly as spelled, so any change
        // to that name changes what the server receives.
        pairs.add(new BasicNameValuePair("last_localtion_id", String.valueOf(locatid)));
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "Chuxing", "getOrderVehicleLocation");
        doPost(context, url, pairs, callback);
    }

    //出行提交评价
    public static void ChuxingTijiaoPingjia(Context context, int order_id, int driver_id, float servicescore, float driverscore, float vehiclescore, String content, StringCallback callback)
    {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("order_id", String.valueOf(order_id)));
        pairs.add(new BasicNameValuePair("driver_id", String.valueOf(driver_id)));
        // The three scores are floats turned into text, so 4.5f is sent as "4.5" and 5f as "5.0".
        pairs.add(new BasicNameValuePair("servicescore", String.valueOf(servicescore)));
        pairs.add(new BasicNameValuePair("driverscore", String.valueOf(driverscore)));
        pairs.add(new BasicNameValuePair("vehiclescore", String.valueOf(vehiclescore)));
        pairs.add(new BasicNameValuePair("content", content));
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "Chuxing", "ChuxingOrderComment");
        doPost(context, url, pairs, callback);
    }

    //获取当前订单信息
    public static void getCurrentOrderInfo(Context context, int order_id, StringCallback callback)
    {
        List<NameValuePair> pairs = new ArrayList<>();
        // Sends only the order ID.
        pairs.add(new BasicNameValuePair("order_id", String.valueOf(order_id)));
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "Chuxing", "getCurrentOrderInfo");
        doPost(context, url, pairs, callback);
    }

    //呼叫司机
    public static void TeltoDriver(Context context, int orderid, int driver_id, StringCallback callback)
    {
        List<NameValuePair> pairs = new ArrayList<>();
        // Sends the order ID and the driver ID as integer strings.
        pairs.add(new BasicNameValuePair("order_id", String.valueOf(orderid)));
        pairs.add(new BasicNameValuePair("driver_id", String.valueOf(driver_id)));
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "Chuxing", "TeltoDriver");
        doPost(context, url, pairs, callback);
    }
    /***********************************************************
     * 获取用户信息
     *
     * @param callback 回调
     */
    public static void getUserinfo(Context context, StringCallback callback)
    {
        // Builds the same request as GetUserinfo, with the same path and only the token as a
        // field.
        List<NameValuePair> params = new ArrayList<>();
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "User", "getuserinfo");
        doPost(context, url, params, callback);
    }
    //紧急呼叫
    public static void Police(Context context, double lat, double lng, String province, String city, String district, String address, StringCallback callback)
    {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("lat", String.valueOf(lat)));
        pairs.add(new BasicNameValuePair("lng", String.valueOf(lng)));
        pairs.add(new BasicNameValuePair("province", province));
        pairs.add(new BasicNameValuePair("city", city));
        pairs.add(new BasicNameValuePair("district", district));
        // address is wrapped in String.valueOf, so a null address is sent as "null". The province,
        // city and district strings are passed unchanged.
        pairs.add(new BasicNameValuePair("address", String.valueOf(address)));
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "security", "police");
        doPost(context, url, pairs, callback);
    }
    //获取软件版本信息
    public static void getVersion(Context context, StringCallback callback)
    {
        // Sends no fields besides the token.
        List<NameValuePair> params = new ArrayList<>();
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "App", "getversion");
        doPost(context, url, params, callback);
    }
    //获取用户聊天信息
    public static void getUserChatInfo(Context context, String im_username, StringCallback callback)
    {
        List<NameValuePair> pairs = new ArrayList<>();
        // The chat user name is sent unchanged as im_username.
        pairs.add(new BasicNameValuePair("im_username", im_username));
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "Im", "getUserChatInfo");
        doPost(context, url, pairs, callback);
    }
    //更新聊天登录状态
    public static void updateChatLogin(Context context, String im_username, StringCallback callback)
    {
        List<NameValuePair> pairs = new ArrayList<>();
        // Same body as getUserChatInfo, with a different last path segment.
        pairs.add(new BasicNameValuePair("im_username", im_username));
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "Im", "updateChatLogin");
        doPost(context, url, pairs, callback);
    }
    //消息设置已读
    public static void read_message(Context context, String ToUserAccount, StringCallback callback)
    {
        List<NameValuePair> pairs = new ArrayList<>();
        // The field name ToUserAccount keeps its mixed case exactly as written.
        pairs.add(new BasicNameValuePair("ToUserAccount", ToUserAccount));
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "Im", "read_message");
        doPost(context, url, pairs, callback);
    }
    //乘客列表
    public static void user_passenger(Context context, StringCallback callback)
    {
        // Sends only the token to list the saved passengers.
        List<NameValuePair> pairs = new ArrayList<>();
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "user", "user_passenger");
        doPost(context, url, pairs, callback);
    }
    //添加或编辑乘客
    public static void save_user_passenger(Context context, String passenger_name, String cellphone, StringCallback callback)
    {
        List<NameValuePair> pairs = new ArrayList<>();
        // Only name and mobile are sent, and no ID is included in the request.
        pairs.add(new BasicNameValuePair("passenger_name", passenger_name));
        pairs.add(new BasicNameValuePair("passenger_mobile", cellphone));
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "user", "save_user_passenger");
        doPost(context, url, pairs, callback);
    }
    //删除乘客
    public static void delete_user_passenger(Context context, int id, StringCallback callback)
    {
        List<NameValuePair> pairs = new ArrayList<>();
        // The passenger's ID is sent under the generic name id.
        pairs.add(new BasicNameValuePair("id", String.valueOf(id)));
        String url = String.format("https://api.carhailing.example/%s/%s/%s", "Api", "user", "delete_user_passenger");
        doPost(context, url, pairs, callback);
    }
}
