/*
 * Hosts the main screen as a WebView that loads a remote page, with pull-to-refresh, an
 * offline/error panel, a progress bar, an options menu and ads for users who have not upgraded.
 * onCreate subscribes to the push topic, wires the refresh listener and calls loadContent, which
 * checks connectivity, sets up the WebView, creates the BillingManager and starts ads. Page load
 * callbacks drive the progress bar and a delayed interstitial, while JsBridge lets the page's
 * JavaScript use preferences, dialogs, links, sharing, ads and purchase state. handledExternally
 * decides which links stay in the WebView and which go to other apps.
 */
package st.forextradersignals;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.FirebaseMessaging;

import st.forextradersignals.AdNetwork.Ad;
import st.forextradersignals.AdNetwork.AdManager;

public class MainActivity extends AppCompatActivity implements AdManager.AdCallback {

    private WebView webView;
    SwipeRefreshLayout swipeRefresh;
    LinearLayout errorLayout;
    AppUtils appHelper;
    private BillingManager billing;
    ProgressBar progressBar;
    View adContainer;
    private String privacyUrl = "https://app-backend.example/ringsignal/privacy.php";
    /**
     * Set once a load starts while online; reloadPage uses it to choose between reloading the page
     * and retrying the whole loadContent.
     */
    private boolean pageLoaded = false;

    private void loadContent() {

        webView = findViewById(R.id.webviewTag);
        errorLayout = findViewById(R.id.errorLayout);
        String webUrl = "https://app-backend.example/ringsignal/api/forex/?v=57";

        // Billing and ads are set up only on the online path, so billing stays null after an
        // offline start until a later loadContent succeeds.
        if (isOnline()) {
            pageLoaded = true;
            showWebView();
            setupWebView(webUrl);

            billing = new BillingManager(this);

            // Ads load only when billing reports no upgrade and AppUtils.canShowAds allows them.
            if (!billing.upgraded) {
                if (appHelper.canShowAds()) {
                    showAds();
                }
            }
        } else {
            showOffline();
            hideProgress();
        }
    }

    /**
     * Returns false for http or https links on the same host as privacyUrl, so the WebView loads
     * them. Any other link, such as a different domain or a mailto: or tel: scheme, goes to an
     * ACTION_VIEW intent and is reported as handled even when no app can open it. The host match
     * ignores case, and a link with no host always goes out.
     */
    private boolean handledExternally(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String appHost = Uri.parse(privacyUrl).getHost();
        if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && host != null && host.equalsIgnoreCase(appHost)) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    private void showAds() {
        Ad.manager.attachViews(this, adContainer);
        Ad.manager.setCallback(this);
        Ad.manager.loadAds(true, true);
    }

    /**
     * Tells the page a banner is ready by calling its bannerAdloaded() function.
     * evaluateJavascript exists from KitKat, and older versions use a javascript: URL instead. Any
     * exception here is caught and ignored.
     */
    private void notifyBannerLoaded() {
        try {
            if (Ad.manager.isBannerReady() && webView != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript("bannerAdloaded();", null);
                } else {
                    webView.loadUrl("javascript:bannerAdloaded();");
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void hideProgress() {
        swipeRefresh.setRefreshing(false);
        // After each finished page or offline display, waits 700 ms before hiding the bar and
        // calling showDelayedAd, so a delayed-ad check is scheduled once per call.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.GONE);
                showDelayedAd();
            }
        }, 700);
    }

