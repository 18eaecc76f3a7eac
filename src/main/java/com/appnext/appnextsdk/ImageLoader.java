/*
 * Loads images from URLs into ImageViews behind a two-level cache. displayImage first looks in a
 * strong LRU map of up to 10 bitmaps, whose evicted entries move into a static map of soft
 * references. On a miss it fetches the image according to loadMode: through a BitmapDownloadTask,
 * with or without a DownloadingDrawable placeholder, or directly on the calling thread. Every
 * displayImage call pushes back a cleanup task that clears both caches once 10 seconds pass
 * without another call. The Handler binds to the looper of the thread that creates the loader, so
 * that thread needs a looper.
 */
package com.appnext.appnextsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;

public final class ImageLoader {

    /**
     * Shared by all loaders; it holds bitmaps evicted from any LruBitmapCache, and the garbage
     * collector may reclaim them under memory pressure.
     */
    static final ConcurrentHashMap softCache = new ConcurrentHashMap(5);

    /**
     * When true, downloaded bitmaps pass through addRoundedShadow before they are cached and
     * shown.
     */
    boolean roundCorners;

    /** Specifies the image load strategy. Default is CORRECT */
    LoadStrategy loadMode = LoadStrategy.CORRECT;

    /**
     * Access-ordered map capped at 10 entries; cacheBitmap and getCachedBitmap synchronize on the
     * map itself.
     */
    private final HashMap memoryCache = new LruBitmapCache(this);

    private final Handler handler = new Handler();

    private final Runnable cleanupTask = new CacheClearTask(this);

    /**
     * Returns null for null input. Otherwise it runs two drawing passes: each pass paints a grey
     * rounded shape of radius 15 with a drop shadow offset 2 pixels down, then draws the source
     * with SRC_IN so that its pixels survive only where the shape is opaque. A 100x100 input gives
     * a 101x103 intermediate and a 101x107 result.
     */
    public static Bitmap addRoundedShadow(Bitmap inputBitmap) {

        Bitmap bitmap = null;
        if (inputBitmap != null) {
            // The canvas is one pixel wider and three taller than the source, while the rect used
            // for drawing keeps the source's own size.
            Bitmap output = Bitmap.createBitmap(inputBitmap.getWidth()+1, inputBitmap.getHeight()+3,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff424242;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, inputBitmap.getWidth(), inputBitmap.getHeight());
            final RectF rectF = new RectF(rect);
            final float roundPx = 15;

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);

            paint.setColor(color);
            paint.setShadowLayer(2.5f, 0, 2, 0xFF000000);
            
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
           
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(inputBitmap, rect, rect, paint);

            if (output != null) {
                // The second pass repeats the same drawing on the first result, onto a canvas four
                // pixels taller.
                bitmap = Bitmap.createBitmap(output.getWidth(), output.getHeight()+4,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas2 = new Canvas(bitmap);
                final Paint paint2 = new Paint();
                final Rect rect2 = new Rect(0, 0, output.getWidth(), output.getHeight());
                final RectF rectF2 = new RectF(rect2);
                final float roundPx2 = 15;

                paint2.setAntiAlias(true);
                canvas2.drawARGB(0, 0, 0, 0);

                paint2.setColor(color);
                paint2.setShadowLayer(2.5f, 0, 2, 0xFF000000);
                
                canvas2.drawRoundRect(rectF2, roundPx2, roundPx2, paint2);
               
                paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas2.drawBitmap(output, rect2, rect2, paint2);
            }
        }
        return bitmap;
    }

    /** Adds a new Bitmap to the memory cache. */
    void cacheBitmap(String url, Bitmap bitmap) {
        // Null bitmaps from failed or cancelled downloads are never stored.
        if (bitmap != null) {
            synchronized (memoryCache) {
                memoryCache.put(url, bitmap);
            }
        }
    }

    /** Returns the bitmap from the cache. */
    private Bitmap getCachedBitmap(String url) {
        // Try from most cached first.
        synchronized (memoryCache) {
            Bitmap bitmap = (Bitmap) memoryCache.get(url);
            if (bitmap != null) {
                // Move element to last of the queue.
                memoryCache.remove(url);
                // Re-inserting places the entry last, so it is evicted after all the others; once
                // the map holds 10 entries, the next new put evicts the least recently used one.
                memoryCache.put(url, bitmap);
                return bitmap;
            }
        }

        // Try from soft cache.
        SoftReference bitmapRef = (SoftReference) softCache.get(url);
        // A soft hit is returned without being moved back into the memory cache; a cleared
        // reference has its key removed so the map does not keep dead entries.
        if (bitmapRef != null) {
            Bitmap bitmap = (Bitmap) bitmapRef.get();
            if (bitmap != null) {
                // TODO Add it back to cache?
                return bitmap;
            } else {
                // SoftReference has been Garbage Collected
                softCache.remove(url);
            }
        }
        return null;
    }

