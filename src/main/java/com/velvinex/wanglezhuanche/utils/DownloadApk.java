/*
 * Queues an APK download into the app's external downloads folder under a fixed name and keeps the
 * queued id in static state. A completion receiver compares each broadcast against that id and
 * launches the installer when it matches. registerBroadcast must run before the download finishes,
 * or the install is never offered. Because the destination name never changes, removeFile clears a
 * leftover copy before a new download.
 */
package com.velvinex.wanglezhuanche.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Downloads a new APK through Android's DownloadManager and, once it is complete, offers to
 * install it.
 */
public class DownloadApk {
    static final String APK_NAME = "wanglezhuanche.apk";
    /**
     * -1 means nothing is queued. Only one id is kept, so a second downloadApk call replaces the
     * first and the earlier download is no longer installed.
     */
    private static long downloadId = -1;
    private static BroadcastReceiver receiver;

    public static void registerBroadcast(Context context) {
        // Registers at most once per process. The receiver sits on the application context, so it
        // stays registered after the calling activity ends.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Completion broadcasts for other downloads, or any that arrive before something
                // is enqueued, are ignored.
                if (id == downloadId && id != -1) {
                    install(c, id);
                }
            }
        };
        context.getApplicationContext().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /** Deletes an APK left by an earlier download. */
    public static void removeFile(Context context) {
        File apk = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), APK_NAME);
        if (apk.exists()) {
            apk.delete();
        }
    }

    public static void downloadApk(Context context, String url, String title, String appName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(appName);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, APK_NAME);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = manager.enqueue(request);
    }

    private static void install(Context context, long id) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri apk = manager.getUriForDownloadedFile(id);
        // A null URI means the download did not complete successfully, so the user gets an error
        // toast instead of an installer.
        if (apk == null) {
            ToastUtils.error(context, "下载失败");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apk, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the receiver's context need not be an activity. The read
        // grant lets the installer open the download manager's content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
