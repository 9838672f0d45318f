/*
 * Checks chat and push notifications. IM messages delivered through the MIMC library reach the
 * logged-in user, are saved and notified, and open the chat screen, whose sends and replies travel
 * through a second MIMC user logged in as the driver. Push messages become notifications whose
 * channel, sound and target screen follow their type and whether someone is logged in. Each test
 * first builds the state it needs, such as a logged-in user or a driver at the backend, and only
 * then starts screens.
 */
package com.velvinex.wanglezhuanche;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.velvinex.wanglezhuanche.model.AliPushMessage;
import com.velvinex.wanglezhuanche.model.ChatMsg;
import com.velvinex.wanglezhuanche.model.User;
import com.velvinex.wanglezhuanche.ui.ChuxingOrderInfoActivity;
import com.velvinex.wanglezhuanche.ui.ImChatActivity;
import com.velvinex.wanglezhuanche.ui.MainActivity;
import com.velvinex.wanglezhuanche.ui.MessageActivity;
import com.velvinex.wanglezhuanche.utils.MsgHelper;
import com.velvinex.wanglezhuanche.utils.NotificationUtils;
import com.velvinex.wanglezhuanche.utils.UserManager;
import com.xiaomi.mimc.MIMCMessage;
import com.xiaomi.mimc.MIMCServerAck;
import com.xiaomi.mimc.MIMCUser;
import com.xiaomi.mimc.common.MIMCConstant;
import com.xiaomi.mimc.handler.MIMCMessageHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTest {

    /**
     * A chat payload is a ChatMsg.Msg holding the text's UTF-8 bytes, the sender's nickname and
     * the current time, serialized by Gson and encoded as UTF-8 again.
     */
    private static byte[] payload(String text, String nickname) {
        return new Gson().toJson(new ChatMsg.Msg(text.getBytes(StandardCharsets.UTF_8), nickname, System.currentTimeMillis())).getBytes(StandardCharsets.UTF_8);
    }

    private static NotificationManager notifications() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    private static Intent opens(Notification notification) {
        // The intent saved in the notification's PendingIntent is the screen a tap on it would
        // open.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void theImUserIsMadeOnlyForALoggedInUser() {
        // No loginAs here, so the main screen starts without a user and must make no IM user.
        startMain();
        assertNull(UserManager.getInstance().getMIMCUser());
    }

    @Test
    public void incomingChatIsNotifiedSavedAndShownInTheChatScreen() throws Exception {
        User user = loginAs("13800000080");
        String driverId = post("/stand-in/driver", "nickname", "刘师傅", "carnumber", "京D80808", "chexing", "银色轿车", "mobile", "13700000080",
                "lat", String.valueOf(LAT), "lng", String.valueOf(LNG)).get("message").getAsString();
        // The backend returns the new driver's id under "message"; the driver's IM account is that
        // id prefixed with "driver".
        String partner = "driver" + driverId;
        startMain();
        // The user's IM account is its sharecode, and it is already online once the main screen
        // has started.
        assertEquals(user.getSharecode(), UserManager.getInstance().getMIMCUser().getAppAccount());
        assertEquals(MIMCConstant.OnlineStatus.ONLINE, UserManager.getInstance().getStatus());

        // Sent as the driver without a driver ever logging in; the resulting notification carries
        // the text and opens the chat with that partner.
        assertTrue(MIMCUser.deliver(partner, user.getSharecode(), payload("到了吗", "刘师傅"), "TEXT"));
        waitFor("the notification", () -> shadowOf(notifications()).size() == 1);
        Notification chat = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("到了吗", shadowOf(chat).getContentText().toString());
        assertEquals("the chat channel, with its sound", "CHAT", chat.getChannelId());
        assertEquals(partner, opens(chat).getStringExtra("UserAccount"));
        assertEquals(ImChatActivity.class.getName(), opens(chat).getComponent().getClassName());
        MIMCUser.deliver(partner, user.getSharecode(), payload("", "刘师傅"), "PIC_FILE");
        // The picture replaces the text in the same single notification and shows a fixed label,
        // since its payload text is empty.
        waitFor("the picture", () -> "[图片消息]".equals(String.valueOf(shadowOf(shadowOf(notifications()).getAllNotifications().get(0)).getContentText())));
        // A message from the user's own account is saved to history but posts no notification, as
        // the assertion below checks.
        MIMCUser.deliver(user.getSharecode(), user.getSharecode(), payload("我自己", "我"), "TEXT");
        // History counts all three messages: the text, the picture and the self-addressed one.
        waitFor("all three saved", () -> MsgHelper.getP2PHistory(RuntimeEnvironment.getApplication(), user.getSharecode()).size() == 3);
        assertEquals("no notification of the user's own message", "[图片消息]",
                String.valueOf(shadowOf(shadowOf(notifications()).getAllNotifications().get(0)).getContentText()));

        List<MIMCMessage> received = new ArrayList<>();
        // A second IM user, logged in as the driver, collects through handleMessage what the chat
        // screen sends.
        MIMCUser driver = MIMCUser.newInstance(partner);
        driver.registerMessageHandler(new MIMCMessageHandler() {
            @Override
            public void handleMessage(List<MIMCMessage> messages) {
                received.addAll(messages);
            }

            @Override
            public void handleServerAck(MIMCServerAck serverAck) {
            }

            @Override
            public void handleSendMessageTimeout(MIMCMessage message) {
            }
        });
        driver.login();
        // Launched with the notification's own intent, so it opens the conversation with partner.
        ImChatActivity screen = launch(ImChatActivity.class, opens(chat));
        waitFor("the partner's name", () -> "刘师傅".contentEquals(screen.getSupportActionBar().getTitle()));
        ListView list = screen.findViewById(R.id.chat_list);
        // Entries read "nickname：text"; this conversation holds the driver's text and picture, not
        // the self-addressed message.
        assertEquals("刘师傅：到了吗", list.getAdapter().getItem(0));
        assertEquals(2, list.getAdapter().getCount());
        // Opening the chat posts a read mark for the partner, which the backend records under
        // ToUserAccount.
        waitFor("marked read", () -> backend.chatReads.stream().anyMatch(r -> partner.equals(r.get("ToUserAccount"))));
        ((EditText) screen.findViewById(R.id.chat_input)).setText("马上到");
        screen.findViewById(R.id.chat_send).performClick();
        // The send has already reached the driver's handler here, with no wait; the payload is
        // decoded back through ChatMsg.Msg to its UTF-8 text.
        assertEquals("马上到", new String(new Gson().fromJson(new String(received.get(0).getPayload(), StandardCharsets.UTF_8), ChatMsg.Msg.class).getPayload(), StandardCharsets.UTF_8));
        driver.sendMessage(user.getSharecode(), payload("好的", "刘师傅"), "TEXT");
        // The driver's reply follows the user's own message, making four entries.
        waitFor("the answer", () -> list.getAdapter().getCount() == 4);
        assertEquals("我：马上到", list.getAdapter().getItem(2));
        assertEquals("刘师傅：好的", list.getAdapter().getItem(3));
    }

    private static AliPushMessage push(String type, String data) {
        // Gson reads the unquoted names and single quotes of this template; type and data are
        // filled in, and every push names driver9 as its chat partner.
        return new Gson().fromJson(String.format("{type:'%s',title:'标题',content:'内容',data:'%s',chat_to_username:'driver9',chat_to_userid:9}", type, data), AliPushMessage.class);
    }

    @Test
    public void pushesPostOnlyForAUserButLinksAlwaysAndOpenTheirScreens() throws Exception {
        String[] types = {"MESSAGE", "ORDER", "CHAT", "ACCOUNT", "URL"};
        for (String type : types) {
            // Only the URL push carries a link as data; the others carry 42.
            NotificationUtils.notification(RuntimeEnvironment.getApplication(), push(type, type.equals("URL") ? "https://example.org/a" : "42"));
        }
        // With nobody logged in only the link push is posted, under id 10002.
        assertEquals("logged out, only the link", 1, shadowOf(notifications()).size());
        assertEquals("https://example.org/a", opens(shadowOf(notifications()).getNotification(10002)).getStringExtra("url"));

        loginAs("13800000081");
        Class<?>[] screens = {MessageActivity.class, ChuxingOrderInfoActivity.class, ImChatActivity.class, MainActivity.class};
        Intent[] opened = new Intent[4];
        for (int i = 0; i < 4; i++) {
            // Cancelling first leaves this type's notification as the only one, item 0.
            notifications().cancelAll();
            NotificationUtils.notification(RuntimeEnvironment.getApplication(), push(types[i], "42"));
            Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
            opened[i] = opens(posted);
            assertEquals(screens[i].getName(), opened[i].getComponent().getClassName());
            // Each type posts on a channel named after it and opens its own screen:
            // MessageActivity, ChuxingOrderInfoActivity, ImChatActivity and MainActivity, in the
            // order of types.
            assertEquals(types[i], posted.getChannelId());
        }
        // The order push passes its data as the int extra order_id, and the chat push opens the
        // conversation named by chat_to_username.
        assertEquals(42, opened[1].getIntExtra("order_id", 0));
        assertEquals("driver9", opened[2].getStringExtra("UserAccount"));
        String base = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/";
        // Channel sounds are raw resources addressed by package name and resource id.
        assertEquals(base + R.raw.message, notifications().getNotificationChannel("ORDER").getSound().toString());
        assertEquals(base + R.raw.chat, notifications().getNotificationChannel("CHAT").getSound().toString());
        assertEquals(2131623936, R.raw.running);

        NotificationUtils.showRunning(RuntimeEnvironment.getApplication());
        // The running notification, id 1, is an ongoing event; cancelRunning removes it again.
        assertTrue((shadowOf(notifications()).getNotification(1).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        NotificationUtils.cancelRunning(RuntimeEnvironment.getApplication());
        assertNull(shadowOf(notifications()).getNotification(1));
    }
}
