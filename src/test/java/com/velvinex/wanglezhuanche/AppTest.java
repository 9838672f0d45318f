/*
 * Prepares every app test. The backend is shared by all tests in the JVM, process-wide singletons
 * are reset before each test, activities are launched through Robolectric controllers and
 * destroyed after it, and helpers drive the main screen, poll the main looper, post forms to the
 * backend and log a user in. Tests follow one order: the @Before method sets up the backend and
 * reset state, then startMain or launch starts screens, and choose and waitFor act on them while
 * they run.
 */
package com.velvinex.wanglezhuanche;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvinex.wanglezhuanche.model.User;
import com.velvinex.wanglezhuanche.ui.MainActivity;
import com.velvinex.wanglezhuanche.ui.PositionEndActivity;
import com.velvinex.wanglezhuanche.ui.PositionStartActivity;
import com.velvinex.wanglezhuanche.utils.PreferencesManager;
import com.velvinex.wanglezhuanche.utils.UserManager;

import net.tsz.afinal.FinalDb;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.Backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests run the app under Robolectric against one backend stand-in on loopback. Process-wide
 * singletons of the app are cleared before each test, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static so one backend outlives each test instance; JUnit makes a new AppTest object per test
     * method, so an instance field would start a new backend every time.
     */
    protected static Backend backend;
    private static final OkHttpClient http = new OkHttpClient();
    /**
     * Controllers of every activity launched in the current test, in launch order; closeScreens
     * empties it.
     */
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        // Only the first test creates the backend, and later tests reuse it, so whatever one test
        // posts to it stays visible to the tests after it.
        if (backend == null) {
            backend = new Backend(0);
        }
        // Publishes the backend's base URL under wangle.backend before any activity of the test
        // starts.
        System.setProperty("wangle.backend", backend.base());
        // Nulling these fields makes the next use rebuild them for this test's application, as a
        // newly started process would.
        clear(PreferencesManager.class, "instance");
        // These two classes are looked up by name, so a renamed class or field fails here with an
        // exception rather than at compile time.
        clear(Class.forName("com.velvinex.wanglezhuanche.utils.DownLoadUtils"), "instance");
        clear(Class.forName("com.velvinex.wanglezhuanche.utils.DownloadApk"), "receiver");
        clear(UserManager.class, "mimcUser");
        clear(UserManager.class, "listener");
        // The application's static fields hold the user, ride config and ride position; clearing
        // them makes every test start logged out, with no config and a zero position.
        WangleUserApplication.setUserInfo(null);
        WangleUserApplication.UserChuxingConfig = null;
        WangleUserApplication.curchuxinglat = 0;
        WangleUserApplication.curchuxinglng = 0;
    }

    /** Starts screen as the system would; the test's screens are destroyed at its end. */
    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, resume and becoming visible, as a
        // normal launch does, before it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    protected static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, null);
    }

    /** Destroys the screens started so far, which stops their timers. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : launched) {
            // Each controller goes through pause and stop before destroy, the order the system
            // uses, so lifecycle callbacks that rely on that order run as usual.
            controller.pause().stop().destroy();
        }
        // Emptying the list keeps the next test from destroying these activities a second time.
        launched.clear();
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // UserManager's fields belong to its singleton, so the value is set on getInstance(); the
        // other fields are static and take a null target.
        field.set(owner == UserManager.class ? UserManager.getInstance() : null, null);
    }

    /**
     * The one place all tests use; MapTest adds offsets in degrees, where 0.1 of latitude is about
     * 11.1 km.
     */
    protected static final double LAT = 39.98, LNG = 116.31;

    /**
     * Starts the main screen with its permissions granted and a device fix at LAT, LNG, whose
     * address the geocoder knows; returns once the start field shows it.
     */
    protected static MainActivity startMain() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before launch, so permission checks made while the activity starts already pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        knowTheAddress();
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // Enables the GPS provider and gives it a last fix stamped with the current time, so a
        // read of the last known GPS location at launch returns LAT, LNG.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MainActivity main = launch(MainActivity.class);
        // The start field filling up shows that the fix reached the screen and the geocoder
        // answered.
        waitFor("the start address", () -> ((TextView) main.findViewById(R.id.fromaddress)).getText().length() > 0);
        return main;
    }

    /** The geocoder answers every place with the address at LAT, LNG. */
    protected static void knowTheAddress() {
        // Admin area, locality and sub-locality are the parts the short form strips from the
        // address line, leaving 中关村大街27号 on screen.
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("北京市");
        address.setLocality("北京市");
        address.setSubLocality("海淀区");
        address.setAddressLine(0, "北京市海淀区中关村大街27号");
        shadowOf(GeocodeSearch.geocoder(RuntimeEnvironment.getApplication())).setFromLocation(Collections.singletonList(address));
    }

    /** Taps an address field, picks the address called name and hands the result back. */
    protected static void choose(MainActivity main, int field, String name) {
        main.findViewById(field).performClick();
        // Robolectric records a start for result both in its for-result queue and in its plain
        // started queue; the for-result entry gives the intent the picker is launched with and the
        // reply is matched against.
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        // Popping the same start from the plain queue keeps a later getNextStartedActivity in the
        // test from returning this picker.
        shadowOf(main).getNextStartedActivity();
        // The destination field opens PositionEndActivity and any other field
        // PositionStartActivity; the first is a subclass of the second, so both fit the variable.
        PositionStartActivity picker = field == R.id.toaddress ? launch(PositionEndActivity.class, asked)
                : launch(PositionStartActivity.class, asked);
        ListView list = picker.findViewById(R.id.position_list);
        // A one-element array lets the lambda record the matching row; it stays -1 only if waitFor
        // failed, which has already ended the test.
        int[] row = {-1};
        waitFor("the address " + name, () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Each adapter item is a map whose "name" entry is the place name of that row.
                if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name"))) {
                    row[0] = i;
                    return true;
                }
            }
            return false;
        });
        shadowOf(list).performItemClick(row[0]);
        // The picker's result intent goes back to the main screen as an OK answer to the original
        // request, as the system delivers it when the picker finishes.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** Runs the main looper until condition holds, for at most 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Each pass idles the main looper so posted work runs, then sleeps 10 ms so work on other
        // threads, such as network calls, can finish in real time; fail throws, which ends the
        // loop at the deadline.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Posts to the backend stand-in (an own call under /stand-in/ or an app endpoint). */
    protected static JsonObject post(String path, String... keysAndValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException at
        // the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.add(keysAndValues[i], keysAndValues[i + 1]);
        }
        Request request = new Request.Builder().url(backend.base() + path).post(form.build()).build();
        try (okhttp3.Response response = http.newCall(request).execute()) {
            // Every answer is read as one JSON object; try-with-resources closes the response and
            // its body.
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** Logs mobile in at the stand-in and keeps the user as MobileLoginActivity does. */
    protected static User loginAs(String mobile) throws Exception {
        post("/Api/App/getlogincode", "mobile", mobile);
        // The backend hands back the code it issued for this mobile under "data", so the login
        // needs no message to a phone.
        String code = post("/stand-in/code", "mobile", mobile).get("data").getAsString();
        JsonObject answer = post("/Api/User/mobilelogin", "mobile", mobile, "code", code);
        User user = new com.google.gson.Gson().fromJson(answer.get("data"), User.class);
        // The user goes to the wanglezhuanche database, its id to preferences and the object to
        // the application; a test needing a logged-in user calls this before it starts screens.
        FinalDb.create(WangleUserApplication.getInstance(), "wanglezhuanche", false).save(user);
        PreferencesManager.getInstance(WangleUserApplication.getInstance()).setLoginUserid(user.getUserid());
        WangleUserApplication.setUserInfo(user);
        return user;
    }
}
