/*
 * Robolectric tests of what a click on the install button does. For a market ad it records the
 * click, opens the market page with a referrer that ends in the click guid, and later reports the
 * open. For an APK ad, DownloadService fetches the file, the package installer starts, and the
 * install is reported before the app is launched. A package name that leaves the download folder,
 * a failed download or an unknown banner each stop the flow with only the progress view hidden.
 */
package com.appnext.appnextsdk;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;

import com.adnetwork.standin.AdNetworkServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClickTrackingTest {

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Started activities and services are read from this shadow in order, and each getNext call
     * removes the entry it returns.
     */
    private final ShadowApplication host = shadowOf(application);

    @Test
    public void aMarketAdsClickIsTrackedAndOpensTheMarketThenReportsTheOpen() throws Exception {
        AdNetworkServer server = Host.server();
        // The service is registered for binding before the click, so the click's bind finds it.
        Host.downloadService();
        Appnext appnext = Host.popup("demo-placement");
        appnext.installButton.performClick();
        // The click progress shows at once, before any request completes. It is hidden again once
        // the market has been opened.
        assertEquals(View.VISIBLE, appnext.clickProgressView.getVisibility());
        Host.runUntil(() -> server.requests("/ck.php").size() == 1);
        AdNetworkServer.Request click = server.requests("/AdminService.asmx/SetClickV1").get(0);
        assertEquals("101", click.params.get("bId"));
        assertEquals("host.app", click.params.get("zPa"));
        Intent market = host.getNextStartedActivity();
        assertTrue(market.getDataString().startsWith("market://details?id=com.example.puzzle&referrer="));
        // The referrer is URL-encoded, so its utm_content value appears as %3D followed by the
        // click guid that Appnext kept.
        assertTrue(market.getDataString().endsWith("utm_content%3D" + appnext.clickGuid));
        // For a market ad the service is still started, with isApk set to "0".
        assertEquals("0", host.getNextStartedService().getStringExtra("isApk"));
        assertEquals(View.GONE, appnext.clickProgressView.getVisibility());

        // Idling 15000 ms on the looper clock lets the later open check run. That check reports
        // SetDOpenV1 with the same click guid and the ad's package.
        Host.idleFor(15000);
        Host.runUntil(() -> server.requests("/AdminService.asmx/SetDOpenV1").size() == 1);
        AdNetworkServer.Request open = server.requests("/AdminService.asmx/SetDOpenV1").get(0);
        assertEquals(appnext.clickGuid, open.params.get("guid"));
        assertEquals("com.example.puzzle", open.params.get("pck"));
    }

    @Test
    public void anApkAdIsDownloadedInstalledReportedAndLaunched() throws Exception {
        AdNetworkServer server = Host.server();
        // An APK ad is downloaded only when installs from unknown sources are allowed, as
        // WebViewLinksTest also shows.
        Settings.Global.putInt(application.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 1);
        DownloadService service = Host.downloadService();
        Appnext appnext = Host.popup("apk-placement");
        appnext.installButton.performClick();
        // The download progress appears before the service does any work. The started intent names
        // the target path under the files folder, built from the package name.
        Host.runUntil(() -> appnext.downloadProgressView.getVisibility() == View.VISIBLE);
        Intent start = host.getNextStartedService();
        final File apk = new File(application.getFilesDir(), "adnetwork/com.example.runner.apk");
        assertEquals(apk.getPath(), start.getStringExtra("location"));
        // Robolectric does not run a started service by itself, so the test hands the intent to
        // the service directly.
        service.onStartCommand(start, 0, 1);
        Host.runUntil(() -> appnext.downloadProgressView.getVisibility() == View.GONE);
        assertTrue(apk.length() > 0);
        Intent installer = host.getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());

        // Adding a launcher activity for the package makes it look installed. After 10000 ms the
        // check reports SetInstallV1 with the click guid and starts that activity.
        ShadowPackageManager packages = shadowOf(application.getPackageManager());
        ComponentName main = new ComponentName("com.example.runner", "com.example.runner.Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        Host.idleFor(10000);
        Host.runUntil(() -> server.requests("/AdminService.asmx/SetInstallV1").size() == 1);
        assertEquals(appnext.clickGuid, server.requests("/AdminService.asmx/SetInstallV1").get(0).params.get("guid"));
        assertEquals(main, host.getNextStartedActivity().getComponent());
    }

    @Test
    public void anApkAdWhosePackageLeavesTheFolderIsNotDownloaded() throws Exception {
        AdNetworkServer server = Host.server();
        Settings.Global.putInt(application.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 1);
        Host.downloadService();
        Appnext appnext = Host.popup("apk-placement");
        // A package name containing ../.. would place the APK outside the download folder. The
        // click is still tracked at /ck.php, but no service starts and the progress hides.
        appnext.currentAd.androidPackage = "../../escape";
        appnext.installButton.performClick();
        Host.runUntil(() -> server.requests("/ck.php").size() == 1);
        assertNull(host.getNextStartedService());
        assertEquals(View.GONE, appnext.clickProgressView.getVisibility());
    }

    @Test
    public void aFailedDownloadOnlyHidesTheProgress() throws Exception {
        AdNetworkServer server = Host.server();
        Settings.Global.putInt(application.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 1);
        DownloadService service = Host.downloadService();
        Appnext appnext = Host.popup("apk-placement");
        // The server does not serve this APK URL, so the download fails. The progress hides, no
        // installer starts and no install is reported.
        appnext.currentAd.apkUrl = "http://www.adnetwork.example/apk/com.example.missing.apk";
        appnext.installButton.performClick();
        Host.runUntil(() -> appnext.downloadProgressView.getVisibility() == View.VISIBLE);
        service.onStartCommand(host.getNextStartedService(), 0, 1);
        Host.runUntil(() -> appnext.downloadProgressView.getVisibility() == View.GONE);
        assertEquals(null, host.getNextStartedActivity());
        assertEquals(0, server.requests("/AdminService.asmx/SetInstallV1").size());
    }

    @Test
    public void anUnknownBannersClickOnlyHidesTheProgress() throws Exception {
        AdNetworkServer server = Host.server();
        Appnext appnext = Host.popup("demo-placement");
        // With a banner id the server does not know, the click is still reported (twice here), but
        // /ck.php is never asked and nothing is opened.
        appnext.currentAd.bannerId = "999";
        appnext.installButton.performClick();
        Host.runUntil(() -> appnext.clickProgressView.getVisibility() == View.GONE);
        assertEquals(2, server.requests("/AdminService.asmx/SetClickV1").size());
        assertEquals(0, server.requests("/ck.php").size());
        assertEquals(null, host.getNextStartedActivity());
    }
}
