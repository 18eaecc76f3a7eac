/*
 * Binder handed to local clients so they can reach the DownloadService instance directly through
 * getService.
 */
package com.appnext.appnextsdk;

import android.os.Binder;

public final class DownloadBinder extends Binder {

    final DownloadService service;

    public DownloadBinder(DownloadService service) {
        this.service = service;
    }

    public final DownloadService getService() {
        return this.service;
    }
}
