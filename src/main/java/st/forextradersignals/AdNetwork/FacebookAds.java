/*
 * Wraps an Audience Network banner and interstitial. initAndLoad initialises the SDK when needed
 * and sets the placement prefix, then loadAds creates the banner view and interstitial once and
 * reloads them on later calls. Listener callbacks set the public ready flags by comparing the ad's
 * placement id with the stored ids and report loads, closes and failures to the callback given to
 * setCallback, which must be set before the first load completes. showInterstitial shows at most
 * one ad in five calls, counted in clickCount.
 */
package st.forextradersignals.AdNetwork;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import st.forextradersignals.AppUtils;
import st.forextradersignals.R;

public class FacebookAds implements AdListener, InterstitialAdListener{

    private AdView bannerAdView;
    private InterstitialAd interstitialAd;
    private AdView.AdViewLoadConfig bannerLoadConfig;
    private InterstitialAd.InterstitialAdLoadConfigBuilder interstitialLoadConfigBuilder;
    private boolean testMode = true;
    private Context context;
    public boolean bannerReady = false;
    public boolean interstitialReady = false;
    private String testDeviceId="";
    private AdSize bannerSize = AdSize.BANNER_HEIGHT_50;
    View bannerContainer;
    private String placementPrefix = "";
    private String bannerPlacementId;
    private String interstitialPlacementId;
    private FacebookCallback callback;
    /**
     * Starts at 5 so the first showInterstitial with a loaded ad shows it.
     */
    int clickCount = 5;
    private AppUtils config;




    public FacebookAds(Context context, Activity activity, View container, boolean testMode) {
        this.testMode=testMode;
        this.context=context;
        this.bannerContainer = container;
        config = new AppUtils(context);
        // The application context is enough for the placement ids, so the wrapper can be built at
        // start, before any activity is attached.
        bannerPlacementId = context.getResources().getString(R.string.fb_eng_banner_id);
        interstitialPlacementId = context.getResources().getString(R.string.fb_eng_full_id);

    }

    private void loadAds(boolean isBanner, boolean isFullscreen){
        if (isBanner) {
            if (bannerAdView == null){
                // The prefix is read only when the objects are created, so the value set on the
                // first load stays in their ids.
                bannerAdView = new AdView(context, placementPrefix + bannerPlacementId, bannerSize);
                bannerLoadConfig = bannerAdView.buildLoadAdConfig().withAdListener(this).build();
                // bannerContainer must be non-null and hold a RelativeLayout with id banner_frame;
                // clearing it first keeps one banner there.
                RelativeLayout adContainer = bannerContainer.findViewById(R.id.banner_frame);
                adContainer.removeAllViews();
                adContainer.addView(bannerAdView);
            }
            bannerAdView.loadAd(bannerLoadConfig);
        }

        if (isFullscreen){
            if (interstitialAd==null) {
                interstitialAd = new InterstitialAd(context, placementPrefix + interstitialPlacementId);
                // The builder is kept so each reload, including the one after dismissal, builds a
                // fresh config with this listener and all cache flags.
                interstitialLoadConfigBuilder = interstitialAd.buildLoadAdConfig();
                interstitialLoadConfigBuilder.withAdListener(this);
                interstitialLoadConfigBuilder.withCacheFlags(CacheFlag.ALL);
            }
            interstitialAd.loadAd(interstitialLoadConfigBuilder.build());
        }

    }

    public void initAndLoad(boolean isBanner, boolean isFullscreen){
        Log.e("TAG","Is Facebook ad init "+ AudienceNetworkAds.isInitialized(context));
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds.initialize(context);
        }
        // Test mode registers the test device and prefixes both ids, before loadAds so new ad
        // objects pick up the prefix.
        if (testMode){
            testDeviceId = "YOUR_TEST_DEVICE_HASH";
            AdSettings.addTestDevice(testDeviceId);
            placementPrefix="IMG_16_9_LINK#";
        }else {
            placementPrefix="";
        }
        loadAds(isBanner,isFullscreen);
    }

    public void destroyBanner(){
        if (bannerAdView != null) {
            bannerAdView.destroy();
            // Clearing the reference makes the next banner load build a new view and put it back
            // in the container.
            bannerAdView = null;
        }
    }

    public void destroyInterstitial(){
        if(interstitialAd!=null) interstitialAd.destroy();
        interstitialAd = null;
    }
    @Override
    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
        // A displayed interstitial is used up, so readiness stays false until onAdLoaded fires for
        // the reload.
        interstitialReady = false;

    }



    @Override
    public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
        callback.onAdClosed();
        // The next interstitial is requested as soon as one closes, and after that an onAdFailed
        // of type full is also reported.
        interstitialAd.loadAd(interstitialLoadConfigBuilder.build());
        callback.onAdFailed("mopub","full");
    }



    @Override
    public void onAdClicked(com.facebook.ads.Ad ad) {
        config.incrementAdsClick();
    }

    @Override
    public void onLoggingImpression(com.facebook.ads.Ad ad) {

    }

    @Override
    public void onAdLoaded(com.facebook.ads.Ad ad) {
        Log.e("CHZ","Dispaly Add.."+ad.getPlacementId());
        // The two checks are independent; an ad whose id matches neither stored id changes no
        // flag.
        if (ad.getPlacementId().equals(bannerPlacementId)) {
            bannerReady=true;
            callback.onBannerLoaded();
            Log.e("CHZ","Banner Ad Loaded ");
        }
        if (ad.getPlacementId().equals(interstitialPlacementId)){
            interstitialReady = true;
            Log.e("CHZ","interstitial Ad loaded");
        }
    }

    @Override
    public void onError(com.facebook.ads.Ad ad, AdError adError) {
        String adType;
        String adPlacement = ad.getPlacementId();
        // Any error not from the banner id counts as an interstitial error; for example, with
        // ad_network set to fb_ads a failed interstitial reports a renamed network label and type
        // full.
        if (adPlacement.equals(bannerPlacementId)) {
            bannerReady = false;
            adType = "banner";
        }else {
            interstitialReady = false;
            adType = "full";
        }
        String source = config.getPrefString("ad_network");
        if (source.equals("fb_ads")) source = "mopub";
        callback.onAdFailed(source,adType);
    }

    public void showInterstitial(){
        Log.e("CHZ","Dispaly Add.."+clickCount+" is ad loaded "+(interstitialAd!=null && interstitialAd.isAdLoaded()));
        // The count is checked before it rises: after a show resets it to 0, calls at 0, 1, 2 and
        // 3 are skipped and raise it, and the call at 4 shows if an ad is loaded.
        if (interstitialAd!=null && interstitialAd.isAdLoaded() && clickCount > 3) {
            clickCount=0;
            interstitialAd.show();
        }else {
            clickCount++;
            // A skipped show fires onAdClosed at once so the caller's flow carries on.
            callback.onAdClosed();
        }

    }

    public void destroyAll(){
        destroyInterstitial();
        destroyBanner();

    }

    /**
     * Takes the AdManager itself rather than the FacebookCallback interface.
     */
    public void setCallback(AdManager callback) {
        this.callback = callback;
    }

    public interface FacebookCallback{
        void onBannerLoaded();
        void onAdClosed();
        void onAdFailed(String network,String type);
    }
}
