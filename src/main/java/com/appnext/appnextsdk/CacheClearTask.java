/*
 * Runnable that empties both of an ImageLoader's caches; the loader posts it to run after 10
 * seconds without a displayImage call.
 */
package com.appnext.appnextsdk;

final class CacheClearTask implements Runnable {

    final ImageLoader owner;

    CacheClearTask(ImageLoader owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.clearCaches();
    }
}
