/*
 * Robolectric tests of the popup's send, rate and share buttons. Sending posts the ad to the
 * device's account address through SetEmailV1 and opens a confirm dialog. Confirming there signs
 * that address up for the newsletter and follows the click, while cancelling only closes the
 * popup. With no account, nothing is sent and no dialog appears. Rate opens the host app's own
 * market page, and share offers that page's link in a chooser.
 */
package com.appnext.appnextsdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.adnetwork.standin.AdNetworkServer;

import org.junit.After;
import org.junit.Before;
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
public class EmailRateShareTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final ShadowApplication host = shadowOf(application);
    /**
     * Set by clickListener, which the popup calls when it closes. It is an array so that the
     * lambda can write to it.
     */
    private final boolean[] closed = {false};

    @Before
    public void setUp() {
        PopupActivity.clickListener = () -> closed[0] = true;
    }

    @After
    public void tearDown() {
        PopupActivity.clickListener = null;
    }

    /** Sends the shown ad by e-mail and hands back the confirm dialog's buttons. */
    private ViewGroup sendByEmail(Appnext appnext) throws Exception {
        // Without an account there is no address to send, as withNoAccountTheLinkIsNotSent shows.
        shadowOf(AccountManager.get(application)).addAccount(new Account("reader@example.com", "com.google"));
        appnext.sendButton.performClick();
        // Both checks run before the looper is idled, so the button still reads Sending... and
        // stays disabled while the request is outstanding.
        assertEquals("Sending...", appnext.sendButton.getText().toString());
        assertFalse(appnext.sendButton.isEnabled());
        Host.runUntil(() -> appnext.shownDialog != null);
        assertTrue(appnext.sendButton.isEnabled());
        // The dialog's content holds one layout; the tests below use its child 1 as confirm and
        // child 2 as cancel.
        return (ViewGroup) ((ViewGroup) appnext.shownDialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void theEmailedAdsNewsletterIsConfirmedAndTracked() throws Exception {
        AdNetworkServer server = Host.server();
        Appnext appnext = Host.popup("demo-placement");
        ViewGroup dialog = sendByEmail(appnext);
        AdNetworkServer.Request email = server.requests("/AdminService.asmx/SetEmailV1").get(0);
        assertEquals("reader@example.com", email.params.get("email"));
        assertEquals("101", email.params.get("bId"));
        assertEquals("z-demo", email.params.get("zId"));

        // Confirming closes the popup at once. It then sends the newsletter signup and the click
        // to /ck.php.
        dialog.getChildAt(1).performClick();
        assertTrue(closed[0]);
        Host.runUntil(() -> server.requests("/AdminService.asmx/SetNewsletterV1").size() == 1 && server.requests("/ck.php").size() == 1);
        assertEquals("reader@example.com", server.requests("/AdminService.asmx/SetNewsletterV1").get(0).params.get("email"));
    }

    @Test
    public void cancelOnlyClosesTheDialog() throws Exception {
        AdNetworkServer server = Host.server();
        Appnext appnext = Host.popup("web-placement");
        ViewGroup dialog = sendByEmail(appnext);
        // Cancel closes the popup and drops the dialog. A further second of idling shows that no
        // newsletter or click request follows.
        dialog.getChildAt(2).performClick();
        assertTrue(closed[0]);
        assertFalse(appnext.shownDialog != null);
        Host.idleFor(1000);
        assertEquals(0, server.requests("/AdminService.asmx/SetNewsletterV1").size());
        assertEquals(0, server.requests("/ck.php").size());
    }

    @Test
    public void withNoAccountTheLinkIsNotSent() throws Exception {
        AdNetworkServer server = Host.server();
        Appnext appnext = Host.popup("demo-placement");
        appnext.sendButton.performClick();
        Host.runUntil(() -> appnext.sendButton.isEnabled());
        // SetEmailV1 is still posted, but without an address. The button ends up reading Not sent
        // and enabled, with no dialog shown.
        assertEquals("", server.requests("/AdminService.asmx/SetEmailV1").get(0).params.get("email"));
        assertEquals("Not sent", appnext.sendButton.getText().toString());
        assertNull(appnext.shownDialog);
    }

    @Test
    public void rateOpensTheHostsMarketPageAndShareItsLink() throws Exception {
        Host.server();
        Appnext appnext = Host.popup("demo-placement");
        // The send, rate and share buttons share one parent, where rate sits at index 1 and share
        // at index 2.
        ViewGroup buttons = (ViewGroup) appnext.sendButton.getParent();
        buttons.getChildAt(1).performClick();
        assertEquals("market://details?id=" + application.getPackageName(), host.getNextStartedActivity().getDataString());
        buttons.getChildAt(2).performClick();
        Intent chooser = host.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent, whose text ends with the host app's details
        // page.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + application.getPackageName()));
    }
}
