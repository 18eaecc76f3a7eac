/*
 * Turns the asynchronous service-binding callback into a blocking call: onServiceConnected puts
 * the binder into a one-slot queue, and takeBinder waits on that queue. takeBinder may be called
 * once per instance; a second call throws IllegalStateException.
 */
package com.appnext.appnextsdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

final class BlockingServiceConnection implements ServiceConnection {

    /** Used to make sure takeBinder is called exactly once. */
    boolean connected = false;

    /** Blocks until we get a binder. */
    private final LinkedBlockingQueue binderQueue = new LinkedBlockingQueue(1);

    private BlockingServiceConnection() {
    }

    BlockingServiceConnection(byte ignored) {
        this();
    }

    public final IBinder takeBinder() throws InterruptedException {
        if (connected) {
            throw new IllegalStateException();
        }
        connected = true;
        // Blocks the caller until onServiceConnected delivers a binder, or throws
        // InterruptedException if the thread is interrupted while waiting.
        IBinder binder = (IBinder) binderQueue.take();
        return binder;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        try {
            // If a binder is already waiting in the one-slot queue, put blocks this callback; if
            // the callback is interrupted, the new binder is dropped.
            binderQueue.put(service);
        } catch (InterruptedException ignored) { //IGNORE
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // intentionally left blank
    }

}