    private void showProgress() {
        swipeRefresh.setRefreshing(true);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void showOffline() {
        // errorLayout is toggled only when webView was found, since loadContent looks up both
        // together.
        if (webView != null) {
            webView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }
        hideProgress();
    }

    private void showWebView() {
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appHelper = new AppUtils(MainActivity.this);

        adContainer = findViewById(R.id.adContainer);

        // Subscribes on every launch, as well as from the messaging service's token callback.
        FirebaseMessaging.getInstance().subscribeToTopic("tradeSignals");

        progressBar = findViewById(R.id.progressBar1);

        swipeRefresh = findViewById(R.id.pullToRefresh);
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        reloadPage();
                    }
                });

        loadContent();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if (Ad.manager != null) {
            Ad.manager.destroyAds(true, true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history and finishes the activity only when no history is
        // left; returning true stops the default back handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Menu actions that throw IllegalArgumentException, IllegalStateException or
        // NullPointerException are caught, and the item still counts as handled.
        try {
            AppUtils appUtils = new AppUtils();
            switch (item.getItemId()) {
                case R.id.menu_notifications:
                    // Notification here is a class in this package, not android.app.Notification,
                    // which this file does not import.
                    startActivity(new Intent(this, Notification.class));
                    break;
                case R.id.menu_privacy:
                    if (webView != null) {
                        // Loads the privacy page in the same WebView, which also registers the
                        // client and the bridge again.
                        setupWebView(privacyUrl);
                    }
                    break;
                case R.id.menu_rate:
                    appUtils.rateApp(this);
                    break;
                case R.id.menu_upgrade:
                    // billing is null when the app started offline, so the upgrade item asks for a
                    // connection instead.
                    if (billing == null) {
                        Toast.makeText(this, "Please check Your internet Connection", Toast.LENGTH_LONG).show();
                    } else {
                        billing.adsLimitReached();
                    }
                    break;
                case R.id.menu_share:
                    appUtils.shareApp(this);
                    break;
                case R.id.menu_contact:
                    startActivity(new Intent(this, Contact.class));
                    break;
                default:
                    return super.onOptionsItemSelected(item);
            }
        } catch (IllegalArgumentException | IllegalStateException | NullPointerException e) {
            e.getStackTrace();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Ad.manager != null) {
            Ad.manager.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Ad.manager != null) {
            Ad.manager.onResume();
            // Sets the click threshold back to 4 on every resume.
            Ad.manager.setClickThreshold(4);
        }

    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Counts as online only when an active network exists and reports itself both available
        // and connected; each check calls getActiveNetworkInfo again.
        return (cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected());
    }

    /**
     * When the ad manager is not yet ready to show, waits 14 s, then, if a fullscreen ad is ready,
     * shows a centered "Ad opening" toast and shows the interstitial 1.5 s later after checking
     * readiness again. Counting the 700 ms in hideProgress, that is about 16.2 s after a page
     * finishes.
     */
    public void showDelayedAd() {
        if (!Ad.manager.isReadyToShow()) {

            Log.e("QWE", "isAdDisplay " + Ad.manager.isReadyToShow());
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (Ad.manager.isFullscreenReady()) {
                        Toast toast = Toast.makeText(MainActivity.this, "Ad opening", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        Handler handler2 = new Handler();
                        handler2.postDelayed(new Runnable() {
                            public void run() {
                                if (Ad.manager.isFullscreenReady()) Ad.manager.showInterstitial();
                            }
                        }, 1500);
                    }
                }
            }, 14000);
        } else {
            appHelper.logDebug("mopub isadshow false");
        }
    }

    public void refresh(View view) {
        reloadPage();
    }

    public void reloadPage() {
        // With a page already loaded, this is a plain reload with the spinner; otherwise, for
        // example after an offline start, it runs loadContent again to check the network and set
        // everything up.
        if (webView != null && pageLoaded) {
            showProgress();
            webView.reload();
        } else {
            loadContent();
        }
    }

    public void showAdOnRequest() {
        // Called from the page's JavaScript, which runs off the UI thread, so the check and show
        // are posted to the UI thread. The ad shows only when the manager exists, ads are allowed,
        // billing exists and the user has not upgraded.
        runOnUiThread(() -> {
            if (Ad.manager != null && appHelper.canShowAds() && (billing != null) && !billing.upgraded) {
                Ad.manager.showInterstitial();
                appHelper.logDebug("kelv is_eligible_fr_ads1");
            } else {
                appHelper.logDebug("kelv is_eligible_fr_ads2");
            }
        });
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    private void setupWebView(String link) {
        if (webView != null) {

            webView.setWebViewClient(new MainActivity.LinkOpeningClient());
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // Exposes JsBridge to page scripts as window.JSInterface; only its
            // @JavascriptInterface methods can be called.
            webView.addJavascriptInterface(new JsBridge(this), "JSInterface");
            webView.loadUrl(link);

            // ativando progress bar quando site é acessado
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return handledExternally(url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        return handledExternally(request.getUrl().toString());
                    }
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // A finished page hides progress, which also schedules the delayed ad, and
                    // then tells the page if a banner is ready.
                    hideProgress();
                    notifyBannerLoaded();
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Every page start shows the spinner and hides any error panel left by an
                    // earlier failure.
                    showProgress();
                    showWebView();
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // A failed image or script leaves the page; a failed page shows the error layout.
                    if (!request.isForMainFrame()) return;
                    // to show error layout and hide webview
                    showOffline();
                    TextView errorText = findViewById(R.id.errorText);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The error description is shown only from Android M, so older devices
                        // keep whatever errorText already shows.
                        errorText.setText("Error: " + error.getDescription().toString());
                    }
                    super.onReceivedError(view, request, error);
                }
            });
        }
    }

    @Override
    public void onBannerLoaded() {
        notifyBannerLoaded();
    }

    @Override
    public void onAdFailed(String message, String type) {
        // message names the failed network and type the failed formats. The loader flags are
        // (banner, interstitial): "both" passes (true, true), "banner" passes (true, false) and
        // hides that network's layout, and anything else passes (false, true); the matching ads of
        // the other network key are then destroyed. An unknown network key skips the switch but is
        // still logged and saved.
        switch (message) {
            case "fb_ads":
                if (type.equals("both")) {
                    Ad.manager.loadFacebookAds(true, true);
                    findViewById(R.id.tableLayout_fb).setVisibility(View.GONE);
                    Ad.manager.destroyAds(false, true);
                } else if (type.equals("banner")) {
                    Ad.manager.loadFacebookAds(true, false);
                    findViewById(R.id.tableLayout_fb).setVisibility(View.GONE);
                    Ad.manager.destroyBannerAd("mopub");
                } else {
                    Ad.manager.loadFacebookAds(false, true);
                    Ad.manager.destroyInterstitialAd("mopub");
                }
                break;
            case "mopub":
                if (type.equals("both")) {
                    Ad.manager.loadAddApptr(true, true);
                    findViewById(R.id.tableLayout).setVisibility(View.GONE);
                    Ad.manager.destroyAds(true, false);
                } else if (type.equals("banner")) {
                    Ad.manager.loadAddApptr(true, false);
                    findViewById(R.id.tableLayout).setVisibility(View.GONE);
                    Ad.manager.destroyBannerAd("fb_ads");
                } else {
                    Ad.manager.loadAddApptr(false, true);
                    Ad.manager.destroyInterstitialAd("fb_ads");
                }
                break;
        }
        Log.e("CHZ", "Network = " + message + " type = " + type);
        // Stores the failed network key in preferences under a single-space key.
        appHelper.savePrefString(" ", message);
    }

    @Override
    public void onAdClosed() {
    }

    private class LinkOpeningClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads allowed links itself with loadUrl and returns true, so the WebView's default
            // loading never runs for them.
            if (!handledExternally(url)) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String url = request.getUrl().toString();
                if (!handledExternally(url)) {
                    view.loadUrl(url);
                }
            }
            return true;
        }

    }

    // JavaScript Interface. Web code can access methods in here
    // (as long as they have the @JavascriptInterface annotation)
    public class JsBridge {
        /**
         * Used only by share_signal, to read the package name and start the chooser.
         */
        Context context;

        JsBridge(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void set_value_pref(String itemName, String itemData) {
            // Like every bridge method, this runs on a WebView thread, not the UI thread; the
            // value is stored through AppUtils under whatever key the page chooses.
            appHelper.savePrefString(itemName, itemData);
        }

        @JavascriptInterface
        public String get_value_pref(String pref_str) {
            return appHelper.getPrefString(pref_str);
        }

        @JavascriptInterface
        public void show_message(String title, String message) {
            appHelper.showDialog(title, message);
        }

        @JavascriptInterface
        public void open_link(String url, String title) {
            appHelper.openUrl(url, title);
        }

        @JavascriptInterface
        public void show_ad() {
            showAdOnRequest();
        }

        @JavascriptInterface
        public void share_signal(String shareBody) {
            final String appPackageName = context.getPackageName();
            String appUrl = "http://play.google.com/store/apps/details?id=" + appPackageName;
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sharingIntent.setType("text/plain");
            // Opens a plain-text ACTION_SEND chooser carrying the page's shareBody; createChooser
            // shows the picker even when a default app is set.
            context.startActivity(Intent.createChooser(sharingIntent, "Share With"));
        }

        @JavascriptInterface
        public void purchase_app() {
            // Starts the same upgrade flow as the menu's upgrade item.
            billing.adsLimitReached();
        }

        @JavascriptInterface
        public String paid_orderId() {
            // Joins the saved SKU and order id with " || "; for example, stored values monthly and
            // 123 give "monthly || 123".
            return appHelper.getPrefString("SKU_subs") + " || " + appHelper.getPrefString("orderId_subs");
        }

        @JavascriptInterface
        public boolean isPaidUser() {
            // Reports BillingManager's current upgraded flag to the page.
            return billing.upgraded;
        }

    }
}
