/*
 * Robolectric test for swiping between ads in the popup. A left fling shows the next ad and logs a
 * new impression. A right fling returns to the previous ad without any new requests. A right fling
 * on the first ad dismisses the popup. Impressions are counted as /lg.php requests on the server.
 */
package com.appnext.appnextsdk;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.adnetwork.standin.AdNetworkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdSwitchTest {

    /**
     * Sends a down, a midpoint move and an up 10 ms apart along y=10. The popup's views take this
     * as a horizontal fling from fromX to toX.
     */
    private static void fling(View view, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void flingsShowTheNextAdThenTheFirstAgainThenClose() throws Exception {
        AdNetworkServer server = Host.server();
        final boolean[] dismissed = {false};
        PopupActivity.dismissCallback = () -> dismissed[0] = true;
        Appnext appnext = Host.popup("demo-placement");
        Host.runUntil(() -> server.requests("/lg.php").size() == 1);

        // Moving from 250 to 20 is a left fling: it shows the next ad, which costs a second
        // configuration request and a second impression.
        fling(appnext.adTitleView, 250, 20);
        Host.runUntil(() -> server.requests("/lg.php").size() == 2);
        assertEquals("Word Garden", appnext.adTitleView.getText().toString());
        assertEquals(2, server.requests("/configuration.aspx").size());

        fling(appnext.adDescriptionView, 20, 250);
        // The wait also needs switchingAd to clear, so the back animation has finished. Another
        // 2000 ms of idling then shows that going back made no request.
        Host.runUntil(() -> "Puzzle Quest".equals(appnext.adTitleView.getText().toString()) && !appnext.switchingAd);
        Host.idleFor(2000);
        assertEquals(2, server.requests("/configuration.aspx").size());
        assertEquals(2, server.requests("/lg.php").size());

        // A right fling while the first ad is shown has no earlier ad to go to, and it ends in
        // dismissCallback with the popup hidden.
        fling(appnext.adIconView, 20, 250);
        Host.runUntil(() -> dismissed[0]);
        assertFalse(appnext.isShowing());
        PopupActivity.dismissCallback = null;
    }
}
