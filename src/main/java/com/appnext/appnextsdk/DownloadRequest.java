/*
 * Mutable record for one download that DownloadService tracks: the target package, identifying
 * strings and the receiver to notify when the package appears. launched starts false, and
 * DownloadCheckTask sets it once the app has been opened.
 */
package com.appnext.appnextsdk;

import android.os.ResultReceiver;

final class DownloadRequest {

    final DownloadService owner;

    boolean launched;

    String packageName;

    String guid;

    String zone;

    String isApk;

    String banner;

    ResultReceiver resultReceiver;

    private DownloadRequest(DownloadService owner) {
        this.owner = owner;
        this.launched = false;
    }

    DownloadRequest(DownloadService owner, byte ignored) {
        this(owner);
    }
}
