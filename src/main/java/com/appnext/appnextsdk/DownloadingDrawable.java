/*
 * Black placeholder set on an ImageView while a BitmapDownloadTask runs. ImageLoader.getTaskOf
 * finds the view's current task through it.
 */
package com.appnext.appnextsdk;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

final class DownloadingDrawable extends ColorDrawable {

    private final WeakReference taskRef;

    /**
     * The arg is passed as a WeakReference so that it doesn't hold up a reference
     * from the GC.
     */
    public DownloadingDrawable(BitmapDownloadTask task) {
        super(Color.BLACK);
        taskRef = new WeakReference(task);
    }

    public final BitmapDownloadTask getTask() {
        // Returns null once the task has been garbage collected, and getTaskOf then reports that
        // the view has no task.
        return (BitmapDownloadTask) taskRef.get();
    }
}
