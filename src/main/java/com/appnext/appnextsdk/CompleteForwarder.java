/*
 * Relays a result to the static PopupActivity.resultCallback when one is set, then always finishes
 * the popup activity that the downloader task holds.
 */
package com.appnext.appnextsdk;

/** 
 * Forwards the callbacks between Appnext SDK classes.
 */
final class CompleteForwarder implements ResultCallback {

    final ImagesZipDownloader task;

    CompleteForwarder(ImagesZipDownloader task) {
        this.task = task;
    }

    @Override
    public final void onResult() {
        if (PopupActivity.resultCallback != null) {
            PopupActivity.resultCallback.onResult();
        }
        this.task.activity.finish();
    }
}
