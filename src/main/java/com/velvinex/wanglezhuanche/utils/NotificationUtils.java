/*
 * Posts the app's status-bar notifications for push messages, chat messages and a persistent
 * running indicator. Each public static entry builds the Intent and PendingIntent for the screen
 * to open. It then creates a fresh instance, whose constructor registers the channel on Android
 * 8.0+ and makes a builder bound to it. A private fill method populates that builder before it is
 * built and passed to notify. Instances share nothing but the system NotificationManager and its
 * channels, and the notification id decides which earlier notification a new one replaces.
 */
package com.velvinex.wanglezhuanche.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.velvinex.wanglezhuanche.R;
import com.velvinex.wanglezhuanche.WangleUserApplication;
import com.velvinex.wanglezhuanche.model.AliPushMessage;
import com.velvinex.wanglezhuanche.model.ChatMsg;
import com.velvinex.wanglezhuanche.ui.ChuxingOrderInfoActivity;
import com.velvinex.wanglezhuanche.ui.ImChatActivity;
import com.velvinex.wanglezhuanche.ui.MainActivity;
import com.velvinex.wanglezhuanche.ui.MessageActivity;
import com.velvinex.wanglezhuanche.ui.WebviewActivity;

public class NotificationUtils {

    private Context context;
    /**
     * Id passed to notify; posting again with the same id replaces the shown notification instead
     * of adding a second one.
     */
    private int notificationId;
    private NotificationManager manager;
    /**
     * Bound to the channel id given to the constructor; each instance fills and posts it for a
     * single notification.
     */
    private NotificationCompat.Builder builder;

