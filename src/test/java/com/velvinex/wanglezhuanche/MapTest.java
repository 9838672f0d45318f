/*
 * Checks the main map screen against the backend and the AMap library as it runs under
 * Robolectric: locating the device, nearby drivers, route price, picking start and destination,
 * dragging the map, the departure-time picker, the alarm, route measurement and drawing, and the
 * short form of an address. Tests first post drivers, addresses or config to the backend, then
 * start the main screen and drive it through clicks, activity results and waitFor. Backend state
 * persists from test to test, so a test that changes the config restores it in finally.
 */
package com.velvinex.wanglezhuanche;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.velvinex.wanglezhuanche.ui.MainActivity;
import com.velvinex.wanglezhuanche.ui.PoliceActivity;
import com.velvinex.wanglezhuanche.ui.WebviewActivity;
import com.velvinex.wanglezhuanche.ui.view.DriveRouteColorfulOverLay;
import com.velvinex.wanglezhuanche.utils.AMapUtil;
import com.velvinex.wanglezhuanche.utils.MapUtils;
import com.velvinex.wanglezhuanche.utils.PositionEntity;
import com.velvinex.wanglezhuanche.utils.RouteTask;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends AppTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void locatesEstimatesAndFindsDrivers() throws Exception {
        // The driver stands 0.001° north of the fix, about 111 m; the two addresses sit 0.1° north
        // and 0.02° north-east of it.
        post("/stand-in/driver", "nickname", "王师傅", "carnumber", "京A12345", "chexing", "白色轿车", "mobile", "13700000001",
                "lat", String.valueOf(LAT + 0.001), "lng", String.valueOf(LNG));
        post("/stand-in/address", "city", "北京市", "name", "清华大学", "address", "北京市海淀区双清路30号", "province", "北京市",
                "district", "海淀区", "lat", String.valueOf(LAT + 0.1), "lng", String.valueOf(LNG));
        post("/stand-in/address", "city", "北京市", "name", "五道口", "address", "北京市海淀区成府路", "province", "北京市",
                "district", "海淀区", "lat", String.valueOf(LAT + 0.02), "lng", String.valueOf(LNG + 0.02));
        MainActivity main = startMain();
        AMap map = ((MapView) main.findViewById(R.id.map)).getMap();
        // The geocoder's line 北京市海淀区中关村大街27号 loses province, city and district, leaving street and
        // number.
        assertEquals("中关村大街27号", text(main, R.id.fromaddress));
        assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(LAT, WangleUserApplication.getInstance().getmAmapLocation().getLat(), 1e-9);
        // The ride config lands in the static field the @Before method cleared.
        waitFor("the ride config", () -> WangleUserApplication.UserChuxingConfig != null);

        waitFor("the drivers near", () -> main.findViewById(R.id.yousijibox).getVisibility() == View.VISIBLE);
        // Each nearby car shows as a map marker titled with its car number.
        waitFor("the cars on the map", () -> map.getMapScreenMarkers().stream().anyMatch(m -> "京A12345".equals(m.getTitle())));

        String before = text(main, R.id.toaddress);
        main.findViewById(R.id.toaddress).performClick();
        // A cancelled pick comes back as RESULT_CANCELED with no data intent.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("leaving the picker changes nothing", before, text(main, R.id.toaddress));

        choose(main, R.id.toaddress, "清华大学");
        assertEquals("清华大学", text(main, R.id.toaddress));
        waitFor("the price", () -> main.findViewById(R.id.routecost_box).getVisibility() == View.VISIBLE);
        // The route is 11.119 km and 23 minutes, so the expected text is 10 + 2.5 × 11.119 + 0.5 ×
        // 23 = 10 + 27.7975 + 11.5 = 49.2975, formatted with two decimals as 49.30.
        assertEquals(String.format("%.2f", (float) (10 + 2.5 * 11.119f + 0.5 * 23)), text(main, R.id.routecost_text));
        assertTrue(main.findViewById(R.id.jiaoche_btn).isEnabled());

        main.findViewById(R.id.routecost_text_box).performClick();
        Intent pricePage = shadowOf(main).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), pricePage.getComponent().getClassName());
        assertTrue(pricePage.getStringExtra("url").startsWith("https://"));

        // Moving the camera to 10°, 10°, far from every driver, brings up the no-driver box for
        // the new centre.
        MapUtils.moveToPosition(map, 10, 10, 17);
        waitFor("no driver there", () -> main.findViewById(R.id.wusijibox).getVisibility() == View.VISIBLE);

        choose(main, R.id.fromaddress, "五道口");
        assertEquals("五道口", text(main, R.id.fromaddress));
        // Picking a start recentres the camera on it, 0.02° north of the fix; the locate button
        // then returns camera and start field to the fix.
        assertEquals(LAT + 0.02, map.getCameraPosition().target.latitude, 1e-9);
        main.findViewById(R.id.dingwei).performClick();
        waitFor("the fix again", () -> text(main, R.id.fromaddress).equals("中关村大街27号"));
        assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void withoutAFixAStartCanBePickedAndTheMapDragged() {
        // No permissions are granted and no last fix is set, so the start comes only from the
        // picker and the map's centre.
        knowTheAddress();
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.fromaddress).performClick();
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        // The picker's answer carries pos_lat and pos_lng as strings, not as doubles.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("pos_lat", "39.99").putExtra("pos_lng", "116.32").putExtra("pos_name", "五道口"));
        assertEquals("五道口", text(main, R.id.fromaddress));
        // Dragging the camera back to the known place makes its reverse geocode fill the start
        // field.
        MapUtils.moveToPosition(((MapView) main.findViewById(R.id.map)).getMap(), LAT, LNG, 17);
        waitFor("the dragged-to address", () -> text(main, R.id.fromaddress).equals("中关村大街27号"));
    }

    @Test
    public void aPlaceWithoutServiceShowsTheConfigsMessage() throws Exception {
        // The backend marks the place as not served; finally turns service back on, since every
        // later test shares this backend.
        post("/stand-in/config", "enable", "false");
        try {
            MainActivity main = startMain();
            // The config's message appears where the price would.
            waitFor("the config's message", () -> text(main, R.id.routecost_text).equals("北京市暂未开通服务"));
        } finally {
            post("/stand-in/config", "enable", "true");
        }
    }

    private static void turn(NumberPicker wheel, int value) throws Exception {
        // NumberPicker.setValue does not notify the value-change listener, so the private
        // setValueInternal is called with notify true, as a user's scroll does, letting the dialog
        // refill the wheels that depend on this one.
        Method setValueInternal = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        setValueInternal.setAccessible(true);
        setValueInternal.invoke(wheel, value, true);
    }

    private static List<NumberPicker> wheels(ViewGroup group, List<NumberPicker> found) {
        // Depth-first, so wheels come back in the dialog's layout order, which the test takes as
        // day, hour and minute; a NumberPicker's own children are not searched.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof NumberPicker) {
                found.add((NumberPicker) child);
            } else if (child instanceof ViewGroup) {
                wheels((ViewGroup) child, found);
            }
        }
        return found;
    }

    @Test
    public void theDepartureTimePickerOffersNowTodayFromHalfAnHourAndTomorrow() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.reservationtime_box).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = wheels((ViewGroup) dialog.getWindow().getDecorView(), new ArrayList<>());
        assertEquals(Arrays.asList("现在出发", "今天", "明天"), Arrays.asList(wheels.get(0).getDisplayedValues()));
        Calendar soon = Calendar.getInstance();
        // At 14:47, for example, the earliest choice today is 15:17, so the hour wheel starts at
        // 15时 and the minute wheel at 10分, the minute floored to tens.
        soon.add(Calendar.MINUTE, 30);
        turn(wheels.get(0), 1);
        assertEquals(String.format("%02d时", soon.get(Calendar.HOUR_OF_DAY)), wheels.get(1).getDisplayedValues()[0]);
        assertEquals(String.format("%02d分", soon.get(Calendar.MINUTE) / 10 * 10), wheels.get(2).getDisplayedValues()[0]);
        // Tomorrow offers all 24 hours and every ten minutes.
        turn(wheels.get(0), 2);
        assertEquals(24, wheels.get(1).getDisplayedValues().length);
        assertEquals(Arrays.asList("00分", "10分", "20分", "30分", "40分", "50分"), Arrays.asList(wheels.get(2).getDisplayedValues()));
        // Index 10 of the hour wheel and index 2 of the minute wheel pick 10时 and 20分, hence 明天
        // 10:20.
        turn(wheels.get(1), 10);
        turn(wheels.get(2), 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the choice", () -> text(main, R.id.reservationtime_text).equals("明天 10:20"));
    }

    @Test
    public void theAlarmSendsTheCurrentLocation() throws Exception {
        loginAs("13800000010");
        MainActivity main = startMain();
        main.findViewById(R.id.baojing).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        PoliceActivity police = launch(PoliceActivity.class, next);
        police.findViewById(R.id.police_btn).performClick();
        waitFor("the answer", () -> text(police, R.id.police_result).length() > 0);
        assertEquals("已收到您在北京市海淀区中关村大街27号的求助，请保持电话畅通", text(police, R.id.police_result));
        // The backend keeps each alarm's form fields; lat arrives as the decimal string of the
        // fix, 39.98.
        assertEquals(String.valueOf(LAT), backend.alarms.get(backend.alarms.size() - 1).get("lat"));
    }

    @Test
    public void routesAreMeasuredAlongTheirPointsAndDrawn() {
        PositionEntity start = new PositionEntity(LAT, LNG, "", "", "");
        PositionEntity end = new PositionEntity(LAT + 0.1, LNG, "", "", "");
        float[] measured = new float[2];
        // The result arrives only while waitFor runs the looper, so adding the listener after
        // search still catches it.
        RouteTask.getInstance(RuntimeEnvironment.getApplication()).search(start, end);
        RouteTask.getInstance(RuntimeEnvironment.getApplication()).addRouteCalculateListener((route, distance, minutes) -> {
            measured[0] = distance;
            measured[1] = minutes;
            AMap map = new MapView(RuntimeEnvironment.getApplication()).getMap();
            // The overlay draws a start marker, an end marker and the route as a polyline; node
            // icons are hidden, so only two markers show.
            DriveRouteColorfulOverLay overlay = new DriveRouteColorfulOverLay(map, route, new LatLonPoint(LAT, LNG), new LatLonPoint(LAT + 0.1, LNG), null);
            overlay.setNodeIconVisibility(false);
            overlay.addToMap();
            assertEquals(2, map.getMapScreenMarkers().size());
            assertEquals(2, map.getPolylines().get(0).getPoints().size());
            // Zooming to the span centres the camera midway between the ends, LAT + 0.05.
            overlay.zoomToSpan();
            assertEquals(LAT + 0.05, map.getCameraPosition().target.latitude, 1e-9);
            overlay.removeFromMap();
            assertEquals(0, map.getMapScreenMarkers().size() + map.getPolylines().size());
        });
        waitFor("the route", () -> measured[0] > 0);
        // 0.1° of latitude along one meridian is about 11.119 km, the distance between the two
        // ends.
        assertEquals(11.119f, measured[0], 0.001f);
        assertEquals("11.1 km at 30 km/h is 22.2 minutes, rounded up", 23, (int) measured[1]);
    }

    @Test
    public void theShortAddressDropsProvinceCityAndDistrict() throws Exception {
        // Province, city and district are stripped from the front of the line, so 上海市浦东新区世纪大道100号
        // becomes 世纪大道100号.
        assertEquals("世纪大道100号", AMapUtil.getShortAddress("上海市浦东新区世纪大道100号", regeocode("上海市", "上海市", "浦东新区")));
        assertEquals("an address of nothing but the parts stays whole",
                "浙江省杭州市", AMapUtil.getShortAddress("浙江省杭州市", regeocode("浙江省", "杭州市", "")));
    }

    private static RegeocodeResult regeocode(String province, String city, String district) throws Exception {
        // The address and result are built by reflection: RegeocodeAddress from its no-argument
        // constructor with province, city and district set as declared fields, RegeocodeResult
        // from its declared constructor taking that address.
        Class<?> addressClass = Class.forName("com.amap.api.services.geocoder.RegeocodeAddress");
        Object address = addressClass.getDeclaredConstructor().newInstance();
        for (String[] f : new String[][]{{"province", province}, {"city", city}, {"district", district}}) {
            java.lang.reflect.Field field = addressClass.getDeclaredField(f[0]);
            field.setAccessible(true);
            field.set(address, f[1]);
        }
        java.lang.reflect.Constructor<RegeocodeResult> c = RegeocodeResult.class.getDeclaredConstructor(addressClass);
        c.setAccessible(true);
        return c.newInstance(address);
    }
}
