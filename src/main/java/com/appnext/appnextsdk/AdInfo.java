/*
 * Holds one ad's data as package-private strings, each starting as "" so callers can compare them
 * without null checks, plus flags that track the ad's click, impression, termination and web-view
 * use.
 */
package com.appnext.appnextsdk;

/** One ad, as the ad network describes it, and the state the SDK keeps for it. */
final class AdInfo {
    String blurb = "";
    String thumbnailUrl = "";
    String title = "";
    String caption = "";
    String playText = "";
    String campaign = "";
    String bannerId = "";
    String androidPackage = "";
    String androidActivity = "";
    String bannerPubApp = "";
    String zonePubApp = "";
    String affiliateLink = "";
    String affiliateLink1 = "";
    String apkUrl = "";
    String zoneId = "";
    String callback = "";
    String clickUrl = "";
    boolean shouldTerminate;
    boolean useWebView;
    boolean clickInProgress;
    boolean impressionSent;
}
