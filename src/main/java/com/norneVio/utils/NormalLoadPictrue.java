/*
 * Loads a picture from a URL on a new thread per call. getPicture opens the URL, decodes the
 * stream into a Bitmap and closes the stream. It then posts to a Handler on the main looper, so
 * the listener hears onLoaded or onFail on the main thread.
 */
package com.norneVio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads a picture from a URL off the main thread and hands the decoded bitmap back on the main
 * thread.
 */
public class NormalLoadPictrue {

    public interface PicLoadListener {
        void onLoaded(Bitmap bitmap);

        /**
         * Gets no cause: an unreachable URL and an undecodable stream look the same to the
         * listener.
         */
        void onFail();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void getPicture(final String url, final PicLoadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream inputStream = new URL(url).openStream();
                    try {
                        // decodeStream returns null for data it cannot decode, which also ends in
                        // onFail.
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    } finally {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the posted Runnable can capture it.
                final Bitmap result = bitmap;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onLoaded(result);
                        } else {
                            listener.onFail();
                        }
                    }
                });
            }
        }).start();
    }
}
