/*
 * Robolectric tests of NativePlaqueLoader on a fixed screen. Each test loads an ad whose icon and
 * image URLs point to the same local PNG. It then checks the plaque through adBigImage's
 * ancestors, through the dialog that ShadowDialog reports, and through the ad's click and
 * impression counts.
 */
package com.norneVio.BaiduNativeAD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NativePlaqueLoaderTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AdEvents events = new AdEvents();

    private NativePlaqueLoader load(NativeResponse ad) throws Exception {
        BaiduNative.setAds(ad);
        NativePlaqueLoader plaque = new NativePlaqueLoader(activity, "appId", "posId");
        plaque.loadInProcess(events);
        // Waits for one more event than already recorded, so load can run several times in one
        // test with the shared events list.
        events.awaitCount(events.events.size() + 1);
        return plaque;
    }

    private NativeResponse ad() throws Exception {
        String url = AdEvents.pictureUrl(folder.getRoot());
        return new NativeResponse("title", "desc", url, url);
    }

    /** The container that holds the header and the big image. */
    private static ViewGroup container(NativePlaqueLoader plaque) {
        // Two levels up from the big image; the tests treat this container's child 0 as the header
        // row, whose child 1 holds the desc and title texts.
        return (ViewGroup) plaque.adBigImage.getParent().getParent();
    }

    @Test
    public void loadBuildsThePlaqueOnceTheBigImageArrives() throws Exception {
        NativePlaqueLoader plaque = load(ad());
        assertEquals(Arrays.asList("loaded"), events.events);
        assertTrue(plaque.isReady());
        assertNotNull(plaque.adBigImage.getDrawable());
        ViewGroup head = (ViewGroup) ((ViewGroup) container(plaque).getChildAt(0)).getChildAt(1);
        assertEquals("desc", ((TextView) head.getChildAt(0)).getText().toString());
        assertEquals("title", ((TextView) head.getChildAt(1)).getText().toString());
    }

    @Test
    public void loadErrors() throws Exception {
        BaiduNative.setAds();
        new NativePlaqueLoader(activity, "appId", "posId").loadInProcess(events);
        events.awaitCount(1);
        assertEquals("error 0 NO_AD", events.events.get(0));

        String missing = AdEvents.missingUrl(folder.getRoot());
        // With both pictures missing the load reports a 404 error and the plaque is not ready.
        NativePlaqueLoader plaque = load(new NativeResponse("title", "desc", missing, missing));
        assertEquals("error 404 Picture download fail", events.events.get(1));
        assertFalse(plaque.isReady());
    }

    @Test
    public void showPresentsTheDialogAndRecordsAnImpression() throws Exception {
        NativeResponse ad = ad();
        NativePlaqueLoader plaque = load(ad);
        plaque.showAD();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Comparing the decor view with the container's root view checks that the plaque's views
        // sit in this dialog.
        assertSame(dialog.getWindow().getDecorView(), container(plaque).getRootView());
        assertEquals(1, ad.getImpressionCount());
        assertEquals(Arrays.asList("loaded", "present"), events.events);

        plaque.cancleAD();
        // Showing again after cancleAD must open a new dialog and move the same container into it.
        plaque.showAD();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        assertSame(again.getWindow().getDecorView(), container(plaque).getRootView());

        NativeResponse expired = ad();
        expired.markExpired();
        // For an expired ad, showAD must open no new dialog and report error -1 instead.
        load(expired).showAD();
        assertSame(again, ShadowDialog.getLatestDialog());
        assertEquals("error -1 广告已经无效", events.events.get(events.events.size() - 1));
    }

    @Test
    public void clickTellsTheListenerThenTheAd() throws Exception {
        NativeResponse ad = ad();
        NativePlaqueLoader plaque = load(ad);
        plaque.showAD();
        // "clicked after 0 ad clicks" shows the listener ran before the ad's handleClick, which
        // then counts one click.
        container(plaque).performClick();
        assertEquals(Arrays.asList("loaded", "present", "clicked after 0 ad clicks"), events.events);
        assertEquals(1, ad.getClickCount());
    }

    @Test
    public void closeIconCancelsTheDialog() throws Exception {
        NativePlaqueLoader plaque = load(ad());
        plaque.showAD();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup frame = (ViewGroup) container(plaque).getParent();
        // Child 1 of the frame around the container is taken as the close icon.
        ImageView close = (ImageView) frame.getChildAt(1);
        assertEquals(36, close.getDrawable().getIntrinsicWidth());
        close.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("loaded", "present", "closed"), events.events);
    }
}
