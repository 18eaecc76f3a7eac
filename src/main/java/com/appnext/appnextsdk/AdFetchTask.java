/*
 * Fetches one ad configuration over HTTP on a background thread, parses it into an AdInfo stored
 * on the shared AdLoader, and turns the outcome into listener callbacks or a reload. fetchConfig
 * reports its outcome as a status string: null, "error", "json error", "package exist", or the
 * empty string on success. onPostExecute branches on exactly those values. The task reads and
 * writes AdLoader state directly (firstTime, retryCount, currentAd, autoRefresh, handler,
 * loadTask), so it expects to run while that loader holds it as its loadTask.
 */
package com.appnext.appnextsdk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw AsyncTask: doInBackground hands the status String back as an Object and onPostExecute casts
 * it back to String.
 */
final class AdFetchTask extends AsyncTask
{
    /**
     * Shared loader that this task reads for the request and updates with the parsed ad and the
     * retry state.
     */
    final AdLoader manager;
    private Context context;

    public AdFetchTask(AdLoader manager, Context context)
    {
        this.manager = manager;
        this.context = context;
    }

    /**
     * Runs on the worker thread: it POSTs the configuration request and parses ads[0] plus the
     * "text" and "rnd" objects. It returns "" only when all of these hold: every required field is
     * non-empty, the advertised package is not installed, and any direct-APK conditions pass. That
     * path also sets currentAd and resets retryCount.
     */
    private String fetchConfig()
    {
        int i;
        HttpClient httpclient;
        HttpPost httppost;
        String s;
        try
        {
            // i is the install-allowed flag; it stays 1 unless the unknown-sources setting later
            // reads other than 1 or is missing.
            i = 1;
            HttpParams basichttpparams = new BasicHttpParams();
            basichttpparams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            // Connecting gives up after 4 s and reading after 8 s of silence, so a slow server
            // ends in "error" instead of a stalled task.
            HttpConnectionParams.setConnectionTimeout(basichttpparams, 4000);
            HttpConnectionParams.setSoTimeout(basichttpparams, 8000);
            httpclient = new DefaultHttpClient(basichttpparams);
            String s1 = "&firsttime=0";
            // Only a first-time request sends firsttime=1, and it calls getSerialNumber on the
            // loader first.
            if (manager.firstTime)
            {
                manager.getSerialNumber();
                s1 = "&firsttime=1";
            }
            try
            {
                // Any exception while building this request, such as from the advertising-id
                // lookup or an illegal URI, returns null, which onPostExecute ignores without any
                // callback.
                httppost = new HttpPost("http://admin.adnetwork.example/configuration.aspx?id=" + manager.placementId + "&adsid=" + manager.getAdvertisingId(context)
                        + "&device=" + AdLoader.getUserAgent() + s1 + "&canSave=" + manager.limitAdTracking);
                // s doubles as the result for the network and JSON failures below.
                s = "error";
            }
            catch (Exception exception)
            {
                Log.e("AdNetwork SDK", "problem with the placementID");
                return null;
            }
        }
        catch (Exception exception)
        {
            return null;
        }
        String body;
        try
        {
            // Stored cookies go out with the request and are saved right after the response
            // arrives, before the body is read.
            HttpResponse httpresponse = httpclient.execute(httppost, CookieStorage.createHttpContext(context));
            CookieStorage.saveCookies(context);
            body = EntityUtils.toString(httpresponse.getEntity());
            if (body == null)
                return "error";
        }
        catch (Exception exception)
        {
            return s;
        }
        finally
        {
            // The connection manager is shut down on every path out of this block, including the
            // early returns.
            httpclient.getConnectionManager().shutdown();
        }
        try
        {
            try
            {
                // A body with an empty callback object and an empty body both count as plain
                // errors, not JSON errors.
                if (body.equals("{\"rnd\": {\"cb\":\"\"},}"))
                    return "error";
                if (body.equals(""))
                    return "error";
                AdInfo adinfo = new AdInfo();
                JSONObject jsonobject = new JSONObject(body);
                // Required keys are read with getString/getJSONArray, so a missing one throws
                // JSONException and the method returns "error".
                adinfo.blurb = jsonobject.getJSONArray("ads").getJSONObject(0).getString("blurb");
                adinfo.thumbnailUrl = jsonobject.getJSONArray("ads").getJSONObject(0).getString("thumbnail_url");
                if (adinfo.thumbnailUrl.startsWith("//"))
                    adinfo.thumbnailUrl = "http:" + adinfo.thumbnailUrl;
                adinfo.title = jsonobject.getJSONArray("ads").getJSONObject(0).getString("title");
                adinfo.caption = jsonobject.getJSONObject("text").getString("caption");
                adinfo.playText = jsonobject.getJSONObject("text").getString("play");
                adinfo.campaign = jsonobject.getJSONArray("ads").getJSONObject(0).getString("campaign");
                adinfo.bannerId = jsonobject.getJSONArray("ads").getJSONObject(0).getString("id");
                adinfo.androidPackage = jsonobject.getJSONArray("ads").getJSONObject(0).getString("androPck");
                adinfo.androidActivity = jsonobject.getJSONArray("ads").getJSONObject(0).getString("androAct");
                adinfo.shouldTerminate = jsonobject.getBoolean("shouldTerminate");
                // Both pubapp reads share one catch, so if the banner-level key is missing the
                // zone-level one is not read either.
                try
                {
                    adinfo.bannerPubApp = jsonobject.getJSONArray("ads").getJSONObject(0).getString("pubapp");
                    adinfo.zonePubApp = jsonobject.getString("pubapp");
                }
                catch (Exception exception2) { }
                try
                {
                    // Optional links default to the empty string, which the direct-APK check below
                    // treats as absent.
                    adinfo.affiliateLink = jsonobject.getJSONArray("ads").getJSONObject(0).getString("affLink");
                }
                catch (Exception exception3)
                {
                    adinfo.affiliateLink = "";
                }
                try
                {
                    adinfo.affiliateLink1 = jsonobject.getJSONArray("ads").getJSONObject(0).getString("affLink1");
                }
                catch (Exception exception4)
                {
                    adinfo.affiliateLink1 = "";
                }
                try
                {
                    adinfo.apkUrl = jsonobject.getJSONArray("ads").getJSONObject(0).getString("androApk");
                }
                catch (Exception exception5)
                {
                    adinfo.apkUrl = "";
                }
                adinfo.zoneId = jsonobject.getString("zoneid");
                adinfo.callback = jsonobject.getJSONObject("rnd").getString("cb");
                try
                {
                    // A missing webview flag defaults to false.
                    adinfo.useWebView = jsonobject.getJSONObject("text").getBoolean("webview");
                }
                catch (Exception exception6)
                {
                    adinfo.useWebView = false;
                }
                // A required field that is present but empty rejects the ad as "json error", which
                // onPostExecute handles like an installed package and retries.
                if (adinfo.blurb.equals("") || adinfo.thumbnailUrl.equals("") || adinfo.caption.equals("") || adinfo.title.equals("") || adinfo.playText.equals("") || adinfo.campaign.equals("") || adinfo.bannerId.equals("") || adinfo.androidPackage.equals("") || adinfo.bannerPubApp.equals("") || adinfo.zonePubApp.equals(""))
                    return "json error";
                // Ads for apps already on the device are skipped; retryCount counts these skips
                // and goes back to 0 only on success.
                if (AdLoader.isPackageInstalled(context, adinfo.androidPackage))
                {
                    manager.retryCount++;
                    return "package exist";
                }
                try
                {
                    // From API 17 the unknown-sources setting is read from Settings.Global, and
                    // before that from Settings.Secure.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    {
                        if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS) != 1)
                            i = 0;
                    } else
                    if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS) != 1)
                    {
                        i = 0;
                    }
                }
                catch (Settings.SettingNotFoundException settingnotfoundexception)
                {
                    i = 0;
                }
                // Direct APK ads need unknown sources enabled and a usable download target
                if (!adinfo.apkUrl.equals("") && adinfo.affiliateLink.equals(""))
                {
                    // Example: apkUrl set, affiliateLink empty and unknown sources off gives i ==
                    // 0, so the ad is dropped as "package exist" and another one is requested.
                    if (i == 0)
                        return "package exist";
                    if (!AdLoader.canInstallApk(context))
                        return "package exist";
                }
                // getBitmap is called on this worker thread before currentAd is published.
                manager.getBitmap(adinfo.thumbnailUrl);
                manager.currentAd = adinfo;
            }
            catch (JSONException jsonexception)
            {
                return s;
            }
            manager.retryCount = 0;
            return "";
        }
        catch (Exception exception)
        {
        }
        // Reached only when a non-JSON exception escaped the parsing block.
        return "error";
    }

    /**
     * Ignores its parameters; all input comes from the loader and context given to the
     * constructor.
     */
    protected final Object doInBackground(Object aobj[])
    {
        return fetchConfig();
    }

    /**
     * Runs on the main thread with fetchConfig's status string.
     */
    protected final void onPostExecute(Object obj)
    {
        String s = (String)obj;
        super.onPostExecute(s);
        try
        {
            // A null status means the request was never sent, so nothing is reported.
            if (s != null)
            {
                // Any status other than the two skip statuses is either "error" or the empty
                // success string.
                if (!s.equals("package exist") && !s.equals("json error"))
                {
                    if (s.equals("error"))
                    {
                        if (manager.listener != null)
                            manager.listener.onAdError();
                        if (AdLoader.reporter != null)
                            AdLoader.reporter.onError();
                    } else
                    {
                        // Success sets autoRefresh again, so a later skip gets one delayed refresh
                        // again.
                        manager.autoRefresh = true;
                        if (manager.listener != null)
                            manager.listener.onAdLoaded();
                        if (AdLoader.tracker != null)
                            AdLoader.tracker.onAdLoaded();
                    }
                } else
                if (manager.handler == null)
                {
                    // With no handler yet and autoRefresh set, a skip clears the flag, schedules
                    // refreshRunnable for 60 s later and reloads at once. If autoRefresh is
                    // already clear, the skip is reported as an error and the flag is set again.
                    if (manager.autoRefresh)
                    {
                        manager.autoRefresh = false;
                        manager.handler = new Handler();
                        manager.handler.postDelayed(manager.refreshRunnable, 60000L);
                        // The running task is cancelled and reset before requestAds, so the new
                        // request gets a fresh loadTask.
                        manager.loadTask.cancel(true);
                        manager.resetLoadTask();
                        manager.requestAds(context, manager.placementId);
                    } else
                    {
                        manager.autoRefresh = true;
                        if (manager.listener != null)
                            manager.listener.onAdError();
                        if (AdLoader.reporter != null)
                            AdLoader.reporter.onError();
                    }
                } else
                {
                    // Once a handler exists, every skip reloads at once without scheduling another
                    // timer.
                    manager.loadTask.cancel(true);
                    manager.resetLoadTask();
                    manager.requestAds(context, manager.placementId);
                }
            }
        }
        catch (Exception exception)
        {
        }
    }
}
