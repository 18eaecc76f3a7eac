/*
 * Runs the popup for demo-placement against the ad network server, waits for the first impression,
 * and prints the caption, title, description and button text that the popup shows.
 */
package com.appnext.appnextsdk;

import com.adnetwork.standin.AdNetworkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example: a host app starts the popup ad for a placement; Robolectric is the
 * Android host, the ad network is the stand-in in stubs/adnetwork, which prints each request.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupExample {

    @Test
    public void showThePopup() throws Exception {
        // start is called directly, without the clearing of earlier requests that Host.server
        // does.
        AdNetworkServer server = AdNetworkServer.start();
        Appnext popup = Host.popup("demo-placement");
        Host.runUntil(() -> !server.requests("/lg.php").isEmpty());
        System.out.println("The popup shows:");
        System.out.println("  caption:     " + popup.captionView.getText());
        System.out.println("  title:       " + popup.adTitleView.getText());
        System.out.println("  description: " + popup.adDescriptionView.getText());
        System.out.println("  button:      " + popup.installButton.getText());
    }
}
