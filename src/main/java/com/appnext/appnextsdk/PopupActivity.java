/*
 * Activity that shows the popup ad. onCreate only starts an ImagesZipDownloader for itself, and
 * the popup's later work reports back to the host through the static callbacks declared here.
 * unzip is a static helper that writes every entry of a zip archive under a folder.
 */
package com.appnext.appnextsdk;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The popup ad, started by the host app with the extras "guid" (the placement id) and
 * "unity". The host sets the callbacks below before it starts the activity.
 */
public class PopupActivity extends Activity {

    /**
     * These are static, so one set of callbacks serves every popup and stays in place until the
     * host overwrites or clears it. The tests set them before a case and null them afterwards.
     */
    public static PopupListener popupListener;
    public static ShowListener showListener;
    public static ErrorListener adListener;
    public static CloseListener clickListener;
    public static ResultCallback resultCallback;
    public static DismissCallback dismissCallback;

    /**
     * Not set in onCreate but by the work that follows it. PopupActivityTest expects it to stay
     * null when the images archive cannot be saved.
     */
    Appnext appnext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate returns without showing anything. Host.popup waits for appnext to be set and
        // showing before it hands the popup to a test.
        new ImagesZipDownloader(this, (byte) 0).execute(new Object[0]);
    }

    /** Extracts every entry of the zip file into the target folder. */
    public static void unzip(String zipFile, String targetFolder) throws IOException {
        ZipFile zip = new ZipFile(zipFile);
        try {
            // Collections.list copies the entries enumeration into a list so that the for-each
            // loop can walk it.
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                File file = new File(targetFolder, entry.getName());
                // A directory entry only creates its folder; there is nothing to copy.
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made first because an archive may list a file before its
                // directory entry, or with no directory entry at all.
                file.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(file);
                // Copies in 8 KB chunks until read returns -1 at the end of the entry.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.close();
                in.close();
            }
        } finally {
            // The archive is closed even when an entry fails, and the IOException still reaches
            // the caller.
            zip.close();
        }
    }
}
