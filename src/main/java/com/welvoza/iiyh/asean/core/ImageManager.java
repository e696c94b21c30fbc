/*
 * Downloads images. getBitmap fetches and decodes while blocking the caller. displayImage runs
 * getBitmap on a new thread for each call and posts the result to the UI thread. The caller must
 * set the ImageView's tag to the same url before calling displayImage, or the image is never
 * shown.
 */
package com.welvoza.iiyh.asean.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches images over HTTP. The boolean parameters of the constructors and of displayImage
 * are kept as the screens pass them; no caller implies a meaning for them, so they change nothing.
 */
public class ImageManager {

    public ImageManager(Context context) {
    }

    public ImageManager(Context context, boolean flag) {
    }

    public ImageManager(Context context, boolean flag, boolean secondFlag) {
    }

    public Bitmap getBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each give up after 15 seconds. A timeout, a bad url or data that
            // BitmapFactory cannot decode all come back as null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            InputStream in = conn.getInputStream();
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /** Loads url off the UI thread and shows it only if imageView still stands for url (rows are recycled). */
    public void displayImage(final String url, final Activity activity, final ImageView imageView, boolean flag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getBitmap(url);
                // On failure the view keeps whatever image it already shows.
                if (bitmap == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }
}
