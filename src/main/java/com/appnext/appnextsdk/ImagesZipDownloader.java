/*
 * Background task that makes the popup's image assets available and then builds and shows an ad
 * inside PopupActivity. When a bundled image is not found on the classpath, downloadImages fetches
 * a zip once into a private app directory and unpacks it into the files directory on every run. It
 * returns an empty string on success and null on failure. onPostExecute finishes the activity on
 * null; otherwise it wires the activity's static listeners and the two forwarders into a new ad
 * object and shows it.
 */
package com.appnext.appnextsdk;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

final class ImagesZipDownloader extends AsyncTask {

    final PopupActivity activity;

    private ImagesZipDownloader(PopupActivity activity) {
        this.activity = activity;
    }

    ImagesZipDownloader(PopupActivity activity, byte ignored) {
        this(activity);
    }

    private String downloadImages() {
        String result = "";
        // A non-null resource means the images are bundled with the code, so no download or unzip
        // happens and the result is the empty string.
        if (getClass().getResourceAsStream("/com/appnext/appnextsdk/imgs/x_btn.png") == null) {
            File unzip = new File(this.activity.getDir("appnext", Context.MODE_PRIVATE), "images2.zip");
            // An existing zip is reused; only its extraction runs again.
            if (!unzip.exists()) {
                try {
                    File f = new File(this.activity.getFilesDir(), "images2.zip");
                    // Deletes any zip of the same name in the files directory, which is a
                    // different location from unzip.
                    f.delete();
                    URL u = new URL("http://www.adnetwork.example/android/images2.zip");
                    URLConnection conn = u.openConnection();
                    int contentLength = conn.getContentLength();

                    InputStream stream = conn.getInputStream();

                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    int read;
                    try {
                        // The whole body is buffered in memory before anything is written, so a
                        // failed download never leaves a partial zip on disk.
                        while ((read = stream.read(chunk)) != -1) {
                            buffer.write(chunk, 0, read);
                        }
                    } finally {
                        stream.close();
                    }
                    // getContentLength returns -1 when the length is unknown, which skips this
                    // check; otherwise a short body, such as 900 bytes out of a declared 1000,
                    // throws EOFException and the method returns null.
                    if (contentLength >= 0 && buffer.size() < contentLength) {
                        throw new EOFException();
                    }

                    DataOutputStream fos = new DataOutputStream(new FileOutputStream(unzip));
                    try {
                        buffer.writeTo(fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } catch (Exception e) {
                    return null;
                }
            }
            try {
                // Extracts into an appnext folder inside the files directory, separate from where
                // the zip itself is kept.
                PopupActivity.unzip(unzip.getAbsolutePath(), this.activity.getFilesDir().getAbsolutePath() + "/appnext/");
            } catch (IOException e) {
                e.printStackTrace();
                // A zip that fails to extract is deleted, so the next run downloads it again.
                unzip.delete();
                return null;
            }
        }
        return result;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return downloadImages();
    }

    @Override
    protected final void onPostExecute(Object result) {
        String r = (String) result;
        super.onPostExecute(r);
        // Null signals a failed download or extraction, and the popup closes without showing an
        // ad.
        if (r == null) {
            this.activity.finish();
            return;
        }
        // The "unity" boolean extra selects the constructor that also takes the string "unity".
        if (activity.getIntent().getExtras().getBoolean("unity")) {
            this.activity.appnext = new Appnext(this.activity, "unity");
        } else {
            this.activity.appnext = new Appnext(this.activity);
        }
        this.activity.appnext.setDismissCallback(new DismissForwarder(this));
        this.activity.appnext.setPopupListener(PopupActivity.popupListener);
        this.activity.appnext.setShowListener(PopupActivity.showListener);
        this.activity.appnext.setAdListener(PopupActivity.adListener);
        // The guid comes from the intent that started the activity.
        this.activity.appnext.setGuid(this.activity.getIntent().getExtras().getString("guid"));
        this.activity.appnext.show();
        this.activity.appnext.setResultCallback(new CompleteForwarder(this));
        this.activity.appnext.setClickListener(PopupActivity.clickListener);
    }
}
