/*
 * Robolectric tests that drive the real activities through SMS login, calling a car with a name,
 * the navigation drawer, the settings screen, the update download and the web page screen. They
 * check toasts, started intents, and what ends up in FinalDb, in preferences and in the backend
 * the tests talk to. The private helpers read a TextView's text, assert the next started
 * activity's class before launching it, assert a web page intent's title and url extras, and press
 * the newest dialog's positive button before draining the main looper.
 */
package com.velvinex.wanglezhuanche;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velvinex.wanglezhuanche.model.ChuxingAddressInfo;
import com.velvinex.wanglezhuanche.model.User;
import com.velvinex.wanglezhuanche.ui.EditAvatarActivity;
import com.velvinex.wanglezhuanche.ui.EditPassWordActivity;
import com.velvinex.wanglezhuanche.ui.MainActivity;
import com.velvinex.wanglezhuanche.ui.MessageActivity;
import com.velvinex.wanglezhuanche.ui.MobileLoginActivity;
import com.velvinex.wanglezhuanche.ui.OrdersActivity;
import com.velvinex.wanglezhuanche.ui.PositionStartActivity;
import com.velvinex.wanglezhuanche.ui.ShezhiActivity;
import com.velvinex.wanglezhuanche.ui.SplashAcitvity;
import com.velvinex.wanglezhuanche.ui.WebviewActivity;
import com.velvinex.wanglezhuanche.utils.PreferencesManager;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> to) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The class is compared first, so a wrong destination fails with a readable assertion
        // instead of inside launch.
        assertEquals(to.getName(), next.getComponent().getClassName());
        return launch(to, next);
    }

    private static void assertPage(Activity from, String title, String url) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(title, next.getStringExtra("title"));
        assertEquals(url, next.getStringExtra("url"));
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted, such as a logout or a download,
        // before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logsInBySmsCodeInItsOrderOfChecksAndTheLoginSurvivesARestart() throws Exception {
        // While logged out, tapping the user box must lead to the login screen.
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.userinfo_box).performClick();
        MobileLoginActivity login = follow(main, MobileLoginActivity.class);
        // Both agreement links open the web page screen with fixed titles and urls, checked
        // through the next started intent.
        login.findViewById(R.id.xieyi).performClick();
        assertPage(login, "服务协议", "https://api.ride-app.example/portal/page/index/id/2");
        login.findViewById(R.id.yinsizhence).performClick();
        assertPage(login, "隐私政策", "https://api.ride-app.example/portal/page/index/id/18");

        TextView getcode = login.findViewById(R.id.getcode);
        // With the mobile field empty, the code button only toasts and starts no countdown.
        getcode.performClick();
        assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.mobile)).setText("13800000020");
        getcode.performClick();
        // Once a code is requested, the button disables itself and shows a countdown ending in
        // seconds.
        waitFor("the countdown", () -> !getcode.isEnabled() && getcode.getText().toString().endsWith(" 秒"));
        // Forcing the private countdown field to 1 avoids waiting out the full countdown. After
        // its next tick the button must be enabled again with its original label.
        Field time = MobileLoginActivity.class.getDeclaredField("time");
        time.setAccessible(true);
        time.set(login, 1);
        waitFor("the end of the countdown", () -> getcode.isEnabled() && getcode.getText().toString().equals("获取验证码"));

        // Submit checks in order: a code is present, then the agreement box is ticked, then the
        // server's verdict. A wrong code only reaches the server once the box is ticked, which the
        // refusal toast confirms.
        login.findViewById(R.id.submit).performClick();
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.code)).setText("wrong");
        login.findViewById(R.id.submit).performClick();
        assertEquals("须阅读并同意《服务协议》及《隐私政策》", ShadowToast.getTextOfLatestToast());
        ((CheckBox) login.findViewById(R.id.CheckBox1)).setChecked(true);
        login.findViewById(R.id.submit).performClick();
        waitFor("the server's refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) login.findViewById(R.id.code)).setText(backend.codes.get("13800000020"));
        login.findViewById(R.id.submit).performClick();
        waitFor("the login", login::isFinishing);
        int userid = WangleUserApplication.getInstance().getUserid();
        // The logged-in userid must be persisted in preferences, not only held in memory.
        assertEquals(userid, PreferencesManager.getInstance(login).getLoginUserid());
        // After login the app separately registers a device token with the backend, so the test
        // waits for it to become non-empty.
        waitFor("the device token", () -> !backend.usersByMobile.get("13800000020").deviceToken.isEmpty());

        // Clearing the in-memory user and rerunning the application's onCreate acts as a restart;
        // the userid must come back from the local database.
        WangleUserApplication.setUserInfo(null);
        WangleUserApplication.getInstance().onCreate();
        assertEquals("restored from FinalDb", userid, WangleUserApplication.getInstance().getUserid());
        MainActivity again = launch(MainActivity.class);
        // A user with no nickname is greeted by mobile number.
        assertEquals("13800000020，欢迎回来！", text(again, R.id.username));
    }

    @Test
    public void callingACarWithoutANameAsksForOneOfTwoCharactersAtLeast() throws Exception {
        loginAs("13800000021");
        // Seeds the backend with a driver just east of the test position and a destination
        // address, so that choosing the address can produce a route and a price.
        post("/stand-in/driver", "nickname", "赵师傅", "carnumber", "京B22222", "chexing", "黑色轿车", "mobile", "13700000002",
                "lat", String.valueOf(LAT), "lng", String.valueOf(LNG + 0.001));
        post("/stand-in/address", "city", "北京市", "name", "天安门", "address", "北京市东城区长安街", "province", "北京市",
                "district", "东城区", "lat", "39.9087", "lng", "116.3975");
        MainActivity main = startMain();
        // The call button is pressed only after the price box shows, that is, after the route and
        // price have arrived.
        choose(main, R.id.toaddress, "天安门");
        waitFor("the price", () -> main.findViewById(R.id.routecost_box).isShown());
        main.findViewById(R.id.jiaoche_btn).performClick();
        // The call button opens a dialog that asks for a name before the car is ordered.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.user_nickname)).setText("张");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-character name is refused with a toast, so the test reopens the dialog for a
        // second attempt.
        waitFor("the refusal", () -> "请填写姓名".equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.jiaoche_btn).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.user_nickname)).setText("张三");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A two-character name is accepted: it appears in the greeting and is written to the local
        // User row of the current userid.
        waitFor("the new name", () -> text(main, R.id.username).equals("张三，欢迎回来！"));
        assertEquals("张三", FinalDb.create(main, "wanglezhuanche", false)
                .findAllByWhere(User.class, "userid = ?", null, String.valueOf(WangleUserApplication.getInstance().getUserid())).get(0).getNickname());
    }

    @Test
    public void drawerItemsLeadToTheirScreensAndLogoutForgetsTheUser() throws Exception {
        loginAs("13800000022");
        MainActivity main = launch(MainActivity.class);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The first three drawer items open native screens, paired with the classes below index by
        // index.
        int[] items = {R.id.nav_1, R.id.nav_2, R.id.nav_6};
        Class<?>[] screens = {OrdersActivity.class, MessageActivity.class, ShezhiActivity.class};
        for (int i = 0; i < items.length; i++) {
            main.onNavigationItemSelected(nav.getMenu().findItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // The remaining drawer items and the two action bar items open the web page screen on
        // paths under one service base.
        String service = "https://api.ride-service.example/";
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_3));
        assertPage(main, "公司信息", service + "user/chuxing/companyinfo");
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_4));
        assertPage(main, "申请发票", service + "user/chuxing/shenqingfapiao");
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_5));
        assertPage(main, "我的投诉", service + "user/chuxing/mytousu");
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_7));
        assertPage(main, "关于", service + "portal/page/index/id/1");
        shadowOf(main).clickMenuItem(R.id.action_kefu);
        assertPage(main, "客服中心", service + "user/chuxing/servicecenter");
        shadowOf(main).clickMenuItem(R.id.action_share);
        assertPage(main, "邀请好友", service + "user/index/share_user_client");

        // Logout asks for confirmation. It then finishes the main screen, restarts at the splash
        // screen and resets the stored userid to 0.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_8));
        confirm();
        waitFor("the logout", main::isFinishing);
        assertEquals(SplashAcitvity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, PreferencesManager.getInstance(main).getLoginUserid());
        // A fresh main screen asks the user to log in, and the messages item now leads to the
        // login screen instead of its own.
        MainActivity fresh = launch(MainActivity.class);
        assertEquals("请登录", text(fresh, R.id.username));
        fresh.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_2));
        assertEquals(MobileLoginActivity.class.getName(), shadowOf(fresh).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsChangePasswordAndAvatarAndClearHistoryAndCache() throws Exception {
        User user = loginAs("13800000023");
        // 2048 bytes divided by 1024 is exactly 2, so the cache size reads "2.00KB" as long as the
        // caches held nothing else beforehand.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        // A saved address row gives the clear-history step something to delete.
        ChuxingAddressInfo home = new ChuxingAddressInfo();
        home.setName("家");
        FinalDb.create(RuntimeEnvironment.getApplication(), "wanglezhuanche", false).save(home);
        ShezhiActivity settings = launch(ShezhiActivity.class);
        assertEquals("2.00KB", text(settings, R.id.huancundaxiao));
        settings.findViewById(R.id.qinglihuancun).performClick();
        // After clearing, under 1024 bytes remain, which formats as "0K".
        assertEquals("0K", text(settings, R.id.huancundaxiao));

        // Clearing address history needs confirmation. Afterwards the start-position picker's list
        // has no entries.
        settings.findViewById(R.id.qingkongdizhilishi).performClick();
        confirm();
        PositionStartActivity picker = launch(PositionStartActivity.class);
        assertEquals(0, ((android.widget.ListView) picker.findViewById(R.id.position_list)).getAdapter().getCount());

        settings.findViewById(R.id.xiugaiziliao).performClick();
        assertPage(settings, "我的资料", "https://api.ride-app.example/user/chuxing/myuserinfo");
        settings.findViewById(R.id.falvtiaokuanyuyinsizhengce).performClick();
        assertPage(settings, "服务协议", "https://api.ride-app.example/portal/page/index/id/2");
        settings.findViewById(R.id.yinsizhence).performClick();
        // The privacy link in settings has a different host and page suffix from the one asserted
        // on the login screen.
        assertPage(settings, "隐私政策", "https://admin.ride-app.example/portal/page/index/id/18.html");

        settings.findViewById(R.id.xiugaimima).performClick();
        EditPassWordActivity password = follow(settings, EditPassWordActivity.class);
        // No mobile is typed here, so the code is requested for the logged-in user's own number.
        password.findViewById(R.id.getcode).performClick();
        waitFor("the code", () -> backend.codes.containsKey(user.getMobile()));
        ((EditText) password.findViewById(R.id.code)).setText(backend.codes.get(user.getMobile()));
        ((EditText) password.findViewById(R.id.user_pass)).setText("abc12345");
        ((EditText) password.findViewById(R.id.confirm_password)).setText("abc1234");
        // A mismatched confirmation is refused with an immediate toast, before any wait on the
        // server.
        password.findViewById(R.id.submit).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) password.findViewById(R.id.confirm_password)).setText("abc12345");
        password.findViewById(R.id.submit).performClick();
        waitFor("the change", password::isFinishing);
        // The backend must hold the new password exactly as entered.
        assertEquals("abc12345", backend.usersByMobile.get(user.getMobile()).password);

        settings.findViewById(R.id.xiugaitouxiang).performClick();
        EditAvatarActivity avatar = follow(settings, EditAvatarActivity.class);
        // Choosing an avatar starts a GET_CONTENT picker for a result. The test answers it with a
        // small local file.
        avatar.findViewById(R.id.choose).performClick();
        Intent pick = shadowOf(avatar).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(avatar).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The upload is done once the user's avatar points into the backend's files path, and the
        // avatar must equal what the backend stored.
        waitFor("the new avatar", () -> WangleUserApplication.getUserInfo().getAvatar().contains("/stand-in/files/"));
        assertEquals(backend.usersByMobile.get(user.getMobile()).avatar, WangleUserApplication.getUserInfo().getAvatar());
    }

    /**
     * True only for a showing alert whose message names version 2.0.0.
     */
    private static boolean offersUpdate(android.app.Dialog dialog) {
        return dialog instanceof AlertDialog && dialog.isShowing() && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).contains("发现新版本：2.0.0");
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedTheSameOneIsNot() throws Exception {
        // Installing a package under the download provider's name lets canDownload's package
        // lookup find it.
        PackageInfo downloadProvider = new PackageInfo();
        downloadProvider.packageName = "com.android.providers.downloads";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloadProvider);
        ShezhiActivity settings = launch(ShezhiActivity.class);
        settings.findViewById(R.id.jiancegengxin).performClick();
        // At the backend's starting version, the check only toasts that the app is already up to
        // date.
        waitFor("the answer", () -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // Publishing 2.0.0 with a download url makes the next check offer an update.
        post("/stand-in/version", "version", "2.0.0", "url", backend.base() + "/stand-in/files/new.apk", "desc", "修复问题");
        try {
            settings.findViewById(R.id.jiancegengxin).performClick();
            waitFor("the settings' update dialog", () -> offersUpdate(ShadowDialog.getLatestDialog()));
            android.app.Dialog fromSettings = ShadowDialog.getLatestDialog();
            // The settings dialog is dismissed and kept so the main screen's own update dialog can
            // be told apart from it.
            fromSettings.dismiss();
            MainActivity main = launch(MainActivity.class);
            waitFor("the main screen's update dialog", () -> ShadowDialog.getLatestDialog() != fromSettings && offersUpdate(ShadowDialog.getLatestDialog()));
            // Confirming the main screen's dialog must queue exactly one DownloadManager request.
            confirm();
            DownloadManager downloads = main.getSystemService(DownloadManager.class);
            assertEquals(1, shadowOf(downloads).getRequestCount());
            // Request ids need not start at 0, so the test scans upward for the first id that has
            // a request.
            long id = 0;
            while (shadowOf(downloads).getRequest(id) == null) {
                id++;
            }
            assertEquals(backend.base() + "/stand-in/files/new.apk", shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());
            // Marking the request successful and broadcasting its id drives DownloadApk's
            // receiver, which must start an installer activity for the package-archive type.
            shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            main.getApplicationContext().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            waitFor("the installer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            assertEquals("application/vnd.android.package-archive", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
        } finally {
            // Restores the backend's version so that tests run afterwards are not offered an
            // update.
            post("/stand-in/version", "version", "1.0.0", "url", "", "desc", "");
        }
    }

    @Test
    public void aWebPageShowsItsTitleAndUrlAndSharesOnlyWhenAllowed() {
        // The title extra must become the action bar title, and the url extra must be the url
        // loaded into the WebView.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("title", "服务协议").putExtra("url", "https://example.org/terms").putExtra("canshare", true);
        WebviewActivity shared = launch(WebviewActivity.class, page);
        assertEquals("服务协议", shared.getSupportActionBar().getTitle());
        assertEquals("https://example.org/terms", shadowOf((android.webkit.WebView) shared.findViewById(R.id.webview)).getLastLoadedUrl());
        RoboMenu menu = new RoboMenu(shared);
        // With canshare true, the menu gets a share item whose selection opens a chooser.
        shared.onCreateOptionsMenu(menu);
        assertTrue(shared.onOptionsItemSelected(menu.getItem(0)));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(shared).getNextStartedActivity().getAction());
        // The same intent with canshare set to false must create no menu items at all.
        WebviewActivity plain = launch(WebviewActivity.class, page.putExtra("canshare", false));
        RoboMenu none = new RoboMenu(plain);
        plain.onCreateOptionsMenu(none);
        assertEquals(0, none.size());
    }
}
