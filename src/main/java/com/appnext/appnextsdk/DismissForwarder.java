/*
 * Relays a dismissal to the static PopupActivity.dismissCallback when one is set, then always
 * finishes the popup activity that the downloader task holds.
 */
package com.appnext.appnextsdk;

final class DismissForwarder implements DismissCallback {

    final ImagesZipDownloader task;

    DismissForwarder(ImagesZipDownloader task) {
        this.task = task;
    }

    @Override
    public final void onDismiss() {
        if (PopupActivity.dismissCallback != null) {
            PopupActivity.dismissCallback.onDismiss();
        }
        this.task.activity.finish();
    }
}
