/*
 * Runnable that, when run, sets the handler field of its AdLoader to null.
 */
package com.appnext.appnextsdk;

final class ClearFieldTask implements Runnable {

    final AdLoader owner;

    ClearFieldTask(AdLoader owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.handler = null;
    }
}
