/*
 * Launches the splash screen and follows the activity it starts into MainActivity. It then checks
 * the main screen's first state: the toolbar is there, the from-address field is visible, the call
 * button is disabled, and the user name shows the logged-out prompt.
 */
package com.velvinex.wanglezhuanche;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvinex.wanglezhuanche.ui.MainActivity;
import com.velvinex.wanglezhuanche.ui.SplashAcitvity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void launcherLandsOnTheMainScreenLoggedOutWithoutAFix() throws Exception {
        SplashAcitvity splash = launch(SplashAcitvity.class);
        // Robolectric records a started intent instead of running it, so the test launches
        // MainActivity itself with that same intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = launch(MainActivity.class, next);
        assertNotNull(main.findViewById(R.id.toolbar));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fromaddress).getVisibility());
        Button call = main.findViewById(R.id.jiaoche_btn);
        assertFalse(call.isEnabled());
        assertEquals("请登录", ((TextView) main.findViewById(R.id.username)).getText().toString());
        Thread.sleep(1500);
        waitFor("the timers' first answers", () -> true);
    }
}
