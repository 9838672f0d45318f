/*
 * Checks NetworkController's request path against the test server. A public call carries its
 * fields and the logged-in token, and the same call without a user is refused. The private doPost,
 * reached by reflection, replaces a caller's token with the real one, keeps only the last of
 * repeated keys, and logs requests without the token or passwords. The callback() helper clears
 * the shared answer field and fills it from either onError or onResponse, so each waitFor watches
 * only the most recent call.
 */
package com.velvinex.wanglezhuanche;

import com.velvinex.wanglezhuanche.controller.NetworkController;
import com.velvinex.wanglezhuanche.model.User;
import com.zhy.http.okhttp.callback.StringCallback;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NetworkControllerTest extends AppTest {
    /**
     * Written on the HTTP callback thread and polled by waitFor. Null means the reply has not
     * arrived yet.
     */
    private String answer;

    private StringCallback callback() {
        answer = null;
        return new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failure is turned into text, so waitFor also stops on an error and the
                // assertion then shows it.
                answer = "error " + e;
            }

            @Override
            public void onResponse(String response, int id) {
                answer = response;
            }
        };
    }

    @Test
    public void aCallReachesTheStandInWithItsFieldsAndTheToken() throws Exception {
        User user = loginAs("13800000001");
        // The saved passenger is read back in the list below, proving that the fields reached the
        // server under this user's token.
        NetworkController.save_user_passenger(WangleUserApplication.getInstance(), "李四", "13900000002", callback());
        waitFor("the answer", () -> answer != null);
        assertTrue(answer, answer.contains("\"result\":true"));
        NetworkController.user_passenger(WangleUserApplication.getInstance(), callback());
        waitFor("the list", () -> answer != null);
        assertTrue(answer, answer.contains("李四") && answer.contains("13900000002"));

        // With the user info cleared there is no token to send, so the server must answer with a
        // false result.
        WangleUserApplication.setUserInfo(null);
        NetworkController.user_passenger(WangleUserApplication.getInstance(), callback());
        waitFor("the refusal", () -> answer != null);
        assertTrue("no token, no user: " + answer, answer.contains("\"result\":false"));
        // The user is restored so the application's logged-in state is the same after the test.
        WangleUserApplication.setUserInfo(user);
    }

    @Test
    public void doPostAddsTheTokenLastCollapsesRepeatsAndKeepsSecretsOutOfTheLog() throws Exception {
        User user = loginAs("13800000003");
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("token", "forged"));
        pairs.add(new BasicNameValuePair("id", "5"));
        pairs.add(new BasicNameValuePair("id", "7"));
        // doPost is private, so it is looked up by its exact parameter types and made accessible.
        Method doPost = NetworkController.class.getDeclaredMethod("doPost", android.content.Context.class, String.class, List.class,
                com.zhy.http.okhttp.callback.Callback.class);
        doPost.setAccessible(true);
        // The pairs carry a forged token and two values for id. The reply must not be the login
        // prompt, which shows that the real token won, and the server must record only the last
        // id, 7.
        doPost.invoke(null, WangleUserApplication.getInstance(), "https://api.carhailing.example/Api/App/readmessage", pairs, callback());
        waitFor("the answer", () -> answer != null);
        assertFalse("the real token wins: " + answer, answer.contains("请先登录"));
        assertEquals("7", backend.usersByMobile.get("13800000003").lastPost.get("id"));

        // The log must show the request's verification code but neither the user's token nor
        // either password, both of which contain "secret".
        NetworkController.Editpassword(WangleUserApplication.getInstance(), "000000", "secret1", "secret2", callback());
        waitFor("the answer", () -> answer != null);
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            log.append(item.msg).append('\n');
        }
        assertTrue(log.toString(), log.toString().contains("\"code\":\"000000\""));
        assertFalse(log.toString().contains(user.getToken()));
        assertFalse(log.toString().contains("secret"));
    }
}
