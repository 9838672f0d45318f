/*
 * End-to-end Robolectric tests of the ride flow: calling a car from MainActivity, the waiting
 * screen, the order screen with its polling of driver track points, and the complaint, payment,
 * rating and order-list screens. Helpers create a named rider, register a driver just north of
 * LAT/LNG, and build an order on the test server that can be taken and moved through status steps.
 * They return the server's own Backend.Order, so assertions read what the app actually sent.
 * Polling is driven by advancing the paused main looper with idleFor, mixed with short real sleeps
 * so that HTTP answers arriving on other threads are posted back before the next idle. lastPoint
 * reads the order screen's private track counter to see which point it has asked for.
 */
package com.velvinex.wanglezhuanche;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.amap.api.maps.MapView;
import com.google.gson.Gson;
import com.velvinex.wanglezhuanche.model.ChuxingAddressInfo;
import com.velvinex.wanglezhuanche.model.User;
import com.velvinex.wanglezhuanche.ui.ChuxingAddorderResultsActivity;
import com.velvinex.wanglezhuanche.ui.ChuxingOrderInfoActivity;
import com.velvinex.wanglezhuanche.ui.ChuxingOrderPayActivity;
import com.velvinex.wanglezhuanche.ui.ChuxingOrderPingjiaActivity;
import com.velvinex.wanglezhuanche.ui.ChuxingOrderTousuActivity;
import com.velvinex.wanglezhuanche.ui.MainActivity;
import com.velvinex.wanglezhuanche.ui.MobileLoginActivity;
import com.velvinex.wanglezhuanche.ui.OrdersActivity;
import com.velvinex.wanglezhuanche.ui.WebviewActivity;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrdersTest extends AppTest {

    /**
     * Logs in, then renames the user from the last two digits of the mobile number (13800000040
     * gives 40, so the nickname is 乘客40). The returned user is installed so that later calls use
     * the named profile.
     */
    private static User rider(String mobile) throws Exception {
        User user = loginAs(mobile);
        User named = new Gson().fromJson(post("/Api/User/edituserinfo", "token", user.getToken(), "user_nickname", "乘客" + mobile.substring(9), "sex", "1").get("data"), User.class);
        WangleUserApplication.setUserInfo(named);
        return named;
    }

    /**
     * The plate is built from the last five digits (13700000043 gives 京C00043). The driver stands
     * 0.002 degrees north of the rider, and the server's message field carries the new driver's
     * id.
     */
    private static String driver(String mobile) throws Exception {
        return post("/stand-in/driver", "nickname", "王师傅", "carnumber", "京C" + mobile.substring(6), "chexing", "蓝色轿车", "mobile", mobile,
                "lat", String.valueOf(LAT + 0.002), "lng", String.valueOf(LNG)).get("message").getAsString();
    }

    /** An order of the logged-in user taken by a new driver and moved on by the given steps. */
    private static Backend.Order order(String driverMobile, String... steps) throws Exception {
        String driverId = driver(driverMobile == null ? "13700009999" : driverMobile);
        String id = post("/Api/Chuxing/AddOrder", "token", WangleUserApplication.getInstance().getToken(), "slat", String.valueOf(LAT), "slng", String.valueOf(LNG),
                "elat", String.valueOf(LAT + 0.05), "elng", String.valueOf(LNG), "saddress", "中关村", "eaddress", "北京西站", "expectprice", "30").get("message").getAsString();
        if (driverMobile != null) {
            post("/stand-in/order/take", "order_id", id, "driver_id", driverId);
        }
        for (String step : steps) {
            // Each status step sends a fare of 35, which is the amount the pay screen later shows.
            // The order's own expected price stays 30.
            post("/stand-in/order/" + step, "order_id", id, "fare", "35");
        }
        // The server's order object is shared, so later changes, such as a status set by the app,
        // can be asserted on it directly.
        return backend.orders.get(Integer.parseInt(id));
    }

    private static <T extends Activity> T open(Class<T> screen, int orderId) {
        // order_id goes in as an int extra, matching the getIntExtra reads in the tests.
        return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("order_id", orderId));
    }

    private static Intent next(Activity from, Class<?> screen) {
        // Screens start the next activity only after an async reply, so the test waits for it
        // first. Peeking does not consume the intent; getNextStartedActivity does.
        waitFor("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static AlertDialog dialog() {
        // show() is posted, so the looper is idled before the latest dialog is taken.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click runs whatever the click posted, such as the next dialog or the
        // toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last track point the order screen has asked for. */
    private static int lastPoint(ChuxingOrderInfoActivity screen) {
        // The field name is used exactly as the screen declares it. Reflection errors become
        // unchecked so the helper can be called inside waitFor lambdas.
        try {
            java.lang.reflect.Field field = ChuxingOrderInfoActivity.class.getDeclaredField("last_localtion_id");
            field.setAccessible(true);
            return field.getInt(screen);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void callingACarSendsTheChoicesKeepsTheDestinationAndResetsTheForm() throws Exception {
        rider("13800000040");
        driver("13700000040");
        // A saved address lets choose() find the destination by name.
        post("/stand-in/address", "city", "北京市", "name", "颐和园", "address", "北京市海淀区新建宫门路19号", "province", "北京市",
                "district", "海淀区", "lat", "39.9999", "lng", "116.2755");
        MainActivity main = startMain();
        waitFor("the drivers", () -> main.findViewById(R.id.yousijibox).isShown());
        choose(main, R.id.toaddress, "颐和园");
        // The call button is enabled only once the price estimate for the chosen route has
        // arrived.
        waitFor("the price", () -> main.findViewById(R.id.jiaoche_btn).isEnabled());
        main.findViewById(R.id.jiaoche_btn).performClick();
        // The second positive press accepts the note dialog with an empty note. That is refused
        // with a toast and no order is placed.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("留言信息不能为空", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.jiaoche_btn).performClick();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog message = dialog();
        ((EditText) message.findViewById(R.id.liuyancontent)).setText("请带伞");
        click(message, DialogInterface.BUTTON_POSITIVE);
        // With a note, the order is placed and the waiting screen is started with the new order's
        // id.
        Intent waiting = next(main, ChuxingAddorderResultsActivity.class);
        Backend.Order order = backend.orders.get(waiting.getIntExtra("order_id", 0));
        assertEquals("请带伞", order.fields.get("user_beizhu"));
        assertEquals("颐和园", order.eaddress);
        assertEquals("北京市海淀区中关村大街27号", order.saddress);
        // The destination is saved to the local FinalDb history, newest first, and the form is
        // then cleared.
        assertEquals("颐和园", FinalDb.create(main, "wanglezhuanche", false).findAll(ChuxingAddressInfo.class, "id desc").get(0).getName());
        assertEquals("", text(main, R.id.toaddress));
        assertEquals(View.GONE, main.findViewById(R.id.routecost_box).getVisibility());

        choose(main, R.id.toaddress, "颐和园");
        waitFor("the price", () -> main.findViewById(R.id.jiaoche_btn).isEnabled());
        main.findViewById(R.id.jiaoche_btn).performClick();
        // The negative button skips the note but still submits. The server refuses because this
        // rider already has an unfinished order.
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        waitFor("the server's refusal", () -> "您有未完成的订单".equals(ShadowToast.getTextOfLatestToast()));

        // With no logged-in user, the call button sends the rider to MobileLoginActivity instead.
        WangleUserApplication.setUserInfo(null);
        choose(main, R.id.toaddress, "颐和园");
        main.findViewById(R.id.jiaoche_btn).performClick();
        next(main, MobileLoginActivity.class);
    }

    @Test
    public void theWaitingScreenPollsUntilADriverTakesTheOrderOrCancelsIt() throws Exception {
        rider("13800000041");
        Backend.Order order = order(null);
        ChuxingAddorderResultsActivity waiting = open(ChuxingAddorderResultsActivity.class, order.id);
        // Five seconds of looper time make the waiting screen poll once, and its text shows the 5
        // seconds waited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor("one poll", () -> text(waiting, R.id.waiting_text).equals("正在等待司机接单（5秒）"));
        // Once a driver takes the order, the next poll five seconds later opens the order screen
        // for the same id.
        post("/stand-in/order/take", "order_id", String.valueOf(order.id), "driver_id", driver("13700000041"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(order.id, next(waiting, ChuxingOrderInfoActivity.class).getIntExtra("order_id", 0));

        rider("13800000042");
        Backend.Order other = order(null);
        ChuxingAddorderResultsActivity cancelling = open(ChuxingAddorderResultsActivity.class, other.id);
        cancelling.findViewById(R.id.cancel_btn).performClick();
        // Choosing reason 0 cancels the order, which sets status 8 and stores the screen's
        // built-in reason text.
        shadowOf(dialog().getListView()).performItemClick(0);
        waitFor("the cancel", cancelling::isFinishing);
        assertEquals(8, other.status);
        assertEquals("without the ride config, its own reason", "不想等了", other.cancelreason);
    }

    @Test
    public void theOrderScreenShowsTheDriverFollowsTheStatusAndItsActionsWork() throws Exception {
        rider("13800000043");
        Backend.Order order = order("13700000043");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ChuxingOrderInfoActivity screen = open(ChuxingOrderInfoActivity.class, order.id);
        waitFor("the driver", () -> text(screen, R.id.xingming).equals("王师傅"));
        assertEquals("京C00043", text(screen, R.id.chepaihao));
        assertEquals("蓝色轿车", text(screen, R.id.chexing));
        // Each new driver has the one order it just took, and the rating bar shows 5.
        assertEquals("已完成1单", text(screen, R.id.desc));
        assertEquals(5f, ((RatingBar) screen.findViewById(R.id.pingji)).getRating(), 0f);
        waitFor("the status", () -> "司机已接单".contentEquals(screen.getSupportActionBar().getTitle()));
        // The fee box stays hidden until the trip starts.
        assertEquals(View.GONE, screen.findViewById(R.id.feiyong_box).getVisibility());
        waitFor("the route through the car", () -> !((MapView) screen.findViewById(R.id.map)).getMap().getPolylines().isEmpty());
        // The first track request asks for point 1.
        waitFor("the first track", () -> lastPoint(screen) == 1);
        post("/stand-in/driver/move", "driver_id", String.valueOf(order.duser_id), "lat", String.valueOf(LAT + 0.001), "lng", String.valueOf(LNG));
        // After 9 seconds, plus a real sleep so any reply can land, the counter is still 1. The
        // next track request waits the full 10 seconds, and one more second brings it to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the next track poll waits the server's 10 s", 1, lastPoint(screen));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("the next track", () -> lastPoint(screen) == 2);

        screen.findViewById(R.id.telbtn).performClick();
        // CALL_PHONE was granted at the start, so confirming the dialog starts ACTION_CALL
        // directly with the driver's number.
        waitFor("the number", () -> String.valueOf(shadowOf(dialog()).getMessage()).startsWith("确定拨打"));
        assertEquals("确定拨打司机电话：13700000043", shadowOf(dialog()).getMessage().toString());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13700000043", dial.getDataString());

        String service = "https://service.example/user/chuxing/";
        // Each view is paired with the URL path its WebviewActivity must open, built from the
        // order id, the driver id and the plate.
        int[] views = {R.id.feiyong_box, R.id.avatar, R.id.cheliang_box};
        String[] urls = {"orderfee/order_id/" + order.id, "driverinfo/driver_id/" + order.duser_id, "vehicleinfo/vehiclenumber/京C00043"};
        for (int i = 0; i < views.length; i++) {
            screen.findViewById(views[i]).performClick();
            assertEquals(service + urls[i], next(screen, WebviewActivity.class).getStringExtra("url"));
        }
        shadowOf(screen).clickMenuItem(R.id.kefuanniu);
        assertEquals(service + "servicecenter", next(screen, WebviewActivity.class).getStringExtra("url"));
        shadowOf(screen).clickMenuItem(R.id.tousu);
        assertEquals(order.id, next(screen, ChuxingOrderTousuActivity.class).getIntExtra("order_id", 0));

        // Arriving and starting the trip shows the fee box with the order's expected price of 30
        // and the in-trip title.
        post("/stand-in/order/arrive", "order_id", String.valueOf(order.id));
        post("/stand-in/order/start", "order_id", String.valueOf(order.id));
        waitFor("the trip's fee", () -> screen.findViewById(R.id.feiyong_box).isShown());
        assertEquals("¥30.00", text(screen, R.id.zongfeiyong));
        assertEquals("行程中", screen.getSupportActionBar().getTitle().toString());

        shadowOf(screen).clickMenuItem(R.id.quxiao);
        // The first cancel confirmation leads to a warning dialog. The second attempt picks reason
        // 1, and the server refuses because the trip has started.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("警告", shadowOf(dialog()).getTitle().toString());
        shadowOf(screen).clickMenuItem(R.id.quxiao);
        AlertDialog reasons = dialog();
        shadowOf(reasons.getListView()).performItemClick(1);
        click(reasons, DialogInterface.BUTTON_POSITIVE);
        waitFor("the refusal", () -> "行程已开始，无法取消".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Advances the clock by steps until the order screen has asked for track point, at most 40 s. */
    private static void pollsUpTo(ChuxingOrderInfoActivity screen, int point) throws Exception {
        // Twenty rounds of 2 seconds cover at most 40 seconds. The real sleep lets a reply arrive
        // before the looper is idled again, and the loop stops early once the point is reached.
        for (int i = 0; i < 20 && lastPoint(screen) < point; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theOrderScreenOutlastsNetworkErrorsAndStopsPollingOnceClosed() throws Exception {
        rider("13800000044");
        Backend.Order order = order("13700000044");
        String driverId = String.valueOf(order.duser_id);
        // Port 1 on the loopback address does not answer, so every request fails while this
        // property is set.
        System.setProperty("wangle.backend", "http://127.0.0.1:1");
        ChuxingOrderInfoActivity offline = open(ChuxingOrderInfoActivity.class, order.id);
        shadowOf(offline).clickMenuItem(R.id.tousu);
        // With the order details unloaded, the complaint screen still opens with the order id
        // alone.
        assertEquals("a complaint without the order's details", order.id, next(offline, ChuxingOrderTousuActivity.class).getIntExtra("order_id", 0));
        closeScreens();

        System.setProperty("wangle.backend", backend.base());
        ChuxingOrderInfoActivity screen = open(ChuxingOrderInfoActivity.class, order.id);
        waitFor("the first track", () -> lastPoint(screen) == 1);
        post("/stand-in/driver/move", "driver_id", driverId, "lat", String.valueOf(LAT + 0.001), "lng", String.valueOf(LNG));
        // The network is broken for exactly one 10-second poll and then restored. The counter
        // reaching 2 shows that the failed point was asked for again rather than skipped.
        System.setProperty("wangle.backend", "http://127.0.0.1:1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        System.setProperty("wangle.backend", backend.base());
        pollsUpTo(screen, 2);
        assertEquals("a failed track request is asked again", 2, lastPoint(screen));

        // After the screens are closed, a new driver position must not raise the counter, so
        // polling stopped with the screen.
        closeScreens();
        post("/stand-in/driver/move", "driver_id", driverId, "lat", String.valueOf(LAT + 0.002), "lng", String.valueOf(LNG));
        pollsUpTo(screen, 3);
        assertEquals("no track polls once the screen is gone", 2, lastPoint(screen));
    }

    @Test
    public void theStatusHandsTheOrderOnToPayRatingOrItsDetail() throws Exception {
        // An ended order goes to the pay screen, and an ended and paid one goes to rating. In both
        // cases the order screen finishes.
        String[][] cases = {{"arrive", "start", "end"}, {"arrive", "start", "end", "paid"}};
        Class<?>[] screens = {ChuxingOrderPayActivity.class, ChuxingOrderPingjiaActivity.class};
        for (int i = 0; i < cases.length; i++) {
            // The index builds distinct numbers, 13800000050 and 13800000051, so each case has its
            // own rider and driver.
            rider("1380000005" + i);
            Backend.Order order = order("1370000005" + i, cases[i]);
            ChuxingOrderInfoActivity screen = open(ChuxingOrderInfoActivity.class, order.id);
            assertEquals(order.id, next(screen, screens[i]).getIntExtra("order_id", 0));
            assertTrue(screen.isFinishing());
            closeScreens();
        }
        rider("13800000052");
        Backend.Order cancelled = order("13700000052");
        // A cancelled order skips the order screen and opens its detail page in WebviewActivity.
        post("/Api/chuxing/ChuxingCancelOrder", "token", WangleUserApplication.getInstance().getToken(), "order_id", String.valueOf(cancelled.id), "cancelreason", "行程有变");
        ChuxingOrderInfoActivity screen = open(ChuxingOrderInfoActivity.class, cancelled.id);
        assertEquals("https://service.example/user/chuxing/orderinfo/order_id/" + cancelled.id, next(screen, WebviewActivity.class).getStringExtra("url"));
    }

    @Test
    public void complainPayAndRate() throws Exception {
        rider("13800000060");
        Backend.Order order = order("13700000060", "arrive", "start", "end");
        ChuxingOrderTousuActivity complaint = open(ChuxingOrderTousuActivity.class, order.id);
        complaint.findViewById(R.id.submit).performClick();
        // An empty complaint is refused with a toast. A filled one is stored by the server and
        // closes the screen.
        assertEquals("请填写投诉内容", ShadowToast.getTextOfLatestToast());
        ((EditText) complaint.findViewById(R.id.tousu_content)).setText("绕路");
        complaint.findViewById(R.id.submit).performClick();
        waitFor("the complaint", complaint::isFinishing);
        assertEquals("绕路", backend.complaints.get(backend.complaints.size() - 1).get("content"));

        ChuxingOrderPayActivity pay = open(ChuxingOrderPayActivity.class, order.id);
        waitFor("the amount due", () -> text(pay, R.id.pay_amount).equals("待支付：¥35.00"));
        pay.findViewById(R.id.pay_alipay).performClick();
        // The first Alipay attempt is not paid, so a toast shows and the order stays at status 5.
        waitFor("not paid", () -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, order.status);
        // The next payment will succeed. payInfo is cleared so that a new payment order can be
        // detected.
        PayTask.setNextPaymentPaid();
        order.payInfo = null;
        pay.findViewById(R.id.pay_alipay).performClick();
        waitFor("the payment order", () -> order.payInfo != null);
        post("/stand-in/order/paid", "order_id", String.valueOf(order.id));
        // After the server marks the order paid, the looper is advanced in 2-second steps, up to
        // 50 times, until the pay screen moves on to rating.
        for (int i = 0; i < 50 && shadowOf(pay).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(20);
        }
        next(pay, ChuxingOrderPingjiaActivity.class);

        ChuxingOrderPingjiaActivity rate = open(ChuxingOrderPingjiaActivity.class, order.id);
        ((RatingBar) rate.findViewById(R.id.servicescore)).setRating(4);
        ((RatingBar) rate.findViewById(R.id.vehiclescore)).setRating(3);
        ((EditText) rate.findViewById(R.id.content)).setText("准时");
        // Submit is enabled only once the order's driver is known, because the rating is filed
        // under that driver's id.
        waitFor("the order's driver", () -> rate.findViewById(R.id.submit).isEnabled());
        rate.findViewById(R.id.submit).performClick();
        waitFor("the rating", rate::isFinishing);
        assertEquals(String.valueOf(order.duser_id), order.comment.get("driver_id"));
        assertEquals("4.0", order.comment.get("servicescore"));
        assertEquals("3.0", order.comment.get("vehiclescore"));
        // The ratings are sent as float text and set the order to status 7.
        assertEquals(7, order.status);
    }

    @Test
    public void myOrdersPageByStatusAndAnUnfinishedOneIsOffered() throws Exception {
        rider("13800000070");
        // Eleven cancelled orders plus one waiting order make 12, which is a full first page of 10
        // and a second page of 2.
        for (int i = 0; i < 11; i++) {
            post("/Api/chuxing/ChuxingCancelOrder", "token", WangleUserApplication.getInstance().getToken(), "order_id", String.valueOf(order(null).id), "cancelreason", "行程有变");
        }
        Backend.Order waiting = order(null);
        OrdersActivity orders = launch(OrdersActivity.class);
        RecyclerView list = orders.findViewById(R.id.rv_list);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 10);
        // A 4000 px tall layout binds every row, which reaches the end of the first page and loads
        // the next one.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        waitFor("the next page", () -> list.getAdapter().getItemCount() == 12);
        // The newest row is the waiting order, which opens the waiting screen. The next row is a
        // cancelled one, which opens the order screen.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(waiting.id, next(orders, ChuxingAddorderResultsActivity.class).getIntExtra("order_id", 0));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        next(orders, ChuxingOrderInfoActivity.class);
        // The in-progress filter leaves only the waiting order.
        orders.findViewById(R.id.status_1).performClick();
        waitFor("the orders in progress", () -> list.getAdapter().getItemCount() == 1);

        // Once a driver takes the waiting order, opening MainActivity prompts about the unfinished
        // order, and confirming opens its order screen.
        post("/stand-in/order/take", "order_id", String.valueOf(waiting.id), "driver_id", driver("13700000070"));
        MainActivity main = launch(MainActivity.class);
        waitFor("the prompt", () -> ShadowDialog.getLatestDialog() != null && "有未完成的订单待处理，是否立即处理？".equals(String.valueOf(shadowOf(dialog()).getMessage())));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(waiting.id, next(main, ChuxingOrderInfoActivity.class).getIntExtra("order_id", 0));
    }
}
