/*
 * Robolectric tests for AdLoader against the local AdNetworkServer. Each test requests a placement
 * and runs the main looper until the listener records an event. It then checks the chosen ad, the
 * configuration requests and the reporter. The events list is the shared record, and setUp builds
 * a fresh ImageLoader and loader for every test.
 */
package com.appnext.appnextsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.adnetwork.standin.AdNetworkServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each listener callback appends its own name, so "[loaded]" means exactly one onAdLoaded and
     * no error.
     */
    private final List<String> events = new ArrayList<String>();
    private AdNetworkServer server;
    private AdLoader loader;

    @Before
    public void setUp() {
        server = Host.server();
        // Assigned to Appnext's static imageLoader because the thumbnail check below goes through
        // it.
        Appnext.imageLoader = new ImageLoader();
        loader = new AdLoader(context);
        loader.listener = new AdEventListener() {
            public void onAdLoaded() { events.add("loaded"); }
            public void onAdError() { events.add("error"); }
        };
    }

    /**
     * Returns once the first listener event arrives. runUntil fails the test if none arrives
     * within its 1000 rounds.
     */
    private void load(String placement) throws Exception {
        loader.requestAds(context, placement);
        Host.runUntil(() -> !events.isEmpty());
    }

    @Test
    public void loadsThePlacementsAdWithItsThumbnailAndKeepsTheDevice() throws Exception {
        load("demo-placement");
        assertEquals("[loaded]", events.toString());
        AdInfo ad = loader.getCurrentAd();
        assertEquals("101", ad.bannerId);
        assertEquals("Puzzle Quest", ad.title);
        assertEquals("com.example.puzzle", ad.androidPackage);
        assertEquals("http://www.adnetwork.example/thumbs/101.png", ad.thumbnailUrl);
        assertEquals("z-demo", ad.zoneId);
        // The first configuration request of a run carries firsttime=1. The repeat load below must
        // send 0 along with a visitor cookie, which shows the loader keeps device state between
        // loads.
        AdNetworkServer.Request first = server.requests("/configuration.aspx").get(0);
        assertEquals("1", first.params.get("firsttime"));

        // The thumbnail is fetched once from the server and decoded into a BitmapDrawable on the
        // view.
        ImageView icon = new ImageView(context);
        Appnext.imageLoader.displayImage(ad.thumbnailUrl, icon);
        assertTrue(icon.getDrawable() instanceof BitmapDrawable);
        assertEquals(1, server.requests("/thumbs/101.png").size());

        // Clearing events lets the second load wait for its own event. The same placement then
        // yields banner 102 instead of 101.
        events.clear();
        load("demo-placement");
        assertEquals("102", loader.getCurrentAd().bannerId);
        AdNetworkServer.Request second = server.requests("/configuration.aspx").get(1);
        assertEquals("0", second.params.get("firsttime"));
        assertNotNull(second.cookie);
        assertTrue(second.cookie.contains("visitor="));
    }

    @Test
    public void skipsAnAdWhosePackageIsInstalled() throws Exception {
        // Installing the first ad's package makes the loader pass over it. Banner 102 is chosen,
        // and a second configuration request is made.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.puzzle";
        shadowOf(context.getPackageManager()).installPackage(installed);
        load("demo-placement");
        assertEquals("[loaded]", events.toString());
        assertEquals("102", loader.getCurrentAd().bannerId);
        assertEquals(2, server.requests("/configuration.aspx").size());
    }

    @Test
    public void anEmptyPlacementEndsInAnErrorForTheListenerAndTheReporter() throws Exception {
        final boolean[] reported = {false};
        // reporter is static, so it is reset to null at the end to keep it out of the other tests.
        AdLoader.reporter = () -> reported[0] = true;
        // An empty placement must end in onAdError and must also call the reporter.
        load("");
        assertEquals("[error]", events.toString());
        assertTrue(reported[0]);
        AdLoader.reporter = null;
    }
}
