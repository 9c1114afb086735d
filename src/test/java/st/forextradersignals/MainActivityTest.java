/*
 * Starts MainActivity with Robolectric and drives its WebView client, error layout,
 * pull-to-refresh, back key and menu handlers directly. It checks loaded URLs, view visibility,
 * started intents and toasts. The start, webView and SIGNALS_URL helpers are also used by the
 * other test classes through static imports. Connectivity is set on the shadow ConnectivityManager
 * before the activity starts. Web errors are raised with hand-built request and error objects
 * rather than real loads.
 */
package st.forextradersignals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

/**
 * The signals page, offline and error handling, links, the back key and the options menu, through
 * MainActivity as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The first URL the activity is expected to load. It is compared as a whole string, so the
     * query must match too.
     */
    static final String SIGNALS_URL = "https://app-backend.example/ringsignal/api/forex/?v=57";

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs any work posted during setup before a test looks at the views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A WiFi network whose connected flag and state both follow online. The offline tests call
        // this before start so the activity sees it from the beginning.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, online,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.webviewTag);
    }

    private static WebResourceRequest request(final boolean mainFrame) {
        // Only isForMainFrame varies; the URL is always the signals page and the method GET.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(SIGNALS_URL);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private static Intent chosen(Intent chooser) {
        // Unwraps the target intent from a chooser made by Intent.createChooser.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void signalsPageLoadsWithBridgeAndProgress() {
        MainActivity activity = start();
        WebView webView = webView(activity);
        View progress = activity.findViewById(R.id.progressBar1);

        assertEquals(SIGNALS_URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView).getJavascriptInterface("JSInterface") instanceof MainActivity.JsBridge);
        // The client callbacks are called by hand because the shadow WebView does not load pages.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, SIGNALS_URL, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, SIGNALS_URL);
        // Seven hundred milliseconds of looper time let a delayed hide of the progress bar run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void offlineShowsErrorAndRetryLoads() {
        setOnline(false);
        MainActivity activity = start();
        WebView webView = webView(activity);
        ViewGroup errorLayout = activity.findViewById(R.id.errorLayout);
        assertEquals(View.VISIBLE, errorLayout.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        // Starting offline is expected to load nothing at all.
        assertEquals(null, shadowOf(webView).getLastLoadedUrl());

        setOnline(true);
        // Child 1 of the error layout is taken to be the retry control. Now that the network is
        // back, clicking it should load the page and swap the views back.
        errorLayout.getChildAt(1).performClick();
        assertEquals(SIGNALS_URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, errorLayout.getVisibility());
    }

    @Test
    public void loadErrorShowsErrorAndPullToRefreshReloads() throws Exception {
        MainActivity activity = start();
        WebView webView = webView(activity);
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        // A failed image or script leaves the loaded page shown; a failed page shows the error.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(false), error);
        assertEquals(View.VISIBLE, webView.getVisibility());
        // A main-frame error is expected to replace the WebView with the error layout and show the
        // description after "Error: ".
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(true), error);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorLayout).getVisibility());
        assertEquals("Error: net::ERR_NAME_NOT_RESOLVED",
                ((TextView) activity.findViewById(R.id.errorText)).getText().toString());
        assertEquals(View.GONE, webView.getVisibility());

        // Refreshing is cleared first, so the later true value shows that the listener set it.
        activity.swipeRefresh.setRefreshing(false);
        // SwipeRefreshLayout exposes no getter for its listener, so the private mListener field is
        // read and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swipeRefresh)).onRefresh();
        // Pull-to-refresh is expected to reload the current page once, not load the signals URL
        // again.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertTrue(activity.swipeRefresh.isRefreshing());
    }

    @Test
    public void appHostLinksStayOthersOpenOutside() {
        MainActivity activity = start();
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // Returning false keeps links on the app host inside the WebView, so no activity starts.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://app-backend.example/ringsignal/signal.php"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // Other hosts, and schemes such as mailto, are expected to go to an ACTION_VIEW intent and
        // be consumed.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.example.org/news"));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.example.org/news", outside.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:desk@app-backend.example"));
        assertEquals("mailto:desk@app-backend.example", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backKeyGoesBackElseCloses() {
        MainActivity activity = start();
        WebView webView = webView(activity);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // With history the back key should go back once and keep the activity; without it the
        // activity should finish.
        shadowOf(webView).setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(webView).setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuItemsDoTheirJobs() {
        MainActivity activity = start();

        // getNextStartedActivity consumes each started intent, so every later check sees only the
        // intent that its own menu item started.
        shadowOf(activity).clickMenuItem(R.id.menu_notifications);
        assertEquals(Notification.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.menu_privacy);
        // Privacy is expected to load in the same WebView instead of starting an activity.
        assertEquals("https://app-backend.example/ringsignal/privacy.php",
                shadowOf(webView(activity)).getLastLoadedUrl());

        shadowOf(activity).clickMenuItem(R.id.menu_rate);
        // Robolectric does not throw ActivityNotFoundException here, so the market URI is the one
        // recorded, not the web fallback.
        assertEquals("market://details?id=st.forextradersignals",
                shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Intent share = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .contains("play.google.com/store/apps/details?id=st.forextradersignals"));

        shadowOf(activity).clickMenuItem(R.id.menu_contact);
        assertEquals(Contact.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Online, upgrade reaches the billing check, which is not ready here. Only a toast appears
        // and no activity starts.
        shadowOf(activity).clickMenuItem(R.id.menu_upgrade);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("try again later"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void upgradeWhenOfflineAsksToCheckTheConnection() {
        setOnline(false);
        MainActivity activity = start();
        // Offline, upgrade is expected to stop at a connection check and show its own toast.
        shadowOf(activity).clickMenuItem(R.id.menu_upgrade);
        assertEquals("Please check Your internet Connection", ShadowToast.getTextOfLatestToast());
    }
}
