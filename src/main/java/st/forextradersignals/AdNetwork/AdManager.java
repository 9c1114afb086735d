/*
 * Picks one ad network from stored preferences and routes loads, shows, readiness checks and
 * teardown to the matching wrapper, building each wrapper lazily on its first load. Wrapper events
 * come back through the AddApptr and Facebook callback interfaces and are relayed to the one
 * AdCallback set with setCallback, which must be set before any ad event arrives because the
 * relays do not check it for null. Banner loads depend on attachViews having stored the activity
 * and host view first.
 */
package st.forextradersignals.AdNetwork;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import st.forextradersignals.AppUtils;

public class AdManager implements AddApptrAds.AddApptrCallback, FacebookAds.FacebookCallback{

    public static Activity currentActivity;
    private AddApptrAds addApptrAds;
    private FacebookAds facebookAds;
    private boolean testMode = false;
    private String adNetwork;
    private View bannerView;
    private AdCallback callback;
    private Context context;
    private AppUtils config;

    public AdManager(Context context) {
        this.context = context;
        config = new AppUtils(context);
        // adNetwork keeps the ad_network value, while ad_network2 is only checked for the
        // fallback, so an empty ad_network2 forces AddApptr even when ad_network names Facebook.
        adNetwork = config.getPrefString("ad_network");
        // Fall back to AddApptr when no network is configured
        if (config.getPrefString("ad_network2").isEmpty() || adNetwork.isEmpty()) {
            adNetwork = "adApptr";
        }


    }

    /**
     * Call this before loading a banner, since it reads the activity and view stored here; a
     * Facebook wrapper built before gets the view too, and a banner it shows in another view is
     * dropped so the next load builds one here. currentActivity is static, so the last activity
     * attached applies app-wide.
     */
    public void attachViews(Activity activity,View view){
        currentActivity=activity;
        if (facebookAds!=null&&view!=bannerView) facebookAds.destroyBanner();
        bannerView=view;
        if (facebookAds!=null) facebookAds.bannerContainer=view;

    }

    public void loadAds(boolean loadBanner, boolean loadFullscreen){
        Log.e("QWE","LoadAds Ad  Network "+adNetwork);
        // Only the exact value adApptr selects AddApptr; fb_ads and any other string reach
        // Facebook through the shared default branch.
        switch (adNetwork){
            case "adApptr":loadAddApptr(loadBanner,loadFullscreen);
                break;
            case "fb_ads":
            default:loadFacebookAds(loadBanner,loadFullscreen);
        }
    }

    public void loadFacebookAds(boolean loadBanner, boolean loadFullscreen){
        // The wrapper is built once with the activity and banner view stored at that moment; later
        // loads reuse it, and attachViews keeps its container current.
        if (facebookAds==null) {
            facebookAds = new FacebookAds(context, currentActivity, bannerView, testMode);
            facebookAds.setCallback(this);
        }
        facebookAds.initAndLoad(loadBanner,loadFullscreen);
    }



    @Override
    public void onBannerLoaded() {
        callback.onBannerLoaded();
    }

    /**
     * Only fb_ads reads the Facebook flag and every other value reads the AddApptr flag; neither
     * branch checks for null, so the current network's wrapper must already be loaded.
     */
    public boolean isFullscreenReady(){
        if (adNetwork.equals("fb_ads")){
            return facebookAds.interstitialReady;
        }else {
            return  addApptrAds.fullscreenReady;
        }

    }

    /**
     * A network value matching neither case shows nothing and fires no callback.
     */
    public void showInterstitial(){
        switch (adNetwork){
            case "fb_ads":facebookAds.showInterstitial();
                break;
            case "adApptr":addApptrAds.showFullscreenAd();
                break;
        }
    }

    public boolean isBannerReady(){
        if (adNetwork.equals("fb_ads")){
            return facebookAds.bannerReady;
        }else {
            return  addApptrAds.bannerReady;
        }
    }

    public void destroyAds(boolean isFacebook,boolean isAddapptr){
        if (facebookAds!=null&&isFacebook) facebookAds.destroyAll();
        if (addApptrAds!=null&&isAddapptr) addApptrAds.destroy();
    }


    public void loadAddApptr(boolean loadBanner, boolean loadFullscreen){
        // setManager runs on every call, not only on creation, and the banner goes into the view
        // stored by attachViews.
        if (addApptrAds==null) addApptrAds = new AddApptrAds(context);
        addApptrAds.setManager(this);
        if (loadFullscreen) addApptrAds.loadFullscreenAd();
        if (loadBanner) addApptrAds.loadBannerAd(bannerView);
    }

    @Override
    public void onAdClosed() {
        callback.onAdClosed();
    }

    @Override
    public void onAdFailed(String network, String type) {
        callback.onAdFailed(network,type);
    }

    /**
     * Any other source, or adApptr before its wrapper exists, falls through to Facebook; for
     * example destroyBannerAd("fb_ads") destroys the Facebook banner view if one was built.
     */
    public void destroyBannerAd(String source){
        if (addApptrAds!=null&&source.equals("adApptr")) addApptrAds.releaseBanner();
        else if (facebookAds!=null)facebookAds.destroyBanner();
    }

    public void destroyInterstitialAd(String source){
        if (addApptrAds!=null&&source.equals("adApptr")) addApptrAds.releaseInterstitial();
        else if (facebookAds!=null) facebookAds.destroyInterstitial();
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    public interface AdCallback{
        void onBannerLoaded();
        void onAdClosed();
        void onAdFailed(String network,String type);
    }

    /**
     * Has effect only while AddApptr is the network and its wrapper exists; otherwise the count is
     * ignored.
     */
    public void setClickThreshold(int count){
        if (adNetwork.equals("adApptr")&&addApptrAds!=null){
            addApptrAds.setClickCount(count);
        }
    }

    public void onPause(){
        if (addApptrAds!=null)addApptrAds.onPause();
    }

    public void onResume(){
        if (addApptrAds!=null)addApptrAds.onResume();
    }

    /**
     * For AddApptr this returns the paused flag, true only between the pause-for-ad and
     * resume-after-ad callbacks; other networks always report true.
     */
    public boolean isReadyToShow(){
        if (adNetwork.equals("adApptr")){
            return addApptrAds.paused;
        }else return true;
    }
}
