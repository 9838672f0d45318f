/*
 * Holds one process-wide instance bound to the application context. It asks the package manager
 * whether the system download provider is enabled, and can open that provider's app-details screen
 * so the user can switch it back on.
 */
package com.velvinex.wanglezhuanche.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Whether Android's download manager can be used, and its settings page when it is switched off.
 */
public class DownLoadUtils {
    private static final String DOWNLOAD_PROVIDER = "com.android.providers.downloads";
    private static DownLoadUtils instance;
    private final Context context;

    private DownLoadUtils(Context context) {
        // Keeping only the application context lets the singleton outlive whichever activity first
        // asked for it.
        this.context = context.getApplicationContext();
    }

    public static synchronized DownLoadUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DownLoadUtils(context);
        }
        return instance;
    }

    /** False when the user has switched the download manager off. */
    public boolean canDownload() {
        try {
            // The default state and the explicitly enabled state both count as usable. Only the
            // three disabled states return false.
            int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOAD_PROVIDER);
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (IllegalArgumentException e) {
            // The package manager throws this when no package of that name is installed, which is
            // treated as unable to download.
            return false;
        }
    }

    /** Opens the download manager's app settings, where the user can switch it on. */
    public void skipToDownloadManager() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + DOWNLOAD_PROVIDER));
        // NEW_TASK is required because the stored context is the application, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
