/*
 * Starts ad requests for a placement and supplies the device data they carry. requestAds stores
 * the placement id and runs a new AdFetchTask on the shared thread pool, keeping it in loadTask
 * until resetLoadTask clears it. The device id lives in the private "adnetworkDevice" preferences,
 * and firstTime stays true until getSerialNumber has read or created it. Static helpers report the
 * user agent, whether a package is installed and whether an APK can be saved.
 */
package com.appnext.appnextsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import java.net.URLEncoder;
import java.util.UUID;

/** Loads the ads of a placement from the ad network, one AdFetchTask at a time. */
public final class AdLoader {

    /** Told when no ad could be loaded; set by the host. */
    public static ErrorListener reporter;
    /** Marks a loaded ad; set by the host. */
    public static CallbackMarker tracker;

    private final Context context;
    boolean firstTime;
    String placementId;
    boolean limitAdTracking;
    AdEventListener listener;
    int retryCount;
    AdInfo currentAd;
    boolean autoRefresh = true;
    Handler handler;
    final Runnable refreshRunnable = new ClearFieldTask(this);
    AdFetchTask loadTask;

    AdLoader(Context context) {
        this.context = context;
        // An empty stored id means none has been made on this device yet, so the loader starts out
        // marked as first time.
        firstTime = preferences().getString("deviceId", "").equals("");
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("adnetworkDevice", Context.MODE_PRIVATE);
    }

    void requestAds(Context context, String placementId) {
        this.placementId = placementId;
        loadTask = new AdFetchTask(this, context);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[0]);
    }

    void resetLoadTask() {
        loadTask = null;
    }

    AdInfo getCurrentAd() {
        return currentAd;
    }

    /** The id of this device, made and kept at its first request. */
    String getSerialNumber() {
        String id = preferences().getString("deviceId", "");
        if (id.equals("")) {
            id = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is on disk before it is returned, and later
            // calls read this same id instead of making a new one.
            preferences().edit().putString("deviceId", id).commit();
        }
        firstTime = false;
        return id;
    }

    String getAdvertisingId(Context context) {
        // limitAdTracking is set as a side effect, so it is only current after this method has
        // run.
        limitAdTracking = AdvertisingInfo.isLimitAdTrackingEnabled(context);
        return AdvertisingInfo.getAdvertisingId(context);
    }

    static String getUserAgent() {
        // If encoding throws, the bare word "android" is sent as the user agent instead.
        try {
            return URLEncoder.encode("android " + Build.VERSION.SDK_INT + " " + Build.MANUFACTURER + " " + Build.MODEL, "UTF-8");
        } catch (Exception e) {
            return "android";
        }
    }

    static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether an APK can be downloaded to the app's files folder. */
    static boolean canInstallApk(Context context) {
        return context.getFilesDir() != null && context.getFilesDir().canWrite();
    }

    /** Fetches the thumbnail into the cache that the popup shows it from. */
    void getBitmap(String url) {
        // Downloads and caches in one synchronous step, so this must run off the main thread.
        Appnext.imageLoader.cacheBitmap(url, Appnext.imageLoader.downloadBitmap(url));
    }
}
