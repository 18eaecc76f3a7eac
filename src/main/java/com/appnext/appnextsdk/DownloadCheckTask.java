/*
 * Polling job for DownloadService. It scans the tracked requests for packages that are now
 * installed, reports each such request once to its receiver and opens the app. It then posts
 * itself again on the service's handler to run after 10 seconds.
 */
package com.appnext.appnextsdk;

import android.content.Intent;
import android.os.Bundle;

import java.util.Iterator;

final class DownloadCheckTask implements Runnable {

    final DownloadService service;

    DownloadCheckTask(DownloadService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        DownloadRequest request;
        for (Iterator i = this.service.requests.iterator(); i.hasNext();) {
            request = (DownloadRequest) i.next();
            // launched is set before reporting so that later passes skip this request even while
            // the package stays installed.
            if (!request.launched && this.service.isPackageInstalled(request.packageName)) {
                request.launched = true;
                Bundle resultData = new Bundle();
                resultData.putString("guid", request.guid);
                resultData.putString("zone", request.zone);
                resultData.putString("isApk", request.isApk);
                resultData.putString("banner", request.banner);
                // The bundle carries the request's guid, zone, isApk and banner under keys with
                // the same names.
                request.resultReceiver.send(8346, resultData);
                Intent i2 = this.service.getPackageManager().getLaunchIntentForPackage(request.packageName);
                this.service.startActivity(i2);
            }
        }
        this.service.handler.postDelayed(this.service.checkTask, 10000);
    }
}
