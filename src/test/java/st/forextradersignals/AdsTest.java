/*
 * Starts MainActivity under Robolectric and checks which banner view sits in each ad frame, what
 * the page is told, and whether the interstitial opens. It reads this state through views, the
 * looper clock, toasts and logs. The start, webView and SIGNALS_URL helpers come from
 * MainActivityTest. A shown interstitial is detected by a debug log line rather than by a view.
 */
package st.forextradersignals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static st.forextradersignals.MainActivityTest.SIGNALS_URL;
import static st.forextradersignals.MainActivityTest.start;
import static st.forextradersignals.MainActivityTest.webView;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.ads.AdView;
import com.intentsoftware.addapptr.BannerPlacementLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import st.forextradersignals.AdNetwork.Ad;

/**
 * The ads of the AdNetwork package as MainActivity and the application start them.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static View banner(MainActivity activity, int frameId) {
        ViewGroup frame = activity.findViewById(frameId);
        // The frame's first child counts as the banner; an empty frame gives null so a test can
        // assert that no banner is there.
        return frame.getChildCount() == 0 ? null : frame.getChildAt(0);
    }

    static boolean interstitialShown() {
        // Scans the QWE-tagged logs, the tag that AppUtils.logDebug writes under, for this exact
        // message. Any matching line logged earlier in the same test also counts.
        return ShadowLog.getLogsForTag("QWE").stream().anyMatch(log -> log.msg.equals("aatkitResumeAfterAd ad call"));
    }

    @Test
    public void addApptrBannerTellsThePageAndInterstitialOpensAfterLoad() {
        MainActivity activity = start();
        WebView webView = webView(activity);
        assertTrue(banner(activity, R.id.bannerFrame) instanceof BannerPlacementLayout);
        assertEquals("bannerAdloaded();", shadowOf(webView).getLastEvaluatedJavascript());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, SIGNALS_URL);
        // Fifteen seconds of main-looper time let the delayed work after page load run up to the
        // toast. The later 1.5 seconds let the interstitial actually open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("Ad opening", ShadowToast.getTextOfLatestToast());
        // Checked between the two waits: readiness is expected to be gone while the show is still
        // pending.
        assertFalse(Ad.manager.isReadyToShow());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(interstitialShown());
    }

    @Test
    public void networkNamedInPreferencesIsUsed() {
        AppUtils prefs = new AppUtils(RuntimeEnvironment.getApplication());
        prefs.savePrefString("ad_network", "fb_ads");
        prefs.savePrefString("ad_network2", "fb_ads");
        // onCreate is run again after saving, so application startup sees both ad_network keys
        // before MainActivity starts.
        RuntimeEnvironment.getApplication().onCreate();
        MainActivity activity = start();
        assertTrue(banner(activity, R.id.banner_frame) instanceof AdView);
        assertEquals(null, banner(activity, R.id.bannerFrame));
        assertTrue(Ad.manager.isBannerReady());
        assertTrue(Ad.manager.isFullscreenReady());
        // A second screen, such as the one a notification opens, gets the banner too.
        MainActivity second = start();
        assertTrue(banner(second, R.id.banner_frame) instanceof AdView);
    }

    @Test
    public void failingNetworkHandsOverToTheOther() {
        MainActivity activity = start();
        // The failure handling is expected to post its work, so the looper is idled before the
        // views are checked.
        activity.onAdFailed("fb_ads", "both");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(banner(activity, R.id.banner_frame) instanceof AdView);
        assertEquals(View.GONE, activity.findViewById(R.id.tableLayout_fb).getVisibility());

        // A second failure is expected to hide the other table and move the banner into
        // bannerFrame as a placement layout.
        activity.onAdFailed("mopub", "banner");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.tableLayout).getVisibility());
        assertTrue(banner(activity, R.id.bannerFrame) instanceof BannerPlacementLayout);
    }
}
