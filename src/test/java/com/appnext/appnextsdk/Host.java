/*
 * Helpers every test uses. server starts the local ad network server and clears earlier requests.
 * launch and popup start PopupActivity for a placement. downloadService registers a
 * DownloadService for binding. runUntil and idleFor advance the main looper. Robolectric runs that
 * looper only when asked, so every wait on the popup's work goes through these methods.
 */
package com.appnext.appnextsdk;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.adnetwork.standin.AdNetworkServer;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The host's part in the tests: the stand-in server, launching the popup, running the main looper. */
final class Host {

    static AdNetworkServer server() {
        AdNetworkServer server = AdNetworkServer.start();
        // Clearing recorded requests lets each test count from zero and read get(0) as its own
        // first request.
        server.clear();
        return server;
    }

    /** Launches PopupActivity as a host app does, with the placement id as "guid". */
    static ActivityController<PopupActivity> launch(String guid) {
        Intent intent = new Intent().putExtra("guid", guid).putExtra("unity", false);
        // setup drives the activity through create, start and resume, so onCreate has already
        // started its download when this returns.
        return Robolectric.buildActivity(PopupActivity.class, intent).setup();
    }

    /** Launches the popup and waits until it shows its ad. */
    static Appnext popup(String guid) throws Exception {
        final PopupActivity activity = launch(guid).get();
        // appnext is checked for null first because it is set only after onCreate's work
        // completes.
        runUntil(() -> activity.appnext != null && activity.appnext.isShowing());
        return activity.appnext;
    }

    /** Hosts DownloadService: a bind to it gets its binder. */
    static DownloadService downloadService() {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Any bindService call aimed at DownloadService now receives this service's binder. This
        // lets the SDK's bind and the test's direct onStartCommand calls share one instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class), service.onBind(null));
        return service;
    }

    /** Runs the main looper, its clock beside real time, until the condition holds. */
    static void runUntil(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds of 10 ms, about 10 s of looper time and of real time. The sleep gives
        // background threads and the server real time to answer.
        for (int i = 0; i < 1000; i++) {
            if (condition.call())
                return;
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        fail("timed out");
    }

    static void idleFor(long millis) {
        // Advances only the looper clock, with no real sleep, so delayed posts within that span
        // run at once.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }
}
