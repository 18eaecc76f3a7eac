package com.appnext.appnextsdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebViewClient;

import com.adnetwork.standin.AdNetworkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewLinksTest {

    /**
     * This is the page the web placement's ad loads; openWebAd waits until the web view's last
     * loaded URL equals it.
     */
    private static final String LANDING = "http://www.adnetwork.example/landing/102.html";
    private final Application application = RuntimeEnvironment.getApplication();
    private final ShadowApplication host = shadowOf(application);

    private AdNetworkServer server;
    private Appnext appnext;

    /** Clicks the web-view ad, waits for its page and hands back the page's link handler. */
    private WebViewClient openWebAd() throws Exception {
        server = Host.server();
        Host.downloadService();
        appnext = Host.popup("web-placement");
        appnext.installButton.performClick();
        Host.runUntil(() -> LANDING.equals(shadowOf(appnext.webView).getLastLoadedUrl()));
        assertEquals(View.VISIBLE, appnext.webViewContainer.getVisibility());
        // Activities and services started while opening the ad are drained so each test sees only
        // what its own links start. The empty loop pops services until none is left.
        host.clearNextStartedActivities();
        while (host.getNextStartedService() != null);
        return shadowOf(appnext.webView).getWebViewClient();
    }

    @Test
    public void theAdsPageOpensInTheWebViewAndAMarketLinkOpensTheMarket() throws Exception {
        WebViewClient links = openWebAd();
        assertTrue(links.shouldOverrideUrlLoading(appnext.webView, "https://play.google.com/store/apps/details?id=com.example.words"));
        assertEquals("market://details?id=com.example.words", host.getNextStartedActivity().getDataString());
        assertEquals(View.GONE, appnext.webViewContainer.getVisibility());
        assertFalse(appnext.isShowing());
    }

    @Test
    public void appLinksCloseDownloadInsideTheFolderAndSendTheEmail() throws Exception {
        WebViewClient links = openWebAd();
        links.shouldOverrideUrlLoading(appnext.webView, "appnext://close");
        assertEquals(View.GONE, appnext.webViewContainer.getVisibility());

        String apk = "appnext://{\"urlType\":true,\"urlApp\":\"http://www.adnetwork.example/apk/com.example.words.apk\",\"zoneId\":\"z-web\",\"bannerId\":\"102\",\"androidPackage\":\"";
        links.shouldOverrideUrlLoading(appnext.webView, apk + "../../escape\"}");
        // A package name that climbs out of the folder starts no service. A plain name gets a
        // location under the files folder's appnext directory.
        assertNull(host.getNextStartedService());
        links.shouldOverrideUrlLoading(appnext.webView, apk + "com.example.words\"}");
        assertEquals(application.getFilesDir() + "/appnext/com.example.words.apk", host.getNextStartedService().getStringExtra("location"));

        // urlType false selects the e-mail action. The link is followed before and after an
        // account is added, and only one SetEmailV1 is seen, carrying that account's address.
        String email = "appnext://{\"urlType\":false,\"zoneId\":\"z-web\",\"bannerId\":\"102\",\"bPa\":\"pub.words\",\"zPa\":\"host.app\"}";
        links.shouldOverrideUrlLoading(appnext.webView, email);
        shadowOf(AccountManager.get(application)).addAccount(new Account("reader@example.com", "com.google"));
        links.shouldOverrideUrlLoading(appnext.webView, email);
        Host.runUntil(() -> appnext.shownDialog != null);
        assertEquals(1, server.requests("/AdminService.asmx/SetEmailV1").size());
        assertEquals("reader@example.com", server.requests("/AdminService.asmx/SetEmailV1").get(0).params.get("email"));
    }

    @Test
    public void anApkLinkDownloadsOnlyWhenUnknownSourcesAreAllowed() throws Exception {
        WebViewClient links = openWebAd();
        String apk = "http://www.adnetwork.example/apk/com.example.words.apk";
        // Before unknown sources are allowed, an APK URL goes to an ACTION_VIEW activity and no
        // download starts.
        links.shouldOverrideUrlLoading(appnext.webView, apk);
        assertEquals(Intent.ACTION_VIEW, host.getNextStartedActivity().getAction());
        assertNull(host.getNextStartedService());

        Settings.Global.putInt(application.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 1);
        links.shouldOverrideUrlLoading(appnext.webView, apk);
        // Once unknown sources are allowed, the download service gets the URL and an added_info
        // value, and the download progress shows.
        Intent download = host.getNextStartedService();
        assertEquals(apk, download.getStringExtra("url"));
        assertEquals(8349, download.getIntExtra("added_info", 0));
        assertEquals(View.VISIBLE, appnext.downloadProgressView.getVisibility());
    }
}
