/*
 * Robolectric tests of NativeBannerView. Each test builds a banner in a RelativeLayout that is the
 * content of a real activity, passing width and height through ADParam. It queues ads with
 * BaiduNative.setAds, loads with loadInProcess and waits on AdEvents for callbacks. Icon URLs
 * point to files in a temporary folder, so a download succeeds or fails without a network.
 */
package com.norneVio.BaiduNativeAD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeResponse;
import com.norneVio.ADParam;
import com.norneVio.Baidu.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NativeBannerViewTest {
    /**
     * Gives each test a fresh folder for picture files, removed afterwards.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RelativeLayout parent = new RelativeLayout(activity);
    private final AdEvents events = new AdEvents();

    private NativeBannerView banner(String width, String height) {
        // The parent is attached first so it has layout params, which ratioPicksTheLayout reads
        // after the banner is built.
        activity.setContentView(parent);
        Map<String, String> values = new HashMap<>();
        values.put("width", width);
        values.put("height", height);
        NativeBannerView banner = new NativeBannerView(activity, "appId", "posId", new ADParam(values), parent);
        parent.addView(banner);
        return banner;
    }

    private NativeResponse loadedAd(NativeBannerView banner) throws Exception {
        // The ad has a real PNG as its icon and no image URL; the helper returns once the first
        // event arrives.
        NativeResponse ad = new NativeResponse("title", "desc", AdEvents.pictureUrl(folder.getRoot()), null);
        BaiduNative.setAds(ad);
        banner.loadInProcess(events);
        events.awaitCount(1);
        return ad;
    }

    @Test
    public void ratioPicksTheLayout() {
        NativeBannerView tradition = banner("", "");
        ViewGroup.LayoutParams params = parent.getLayoutParams();
        // With empty width and height, the parent is expected to span the screen width and be 50dp
        // high, e.g. 50px at density 1.0, rounded as here.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), params.width);
        assertEquals(Math.round(50 * activity.getResources().getDisplayMetrics().density), params.height);
        assertEquals("tradition", tradition.getChildAt(0).getTag());
        // The chosen layout is identified by the tag of the banner's first child: 100x100 gives
        // square, 100x160 gives vertical.
        assertEquals("square", banner("100", "100").getChildAt(0).getTag());
        assertEquals("vertical", banner("100", "160").getChildAt(0).getTag());

        RuntimeEnvironment.setQualifiers("+land");
        // In landscape with only a width given, the expected height becomes 45dp.
        banner("200", "");
        assertEquals(Math.round(45 * activity.getResources().getDisplayMetrics().density), parent.getLayoutParams().height);
    }

    @Test
    public void loadShowsTheAdOnceItsIconArrives() throws Exception {
        NativeBannerView banner = banner("", "");
        loadedAd(banner);
        assertEquals(Arrays.asList("loaded"), events.events);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("desc", ((TextView) banner.findViewById(R.id.label_app_name)).getText().toString());
        assertEquals("title", ((TextView) banner.findViewById(R.id.app_tv_desc)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) banner.findViewById(R.id.resource_icon)).getDrawable()).getBitmap());
    }

    @Test
    public void loadErrors() throws Exception {
        // An empty setAds makes makeRequest answer NO_AD, expected as code 0.
        BaiduNative.setAds();
        banner("", "").loadInProcess(events);
        events.awaitCount(1);
        assertEquals("error 0 NO_AD", events.events.get(0));

        BaiduNative.setAds(new NativeResponse("title", "desc", AdEvents.missingUrl(folder.getRoot()), null));
        NativeBannerView banner = banner("", "");
        banner.loadInProcess(events);
        // Waits for two because events also holds the first banner's error.
        events.awaitCount(2);
        assertEquals("error 404 Picture download fail", events.events.get(1));
        // After a failed icon download the banner is expected to stay invisible.
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    @Test
    public void showRecordsAnImpressionAndReloadsUntilCancelled() throws Exception {
        NativeBannerView banner = banner("", "");
        NativeResponse ad = loadedAd(banner);
        banner.showAD();
        assertEquals(1, ad.getImpressionCount());
        assertEquals(Arrays.asList("loaded", "present"), events.events);

        // Advancing the main looper 30 seconds is expected to trigger a reload with a fresh
        // "loaded" event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        events.awaitCount(3);
        assertEquals("loaded", events.events.get(2));

        banner.showAD();
        banner.cancleAD();
        BaiduNative.setAds();
        // After cancleAD and an emptied ad list, 31 more seconds must add no reload and no error;
        // only "closed" appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(Arrays.asList("loaded", "present", "loaded", "present", "closed"), events.events);
    }

    @Test
    public void clickReachesTheAdAndCloseEmptiesTheParent() throws Exception {
        NativeBannerView banner = banner("", "");
        NativeResponse ad = loadedAd(banner);
        // Clicking the banner's first child must count one click on the ad itself.
        banner.getChildAt(0).performClick();
        assertEquals(1, ad.getClickCount());

        // The close button is expected to remove the banner from its parent and report "closed".
        banner.findViewById(R.id.close).performClick();
        assertEquals(0, parent.getChildCount());
        assertEquals(Arrays.asList("loaded", "closed"), events.events);
    }
}
