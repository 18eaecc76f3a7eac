package com.appnext.appnextsdk;

import android.view.ViewGroup;

import com.adnetwork.standin.AdNetworkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
        Host.runUntil(() -> activity.appnext != null && activity.appnext.isShowing()
                && !server.requests("/lg.php").isEmpty());
        Appnext appnext = activity.appnext;
        assertEquals("Puzzle Quest", appnext.adTitleView.getText().toString());
        assertEquals("Install", appnext.installButton.getText().toString());
        assertNotNull(appnext.adIconView.getDrawable());
        Host.idleFor(2000);
        assertEquals(1, server.requests("/lg.php").size());
        assertEquals("101", server.requests("/lg.php").get(0).params.get("bannerid"));
        ((ViewGroup) appnext.captionView.getParent()).getChildAt(1).performClick();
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
        Host.runUntil(() -> failed[0] && activity.isFinishing());
        assertFalse(activity.appnext.isShowing());
        PopupActivity.adListener = null;
    }
}