    private NotificationUtils(Context context, int notificationId, String channelId) {
        this.context = context;
        this.notificationId = notificationId;
        manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only on API 26+; below that the builder's own sound, defaults and
        // priority apply instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            Uri soundUri = null;
            // Each known id maps to a display name, importance and sound. Once a channel id
            // exists, the system keeps its first importance and sound, so editing these values
            // does not change them on devices that already created the channel.
            switch (channelId) {
                case "CHAT":
                    channelName = "聊天消息";
                    importance = NotificationManager.IMPORTANCE_HIGH;
                    soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.chat);
                    break;
                case "MESSAGE":
                    channelName = "通知消息";
                    importance = NotificationManager.IMPORTANCE_HIGH;
                    soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.chat);
                    break;
                case "ACCOUNT":
                    channelName = "账户消息";
                    importance = NotificationManager.IMPORTANCE_HIGH;
                    soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.chat);
                    break;
                case "URL":
                    channelName = "链接消息";
                    importance = NotificationManager.IMPORTANCE_HIGH;
                    soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.chat);
                    break;
                case "ORDER":
                    channelName = "订单通知";
                    importance = NotificationManager.IMPORTANCE_DEFAULT;
                    soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.message);
                    break;
                case "APP":
                    channelName = "系统信息";
                    importance = NotificationManager.IMPORTANCE_DEFAULT;
                    break;
                // Any other id gets a channel named after the id itself; with no sound set it
                // falls into the silent branch below despite its high importance.
                default:
                    channelName = channelId;
                    importance = NotificationManager.IMPORTANCE_HIGH;
                    break;
            }
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setShowBadge(true);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            // The pattern gives off/on durations in milliseconds: no delay, then a 200 ms buzz.
            channel.setVibrationPattern(new long[]{0, 200});
            if (soundUri != null) {
                channel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            } else {
                // silent channel without sound, lights, vibration or badge
                channel.setShowBadge(false);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setSound(null, null);
            }
            // Creating a channel that already exists is allowed, so every new instance can make
            // this call.
            manager.createNotificationChannel(channel);
        }
        // Below API 26 the compat builder ignores the channel id.
        builder = new NotificationCompat.Builder(context, channelId);
    }

    /**
     * Fills the shared builder for a dismissable notification. The sound is picked by type. Types
     * not listed keep the initial sound.
     */
    private void SettingBuilder(final String ticker, final String title, final String content, PendingIntent pendingIntent, final String type) {
        builder.setTicker(ticker);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(pendingIntent);
        builder.setColor(Color.RED);
        builder.setNumber(10);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        builder.setWhen(System.currentTimeMillis());
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
        // Priority and defaults take effect only below API 26; on newer versions the channel's
        // importance, lights and vibration govern.
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.message);
        // Only CHAT ends up with a different sound; MESSAGE, ACCOUNT, URL, ORDER and unlisted
        // types all get the message sound.
        switch (type) {
            case "CHAT":
                soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.chat);
                break;
            case "MESSAGE":
            case "ACCOUNT":
            case "URL":
            case "ORDER":
                soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.message);
                break;
            default:
                break;
        }
        // Like priority, this sound is used only below API 26; on 26+ the channel's own sound
        // plays.
        builder.setSound(soundUri);
        // "msg" is the value of Notification.CATEGORY_MESSAGE.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            builder.setCategory("msg");
        else
            builder.setCategory(ticker);
    }

    /**
     * Fills the builder for the running notification, using one text for ticker and title. It is
     * ongoing and not auto-cancelled, so neither a swipe nor a tap removes it; only cancelling its
     * id does.
     */
    private void RunningBuilder(final String ticker, final String content, PendingIntent pendingIntent) {
        builder.setTicker(ticker);
        builder.setContentTitle(ticker);
        builder.setContentText(content);
        builder.setContentIntent(pendingIntent);
        builder.setColor(Color.RED);
        builder.setNumber(1);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setPriority(Notification.PRIORITY_HIGH);
        // This sound applies only below API 26, since the APP channel is created without sound.
        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.running);
        builder.setSound(soundUri);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            builder.setCategory("msg");
        else
            builder.setCategory(ticker);
    }

    /**
     * Fills the builder through SettingBuilder and posts it under notificationId, replacing any
     * notification already shown with that id.
     */
    private void sendSingleLineNotification(final String ticker, final String title, final String content, PendingIntent pendingIntent, final String type) {
        SettingBuilder(ticker, title, content, pendingIntent, type);
        Notification notification = builder.build();
        manager.notify(notificationId, notification);
    }

    /**
     * Posts the running notification under notificationId, which showRunning sets to 1.
     */
    private void showRunningNotification(PendingIntent pendingIntent) {
        RunningBuilder("网乐专车", "正在运行中，请勿关闭", pendingIntent);
        Notification notification = builder.build();
        manager.notify(notificationId, notification);
    }

    /**
     * Cancels the fixed id 1 that showRunning posts with, whatever notificationId this instance
     * holds.
     */
    private void CancelRunningNotification() {
        manager.cancel(1);
    }


    /**
     * 通知消息
     */
    public static void notification(Context context, AliPushMessage message) {
        Intent intent;
        PendingIntent pendingIntent;
        // Switching on a null type throws NullPointerException; an unlisted type posts nothing.
        switch (message.getType()) {
            case "MESSAGE":
                // MESSAGE, ORDER, CHAT and ACCOUNT are shown only while a user is logged in
                // (userid above 0); URL is posted regardless.
                if (WangleUserApplication.getInstance().getUserid() > 0) {
                    intent = new Intent(context, MessageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The uptime request code gives each PendingIntent its own identity, so
                    // FLAG_UPDATE_CURRENT does not overwrite the extras of one still attached to
                    // an older notification. The int cast wraps after about 24.8 days of uptime.
                    pendingIntent = PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // The data field must parse as an int, or NumberFormatException is thrown. It
                    // also serves as the notification id, so two pushes with data "42" show as
                    // one.
                    new NotificationUtils(context, Integer.parseInt(message.getData()), "MESSAGE").sendSingleLineNotification(message.getTitle(), message.getTitle(), message.getContent(), pendingIntent, "MESSAGE");
                }
                break;
            case "ORDER":
                if (WangleUserApplication.getInstance().getUserid() > 0) {
                    intent = new Intent(context, ChuxingOrderInfoActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The order id is put as an Integer extra, and the same number is the
                    // notification id. A later push for order 7 therefore replaces the one for
                    // order 7, but not the one for order 8.
                    intent.putExtra("order_id", Integer.valueOf(message.getData()));
                    pendingIntent = PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    new NotificationUtils(context, Integer.parseInt(message.getData()), "ORDER").sendSingleLineNotification(message.getTitle(), message.getTitle(), message.getContent(), pendingIntent, "ORDER");
                }
                break;
            case "CHAT":
                if (WangleUserApplication.getInstance().getUserid() > 0) {
                    intent = new Intent(context, ImChatActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("UserAccount", message.getChat_to_username());
                    pendingIntent = PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // The id is the other party's user id, so each conversation keeps one
                    // notification.
                    new NotificationUtils(context, message.getChat_to_userid(), "CHAT").sendSingleLineNotification(message.getTitle(), message.getTitle(), message.getContent(), pendingIntent, "CHAT");
                }
                break;
            case "ACCOUNT":
                if (WangleUserApplication.getInstance().getUserid() > 0) {
                    intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    pendingIntent = PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    new NotificationUtils(context, Integer.parseInt(message.getData()), "ACCOUNT").sendSingleLineNotification(message.getTitle(), message.getTitle(), message.getContent(), pendingIntent, "ACCOUNT");
                }
                break;
            case "URL":
                // This case uses the fixed id 10002, so each URL push replaces the previous one;
                // here data is the page address, not a number.
                intent = new Intent(context, WebviewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("title", "详情");
                intent.putExtra("url", message.getData());
                intent.putExtra("canshare", false);
                pendingIntent = PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                new NotificationUtils(context, 10002, "URL").sendSingleLineNotification(message.getTitle(), message.getTitle(), message.getContent(), pendingIntent, "URL");
                break;
        }

    }

    /**
     * 聊天消息
     */
    public static void show_notification(Context context, ChatMsg msg) {
        if (WangleUserApplication.getInstance().getUserid() > 0) {
            // Messages sent from the account that matches the user's own share code are not shown.
            if (!msg.getFromAccount().equals(WangleUserApplication.getUserInfo().getSharecode())) {
                Intent intent;
                PendingIntent pendingIntent;
                String bodyText = "无消息内容";
                // TEXT shows its payload decoded with the platform default charset, PIC_FILE a
                // fixed image label, and any other type the default text.
                switch (msg.getBizType()) {
                    case "TEXT":
                        bodyText = new String(msg.getMsg().getPayload());
                        break;
                    case "PIC_FILE":
                        bodyText = "[图片消息]";
                        break;
                }
                intent = new Intent(context, ImChatActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("UserAccount", msg.getFromAccount());
                pendingIntent = PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Id 0 is shared by every chat message, so only the latest stays visible. Every
                // biz type is posted to the CHAT channel, with the chat sound.
                new NotificationUtils(context, 0, "CHAT").sendSingleLineNotification(String.format("%s:%s", msg.getMsg().getFromNickname(), bodyText), msg.getMsg().getFromNickname(), bodyText, pendingIntent, "CHAT");
            }
        }
    }

    /**
     * 启动行进通知
     */
    public static void showRunning(Context context) {
        // Tapping the running notification reopens the main screen.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Uses id 1, the id that cancelRunning removes.
        new NotificationUtils(context, 1, "APP").showRunningNotification(pendingIntent);
    }

    /**
     * 取消行进通知
     */
    public static void cancelRunning(Context context) {
        // The id 0 given here is not used by the cancel, which targets 1. Constructing the
        // instance still registers the APP channel on API 26+.
        new NotificationUtils(context, 0, "APP").CancelRunningNotification();
    }

}
