/*
 * Robolectric tests of the popup from the host's side. A shown ad fills its views, logs exactly
 * one impression and closes through the dismiss callback. An unknown placement ends in the error
 * callback. An images archive that cannot be written finishes the activity before any Appnext
 * exists. Loading an Appnext directly calls its callbacks in a fixed order.
 */
package com.appnext.appnextsdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.adnetwork.standin.AdNetworkServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PopupActivityTest {

    @Test
    public void showsTheAdSendsOneImpressionAndClosesThroughTheDismissCallback() throws Exception {
        AdNetworkServer server = Host.server();
        final boolean[] dismissed = {false};
        PopupActivity.dismissCallback = () -> dismissed[0] = true;
        ActivityController<PopupActivity> controller = Host.launch("demo-placement");
        final PopupActivity activity = controller.get();
        // The test also waits for the first impression, which may arrive after the popup shows.
        Host.runUntil(() -> activity.appnext != null && activity.appnext.isShowing()
                && !server.requests("/lg.php").isEmpty());
        Appnext appnext = activity.appnext;
        assertEquals("Puzzle Quest", appnext.adTitleView.getText().toString());
        assertEquals("Install", appnext.installButton.getText().toString());
        assertNotNull(appnext.adIconView.getDrawable());
        // Two more seconds of looper time must not bring a second impression.
        Host.idleFor(2000);
        assertEquals(1, server.requests("/lg.php").size());
        assertEquals("101", server.requests("/lg.php").get(0).params.get("bannerid"));
        ((ViewGroup) appnext.captionView.getParent()).getChildAt(1).performClick();
        // The caption's sibling at index 1 closes the popup: dismissCallback runs, the popup hides
        // and the activity finishes.
        assertTrue(dismissed[0]);
        assertFalse(appnext.isShowing());
        assertTrue(activity.isFinishing());
        PopupActivity.dismissCallback = null;
    }

    @Test
    public void anUnknownPlacementEndsInTheErrorCallback() throws Exception {
        Host.server();
        final boolean[] failed = {false};
        PopupActivity.adListener = () -> failed[0] = true;
        final PopupActivity activity = Host.launch("no-such-placement").get();
        // An unknown placement calls adListener and finishes the activity. appnext exists but
        // never showed.
        Host.runUntil(() -> failed[0] && activity.isFinishing());
        assertFalse(activity.appnext.isShowing());
        PopupActivity.adListener = null;
    }

    @Test
    public void anImagesArchiveThatCannotBeSavedEndsThePopupUnshown() throws Exception {
        Host.server();
        File archive = new File(RuntimeEnvironment.getApplication().getDir("appnext", 0), "images2.zip");
        // A symlink into a folder that does not exist makes writing images2.zip fail. The activity
        // then finishes, and appnext stays null even after 2000 ms more.
        Files.createSymbolicLink(archive.toPath(), new File("/no-such-folder/images2.zip").toPath());
        final PopupActivity activity = Host.launch("demo-placement").get();
        Host.runUntil(activity::isFinishing);
        Host.idleFor(2000);
        assertNull(activity.appnext);
    }

    @Test
    public void aLoadedAdIsAnnouncedToTheHost() throws Exception {
        Host.server();
        final List<String> events = new ArrayList<String>();
        AdLoader.tracker = () -> events.add("tracker");
        // An Appnext built on a plain activity, with no PopupActivity involved.
        Appnext appnext = new Appnext(Robolectric.buildActivity(Activity.class).setup().get());
        appnext.callbackMarker = () -> events.add("marker");
        appnext.listener = () -> events.add("listener");
        appnext.setGuid("demo-placement");
        appnext.show();
        Host.runUntil(appnext::isShowing);
        // callbackMarker runs first, then listener, and AdLoader's static tracker runs last.
        assertEquals("[marker, listener, tracker]", events.toString());
        AdLoader.tracker = null;
    }
}
