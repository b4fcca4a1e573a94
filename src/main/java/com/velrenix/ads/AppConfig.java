package com.velrenix.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.velrenix.womensaree.MyApp;

/**
 * Process-wide holder of the remote config values. The menu fills it after a successful fetch;
 * until then every string is empty and no restricted version code is known.
 */
public class AppConfig {

    private static AppConfig instance;

    /**
     * Every string starts empty, not null, and the setters keep it that way through orEmpty.
     */
    private String appPromotionUrl = "";
    private String stickersRemotePath = "";
    private String stickersFilePath = "";
    private String suitRemoteBasePath = "";
    private String suitFileName = "";
    private String backgroundBaseUrl = "";
    private String backgroundFilePath = "";
    // Null until the remote config has given a number.
    private Integer restrictedVersionCode;

    /**
     * Synchronized so that all threads share a single instance.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public String getAppPromotionUrl() {
        return appPromotionUrl;
    }

    public void setAppPromotionUrl(String appPromotionUrl) {
        this.appPromotionUrl = orEmpty(appPromotionUrl);
    }

    public String getStickersRemotePath() {
        return stickersRemotePath;
    }

    public void setStickersRemotePath(String stickersRemotePath) {
        this.stickersRemotePath = orEmpty(stickersRemotePath);
    }

    public String getStickersFilePath() {
        return stickersFilePath;
    }

    public void setStickersFilePath(String stickersFilePath) {
        this.stickersFilePath = orEmpty(stickersFilePath);
    }

    public String getSuitRemoteBasePath() {
        return suitRemoteBasePath;
    }

    public void setSuitRemoteBasePath(String suitRemoteBasePath) {
        this.suitRemoteBasePath = orEmpty(suitRemoteBasePath);
    }

    public String getSuitFileName() {
        return suitFileName;
    }

    public void setSuitFileName(String suitFileName) {
        this.suitFileName = orEmpty(suitFileName);
    }

    public String getBackgroundBaseUrl() {
        return backgroundBaseUrl;
    }

    public void setBackgroundBaseUrl(String backgroundBaseUrl) {
        this.backgroundBaseUrl = orEmpty(backgroundBaseUrl);
    }

    public String getBackgroundFilePath() {
        return backgroundFilePath;
    }

    public void setBackgroundFilePath(String backgroundFilePath) {
        this.backgroundFilePath = orEmpty(backgroundFilePath);
    }

    /**
     * Once set, the value cannot go back to null within the process.
     */
    public void setRestrictedVersionCode(int restrictedVersionCode) {
        this.restrictedVersionCode = restrictedVersionCode;
    }

    /**
     * 1 while the remote restricted version code is at or above this app's own version code,
     * else 0. With no remote value the app is not restricted.
     */
    public int getRestrictLevel() {
        if (restrictedVersionCode == null) {
            return 0;
        }
        // Example: remote 12 with own 12 gives 1, and with own 13 gives 0. If the own code is
        // unknown (0), any remote value of 0 or more gives 1.
        return restrictedVersionCode >= getOwnVersionCode() ? 1 : 0;
    }

    /**
     * This app's versionCode from the PackageManager, through the context AppUtils.init keeps
     * (or the application). Without one, 0.
     */
    private static long getOwnVersionCode() {
        // Falls back to the application when AppUtils.init has not run.
        Context context = AppUtils.appContext != null ? AppUtils.appContext : MyApp.getInstance();
        if (context == null) {
            return 0;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode exists only from Android P; older releases have only the int
            // field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return info.getLongVersionCode();
            }
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Answered as 0, which counts as an unknown own version.
            return 0;
        }
    }
}
