/*
 * Keeps the app-wide session state in static and instance fields. onCreate sets the singleton and
 * restores the logged-in user from the local FinalDb by the user id kept in preferences. The rest
 * of the app then reads or replaces that user, the last location fix and the ride config. The user
 * accessors never hand back null; they fall back to an empty User, id 0 or an empty token.
 * DoUpdateDeviceToken reports this device and app version to the server and only logs the outcome.
 */
package com.velvinex.wanglezhuanche;

import android.app.Application;

import com.velvinex.wanglezhuanche.controller.NetworkController;
import com.velvinex.wanglezhuanche.model.AmapLocation;
import com.velvinex.wanglezhuanche.model.ChuxingConfig;
import com.velvinex.wanglezhuanche.model.User;
import com.velvinex.wanglezhuanche.utils.AppUtils;
import com.velvinex.wanglezhuanche.utils.LogUtil;
import com.velvinex.wanglezhuanche.utils.PreferencesManager;
import com.zhy.http.okhttp.callback.StringCallback;

import net.tsz.afinal.FinalDb;

import java.util.List;

import okhttp3.Call;

/**
 * The app: the logged-in user (restored at start from FinalDb by the user id in preferences), the
 * last location fix and the ride config.
 */
public class WangleUserApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null before the Application has been created.
     */
    private static WangleUserApplication instance;
    private static User userInfo;
    /**
     * Public and null until something assigns it; readers such as the cancel-reason dialog check
     * for null first.
     */
    public static ChuxingConfig UserChuxingConfig;
    public static double curchuxinglat;
    public static double curchuxinglng;
    /**
     * Starts as an empty fix, so readers before the first update see null address parts and 0.0
     * coordinates.
     */
    private AmapLocation mAmapLocation = new AmapLocation();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        userInfo = restoreUser();
    }

    /** The user saved at the last login, if the user id in preferences is still set. */
    private User restoreUser() {
        int userid = PreferencesManager.getInstance(this).getLoginUserid();
        // A user id of 0 skips the database lookup and leaves no user.
        if (userid == 0) {
            return null;
        }
        List<User> saved = FinalDb.create(this, "wanglezhuanche", false)
                .findAllByWhere(User.class, "userid = ?", null, String.valueOf(userid));
        // Several rows may match the id; the last one in the returned list is taken.
        return saved.isEmpty() ? null : saved.get(saved.size() - 1);
    }

    public static WangleUserApplication getInstance() {
        return instance;
    }

    /** The logged-in user, or an empty one (user id 0) when none. */
    public static User getUserInfo() {
        // A new empty User is built on each call and never stored, so two calls return different
        // objects.
        return userInfo == null ? new User() : userInfo;
    }

    public static void setUserInfo(User user) {
        userInfo = user;
    }

    public int getUserid() {
        return userInfo == null ? 0 : userInfo.getUserid();
    }

    public String getToken() {
        return userInfo == null ? "" : userInfo.getToken();
    }

    /** The last location fix, or an empty one before the first. */
    public AmapLocation getmAmapLocation() {
        return mAmapLocation;
    }

    public void setmAmapLocation(AmapLocation location) {
        mAmapLocation = location;
    }

    /** Registers this device and app version for the logged-in user. */
    public void DoUpdateDeviceToken() {
        NetworkController.DoUpdateDeviceToken(this, AppUtils.getAndroidId(this), "",
                String.valueOf(AppUtils.getAppVersionCode(this)), AppUtils.getAppVersionName(this), new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // String.valueOf turns a null exception message into the text "null"
                        // rather than passing null; errors are only logged, never retried.
                        LogUtil.e("DoUpdateDeviceToken", String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.d("DoUpdateDeviceToken", response);
                    }
                });
    }
}
