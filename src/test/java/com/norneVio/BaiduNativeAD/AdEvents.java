/*
 * Listens to both ad views for tests, recording each callback as a string in events so that a test
 * can compare whole sequences such as "loaded", "present". It also writes the picture files that
 * tests point ad URLs at, and drives the main looper until a given number of events has arrived.
 */
package com.norneVio.BaiduNativeAD;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Records what the ad views tell their listener, and helps tests wait for it. */
class AdEvents implements NativeBannerView.BannerADListener, NativePlaqueLoader.DialogADListener {
    /**
     * Errors are recorded with code and message, e.g. "error 404 Picture download fail", so tests
     * assert the exact text.
     */
    final List<String> events = new ArrayList<>();

    /** Writes a small PNG and answers its file URL. */
    static String pictureUrl(File folder) throws IOException {
        File file = new File(folder, "picture.png");
        // An 8x8 RGB image is enough for BitmapFactory to decode to a non-null bitmap.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.toURI().toString();
    }

    static String missingUrl(File folder) {
        // The file is never written, so opening this URL fails and takes the download-failure
        // path.
        return new File(folder, "missing.png").toURI().toString();
    }

    /** Runs the main looper until the count of events reaches n, the picture threads included. */
    void awaitCount(int n) throws InterruptedException {
        // A five-second limit turns a missing callback into a failed assert instead of a hang.
        long end = System.currentTimeMillis() + 5000;
        while (events.size() < n && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // idle runs the tasks already posted to the main looper; the sleep gives picture
            // threads time to finish and post their results.
            Thread.sleep(5);
        }
        assertTrue("events so far: " + events, events.size() >= n);
    }

    private void add(String event) {
        events.add(event);
    }

    @Override public void onADLoaded(NativeBannerView v) { add("loaded"); }
    @Override public void onADError(NativeBannerView v, int code, String msg) { add("error " + code + " " + msg); }
    @Override public void onADClicked(NativeBannerView v) { add("clicked"); }
    @Override public void onADPresent(NativeBannerView v) { add("present"); }
    @Override public void onADClosed(NativeBannerView v) { add("closed"); }

    @Override public void onADLoaded(NativePlaqueLoader v) { add("loaded"); }
    @Override public void onADError(NativePlaqueLoader v, int code, String msg) { add("error " + code + " " + msg); }
    /**
     * The click count is read when the listener is called, so a test can tell whether it ran
     * before the ad's handleClick.
     */
    @Override public void onADClicked(NativePlaqueLoader v) { add("clicked after " + v.mAdData.getClickCount() + " ad clicks"); }
    @Override public void onADPresent(NativePlaqueLoader v) { add("present"); }
    @Override public void onADClosed(NativePlaqueLoader v) { add("closed"); }
}
