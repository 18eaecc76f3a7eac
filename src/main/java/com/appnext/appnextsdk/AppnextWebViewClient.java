/*
 * Intercepts navigation inside the ad web view and routes each URL by its form. Store links open
 * the market app and hide the ad, and the appnext close URL hides the web view. Other appnext URLs
 * carry JSON that either starts a download through DownloadService or sends an EmailTask. URLs
 * ending in .apk are downloaded into the app's private appnext folder when installs are allowed,
 * and are otherwise handed to an external viewer. Every other URL loads in the same web view.
 */
package com.appnext.appnextsdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

final class AppnextWebViewClient extends WebViewClient
{
    final Appnext appnext;

    AppnextWebViewClient(Appnext appnext1)
    {
        appnext = appnext1;
    }

    /**
     * Builds filesDir/appnext/<package>.apk and returns it only if its canonical path stays inside
     * the appnext folder, so a package name such as ../x gives null. An IOException also gives
     * null.
     */
    private String apkLocation(String packageName)
    {
        String location = appnext.context.getFilesDir().getAbsolutePath() + "/appnext/" + packageName + ".apk";
        try
        {
            // The trailing separator makes a sibling folder such as appnext2 fail the prefix test.
            String base = (new File(appnext.context.getFilesDir(), "appnext")).getCanonicalPath() + File.separator;
            if ((new File(location)).getCanonicalPath().startsWith(base))
                return location;
        }
        catch (IOException ioexception) { }
        return null;
    }

    public final boolean shouldOverrideUrlLoading(WebView webview, String s)
    {
        // Returning true tells the web view that this method handled the URL. Only a null URL
        // returns false; the early return for a rejected APK path still returns true.
        boolean flag = true;
        if (s == null)
        {
            flag = false;
        } else
        {
            if (s.startsWith("https://play.google.com/store/apps/"))
                s = s.replace("https://play.google.com/store/apps/", "market://");
            if (s.startsWith("market://"))
            {
                appnext.openMarket(s);
                appnext.webViewContainer.setVisibility(View.GONE);
                appnext.hideAd();
            } else
            if (s.equals("appnext://close"))
            {
                appnext.webViewContainer.setVisibility(View.GONE);
            } else
            if (s.startsWith("appnext"))
            {
                // The payload after the "appnext://" prefix is a JSON object
                String payload = s.substring(10);
                try
                {
                    // Malformed JSON or a missing key is swallowed by the catch below, and the URL
                    // still counts as handled.
                    JSONObject jsonobject = new JSONObject(payload);
                    // urlType true means an APK download; false means an email send, which happens
                    // only when getEmail is non-empty.
                    if (jsonobject.getBoolean("urlType"))
                    {
                        String location = apkLocation(jsonobject.getString("androidPackage"));
                        if (location == null)
                            return flag;
                        Intent intent = new Intent(appnext.context, DownloadService.class);
                        intent.putExtra("url", jsonobject.getString("urlApp"));
                        intent.putExtra("location", location);
                        intent.putExtra("package", jsonobject.getString("androidPackage"));
                        intent.putExtra("guid", "");
                        intent.putExtra("isApk", "1");
                        intent.putExtra("zone", jsonobject.getString("zoneId"));
                        intent.putExtra("banner", jsonobject.getString("bannerId"));
                        // One DownloadReceiver is created lazily and then reused for later
                        // downloads.
                        if (appnext.downloadReceiver == null)
                            appnext.downloadReceiver = appnext.new DownloadReceiver(new Handler());
                        intent.putExtra("receiver", appnext.downloadReceiver);
                        // bindService lets downloadConnection fill appnext.downloadService;
                        // startService starts the download with these extras.
                        appnext.context.bindService(intent, appnext.downloadConnection, Context.BIND_AUTO_CREATE);
                        appnext.context.startService(intent);
                    } else
                    if (!appnext.getEmail().equals(""))
                    {
                        AdInfo adinfo = new AdInfo();
                        adinfo.zoneId = jsonobject.getString("zoneId");
                        adinfo.bannerId = jsonobject.getString("bannerId");
                        adinfo.bannerPubApp = jsonobject.getString("bPa");
                        adinfo.zonePubApp = jsonobject.getString("zPa");
                        (new EmailTask(appnext, (byte)0)).execute(new AdInfo[] {
                            adinfo
                        });
                    }
                }
                catch (Exception e)
                {
                }
            } else
            {
                if (s.endsWith(".apk"))
                {
                    // Stays false when the setting is absent, so a missing setting counts as
                    // installs blocked.
                    boolean nonMarketAllowed = false;
                    try
                    {
                        int setting;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            setting = Settings.Global.getInt(appnext.context.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS);
                        else
                            setting = Settings.Secure.getInt(appnext.context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS);
                        if (setting == 1)
                            nonMarketAllowed = true;
                    }
                    catch (Settings.SettingNotFoundException settingnotfoundexception) { }
                    String location1 = null;
                    // location1 stays null unless installs are allowed, canInstallApk passes and
                    // the path check succeeds; any of these failing falls back to opening the URL
                    // externally.
                    if (nonMarketAllowed && appnext.canInstallApk())
                        location1 = apkLocation(appnext.currentAd.androidPackage);
                    if (location1 != null)
                    {
                        appnext.prepareApkDownload();
                        appnext.downloadProgressView.setVisibility(View.VISIBLE);
                        Intent intent1 = new Intent(appnext.context, DownloadService.class);
                        intent1.putExtra("url", s);
                        intent1.putExtra("location", location1);
                        intent1.putExtra("package", appnext.currentAd.androidPackage);
                        intent1.putExtra("isApk", "1");
                        intent1.putExtra("banner", appnext.currentAd.bannerId);
                        if (appnext.downloadReceiver == null)
                            appnext.downloadReceiver = appnext.new DownloadReceiver(new Handler());
                        intent1.putExtra("receiver", appnext.downloadReceiver);
                        intent1.putExtra("added_info", 8349);
                        appnext.context.bindService(intent1, appnext.downloadConnection, Context.BIND_AUTO_CREATE);
                        appnext.context.startService(intent1);
                    } else
                    {
                        appnext.hideAd();
                        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context
                        // that may not be an Activity.
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appnext.context.startActivity(intent2);
                    }
                    // The web view is hidden after either APK path.
                    appnext.webViewContainer.setVisibility(View.GONE);
                } else
                    webview.loadUrl(s);
            }
        }
        return flag;
    }
}