    /** 
     * Returns the current BitmapDonwloadTask of an ImageView. A task is associated 
     * to an ImageView temporarily when the image is being downloaded to indicate that the
     * ImageView is currently downloading an image.
     */
    static BitmapDownloadTask getTaskOf(ImageView imageView) {
        // Returns null when the view is null, when it shows anything other than a
        // DownloadingDrawable, or when its task has been collected.
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DownloadingDrawable) {
                DownloadingDrawable d = (DownloadingDrawable) drawable;
                return d.getTask();
            }
        }
        return null;
    }

    /**
     * Cancels a running task of the ImageView that downloads a different url.
     * Returns false if the same url is already being downloaded for it.
     */
    private static boolean shouldStartDownload(String url, ImageView imageView) {
        boolean result = true;
        BitmapDownloadTask oldTask = getTaskOf(imageView);
        if (oldTask != null) {
            // The old task's url stays null until its doInBackground starts, so a queued task is
            // cancelled as well.
            String url2 = oldTask.url;
            // If one is null, the task was probably disposed by GC.
            if (url2 == null || !url2.equals(url)) {
                // Once cancelled, the AsyncTask does not pass its result to onPostExecute.
                oldTask.cancel(true);
            } else {
                result = false; // Same task.
            }
        }
        return result;
    }

    /**
     * Downloads the bitmap of the given URL. Returns null on failure.
     */
    final Bitmap downloadBitmap(String url) {

        final HttpClient client;

        // NO_ASYNC_TASK uses DefaultHttpClient and the other modes use AndroidHttpClient; the
        // finally block releases whichever one was created.
        if (loadMode == LoadStrategy.NO_ASYNC_TASK) client = new DefaultHttpClient();
        else client = AndroidHttpClient.newInstance("Android");

        HttpGet getRequest = null;

        try {
            getRequest = new HttpGet(url.trim());
            // Redirects are followed, so the status checked below is the one from the final
            // resource.
            HttpClientParams.setRedirecting(client.getParams(), true);
            HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 is logged and returns null; the finally block still
            // releases the client.
            if (statusCode != HttpStatus.SC_OK) {
                Log.w("ImageDownloader", "Error " + statusCode + 
                        " while retrieving bitmap from " + url);
                return null;
            }
            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                Bitmap retval = null;
                try {
                    inputStream = entity.getContent();
                    // The stream is wrapped so that skip calls made while decoding either advance
                    // the full count or stop at the end of the stream.
                    final Bitmap bitmap = BitmapFactory
                            .decodeStream(new SkippingInputStream(inputStream));
                    retval = bitmap;
                } finally {
                    // The stream is closed and the entity consumed before the client is shut down
                    // in the outer finally.
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    entity.consumeContent();
                }
                return retval;
            }
        } catch (IOException e) {
            if (getRequest != null) {
                // On any failure the request is aborted and the error logged; the method then
                // falls through to return null.
                getRequest.abort();
            }
            Log.w("ImageDownloader", "I/O error while retrieving bitmap from " + url, e);
        } catch (IllegalStateException e) {
            if (getRequest != null) {
                getRequest.abort();
            }
            Log.w("ImageDownloader", "Incorrect URL: " + url);
        } catch (Exception e) {
            if (getRequest != null) {
                getRequest.abort();
            }
            Log.w("ImageDownloader", "Error while retrieving bitmap from " + url, e);
        } finally {
            if ((client instanceof AndroidHttpClient)) {
                ((AndroidHttpClient) client).close();
            } else {
                client.getConnectionManager().shutdown();
            }
        }
        return null;
    }

    /**
     * Clears the image cache used internally to improve performance. Note that for
     * memory efficiency reasons, the cache will automatically be cleared after a
     * certain inactivity delay.
     */
    public final void clearCaches() {
        memoryCache.clear();
        softCache.clear();
    }

    public final void displayImage(String imageUrl, ImageView imageView) {
        //Renew the clearCache task.
        handler.removeCallbacks(cleanupTask);
        // Removing the task before reposting it keeps a single pending cleanup, so the caches
        // clear 10 seconds after the latest call rather than the first.
        handler.postDelayed(cleanupTask, 10000);

        //Try from memory.
        Bitmap cachedBitmap = getCachedBitmap(imageUrl);

        if (cachedBitmap == null) {
            if (imageUrl == null) {
                imageView.setImageDrawable(null);
            } else { //From the web
                // Also cancels a download running for another URL on this view; false means this
                // same URL is already being fetched for it, so nothing new starts.
                if (shouldStartDownload(imageUrl, imageView)) {
                    switch (loadMode) {
                    case CORRECT:
                        BitmapDownloadTask task = new BitmapDownloadTask(this, imageView);
                        imageView.setImageDrawable(new DownloadingDrawable(task));
                        // Reserves 156 pixels of height while the placeholder is shown.
                        imageView.setMinimumHeight(156);

                        // The placeholder goes on before execute, so getTaskOf already finds this
                        // task for any later call on the same view.
                        task.execute(new String[]{imageUrl});
                        break;
                    case NO_DOWNLOADED_DRAWABLE:
                        // No placeholder is set in this mode, so getTaskOf cannot find the task
                        // and shouldStartDownload never cancels or deduplicates it; onPostExecute
                        // then sets the image on any view that is still alive.
                        imageView.setMinimumHeight(156);
                        new BitmapDownloadTask(this, imageView).execute(new String[]{imageUrl});
                        break;

                    case NO_ASYNC_TASK:
                        // Downloads on the calling thread and shows the result at once, even when
                        // it is null.
                        Bitmap bitmap = downloadBitmap(imageUrl);
                        cacheBitmap(imageUrl, bitmap);
                        imageView.setImageBitmap(bitmap);
                        break;
                    }
                }
            }
        } else {
            // Called for its side effect: it cancels a pending download of another URL that would
            // otherwise overwrite the cached image when it finished.
            shouldStartDownload(imageUrl, imageView);
            imageView.setImageBitmap(cachedBitmap);
        }
    }
}
