/*
 * Background task that downloads one image for an ImageLoader, caches it and, while it is still
 * relevant, shows it in the ImageView it was created for. The view is held weakly so a pending
 * download does not keep it alive, and the URL is kept so the loader can tell whether a new
 * request for that view duplicates this one.
 */
package com.appnext.appnextsdk;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

final class BitmapDownloadTask extends AsyncTask {

    final ImageLoader owner;

    String url;

    private final WeakReference imageRef;

    public BitmapDownloadTask(ImageLoader owner, ImageView imageView) {
        this.owner = owner;
        imageRef = new WeakReference(imageView); // Use a weak reference.
    }

    /**
     * Actual download method.
     */
    @Override
    protected final Object doInBackground(Object... params) {
        // Only the first URL is used.
        url = ((String[])params)[0];
        // Until the assignment above runs, url is null, so ImageLoader.shouldStartDownload cancels
        // a task that has not started yet instead of treating it as a duplicate.
        return owner.downloadBitmap(url); 
    }

    /**
     * Once the image is downloaded, associates it to the imageView
     */
    @Override
    protected final void onPostExecute(Object bitmap) {
        Bitmap bitmap2 = (Bitmap)bitmap;
        if (isCancelled()) {
            bitmap2 = null;
        }

        if (owner.roundCorners) {
            bitmap2 = ImageLoader.addRoundedShadow(bitmap2);
        }

        // cacheBitmap ignores null, so a cancelled or failed download leaves the cache unchanged.
        owner.cacheBitmap(url, bitmap2);

        // The ImageView could have been disposed of by the GC.
        if (imageRef != null) {
            // In CORRECT mode, only the task whose DownloadingDrawable is still on the view may
            // set the bitmap. The other modes set no such drawable, so any view that is still
            // alive takes the result.
            ImageView imageView = (ImageView) imageRef.get(); // Could be nulled.

            // Set it only if it is the current task of the ImageView. The imageView could have
            // been sent to some other task because this one happened to be really slow.
            if (this == ImageLoader.getTaskOf(imageView) || (owner.loadMode != LoadStrategy.CORRECT && imageView != null)) {
                imageView.setImageBitmap(bitmap2); // Possibly null.
            }
        }
    }
}
