/*
 * Wraps the AATKit SDK with one fullscreen placement and one banner placement, both on auto
 * reload. The constructor starts AATKit with this object as delegate, and the delegate callbacks
 * set the public readiness and paused flags by matching placement ids, then forward banner and
 * close events to the manager given to setManager. Banners go into a frame looked up in the view
 * passed to loadBannerAd, and fullscreen ads are shown only every few calls, as counted by
 * clickCount.
 */
package st.forextradersignals.AdNetwork;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.intentsoftware.addapptr.AATKit;
import com.intentsoftware.addapptr.AATKitConfiguration;
import com.intentsoftware.addapptr.BannerPlacementLayout;
import com.intentsoftware.addapptr.ManagedConsent;
import com.intentsoftware.addapptr.PlacementSize;
import com.intentsoftware.addapptr.ad.VASTAdData;

import st.forextradersignals.R;

public class AddApptrAds implements AATKit.Delegate, ManagedConsent.ManagedConsentDelegate {


    public boolean fullscreenReady=false;
    /**
     * -1 means no placement exists yet, which the load methods test before creating one.
     */
    private int fullscreenPlacementId = -1;
    private int bannerPlacementId = -1;
    private AddApptrCallback manager;
    private View bannerView;
    FrameLayout bannerFrame;
    FrameLayout.LayoutParams bannerLayoutParams;
    public boolean paused = false;
    /**
     * Starting at 5 lets the first showFullscreenAd show a ready ad, since the count becomes 6,
     * which exceeds 3.
     */
    public int clickCount = 5;
    public boolean bannerReady;



    public AddApptrAds(Context context) {
        // The context is cast to Application, so callers must pass the application itself, as Ad
        // does by passing itself.
        AATKitConfiguration config = new AATKitConfiguration((Application) context);
        config.setDelegate(this);

        config.setUseDebugShake(true);


        // Start using AATKit
        AATKit.init(config);
        Log.e("QWE","AddApptr method call");


    }

    public void loadFullscreenAd(){
        // Created once; with auto reload running, later ads arrive through aatkitHaveAd without
        // further calls here.
        if (fullscreenPlacementId==-1) {
            Log.e("QWE","LoadAd loading full screen ad ");
            fullscreenPlacementId = AATKit.createPlacement("Fullscreen", PlacementSize.Fullscreen);
            AATKit.startPlacementAutoReload(fullscreenPlacementId);

        }

    }

    @Override
    public void managedConsentNeedsUserInterface(ManagedConsent managedConsent) {

    }

    @Override
    public void aatkitHaveAd(int placementId) {
        Log.e("QWE","aatkitHaveAd Placement id = "+placementId+" full id "+fullscreenPlacementId +" banner id "+ bannerPlacementId);
        if (placementId == fullscreenPlacementId) {
            fullscreenReady=true;

        }
        // A banner id match means loadBannerAd has run and set the bannerFrame that
        // attachBannerView fills.
        if (placementId==bannerPlacementId){
            bannerReady = true;
            manager.onBannerLoaded();
            attachBannerView();
        }
    }

    @Override
    public void aatkitHaveAdForPlacementWithBannerView(int placementId, BannerPlacementLayout bannerPlacementLayout) {
        // This path attaches the banner without checking the placement id or setting bannerReady.
        attachBannerView();
        manager.onBannerLoaded();
        Log.e("QWE","aatkitHaveAdForPlacementWithBannerView ad call");
    }

    @Override
    public void aatkitHaveVASTAd(int placementId, VASTAdData vastAdData) {
        Log.e("QWE","aatkitHaveVASTAd ad call");
    }

    @Override
    public void aatkitNoAd(int placementId) {
        if (placementId == fullscreenPlacementId) {
            fullscreenReady=false;
            Log.e("QWE","aatkitNoAd full screen ad "+placementId);
        }
        if (placementId==bannerPlacementId) {
            bannerReady = false;
            Log.e("QWE", "aatkitNoAd Banner ad  " + placementId);
        }
    }

    @Override
    public void aatkitObtainedAdRules(boolean fromTheServer) {
        Log.e("QWE","aatkitObtainedAdRules "+fromTheServer);

    }

    @Override
    public void aatkitPauseForAd(int placementId) {
        Log.e("QWE","aatkitPauseForAd ad call");
        paused = true;
    }

    @Override
    public void aatkitResumeAfterAd(int placementId) {
        Log.e("QWE","aatkitResumeAfterAd ad call");
        // Closing the ad clears readiness and the pause. Auto reload sets readiness again on the
        // next aatkitHaveAd for this placement.
        fullscreenReady=false;
        paused = false;
        manager.onAdClosed();
    }

    @Override
    public void aatkitShowingEmpty(int placementId) {
        Log.e("QWE","aatkitPauseForAd ad call");

    }

    @Override
    public void aatkitUnknownBundleId() {
        Log.e("QWE","adb shell setprop log.tag.AATKit VERBOSE");

    }

    @Override
    public void aatkitUserEarnedIncentive(int placementId) {
        Log.e("QWE","aatkitUserEarnedIncentive ad call");

    }

    public void showFullscreenAd() {
        // The counter rises before the check, so after a show resets it to 0 the next three calls
        // reach 1 to 3 and are skipped, and the fourth reaches 4 and shows if an ad is ready.
        clickCount++;
        Log.e("QWE","Show_full_ad  isInsertial "+fullscreenReady+" count_click "+clickCount);
        if (fullscreenReady && clickCount > 3){
            AATKit.showPlacement(fullscreenPlacementId);
            clickCount = 0;
        }else {
            // A skipped show still fires onAdClosed at once, so the caller carries on as after a
            // real close.
            manager.onAdClosed();
        }
    }

    public void destroy(){
    }

    public interface AddApptrCallback{
        void onBannerLoaded();
        void onAdClosed();
    }

    public void attachBannerView(){
        View v = AATKit.getPlacementView(bannerPlacementId);
        // A view can have only one parent, so it is detached from any earlier container first, and
        // removeAllViews keeps the frame to one banner.
        if (v.getParent() != null) {
            ((ViewGroup)v.getParent()).removeView(v);
        }
        bannerFrame.removeAllViews();
        bannerFrame.addView(v, bannerLayoutParams);
    }

    /**
     * Both lifecycle calls pass the static AdManager.currentActivity, so attachViews must have
     * stored an activity first.
     */
    public void onPause(){
        // Notify AATKit that the activity was paused.
        AATKit.onActivityPause(AdManager.currentActivity);
    }

    public void onResume(){
        // Notify AATKit that the activity was resumed.
        AATKit.onActivityResume(AdManager.currentActivity);

    }

    public void loadBannerAd(View view){
        Log.e("QWE","Banner ad loading ");
        bannerView=view;
        // Each call creates and starts another banner placement and replaces the stored id, so the
        // earlier placement's auto reload stops first.
        if (bannerPlacementId != -1) AATKit.stopPlacementAutoReload(bannerPlacementId);
        bannerPlacementId = AATKit.createPlacement("Banner", PlacementSize.Banner320x53);
        AATKit.startPlacementAutoReload(bannerPlacementId);
        // The passed view must contain R.id.bannerFrame; the banner is laid out at wrap size, at
        // the bottom and horizontally centred.
        bannerFrame = bannerView.findViewById(R.id.bannerFrame);
        bannerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        bannerLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

    }

    public void setManager(AddApptrCallback adManager){
        this.manager=adManager;
    }

    /**
     * Setting 3, for example, makes the next showFullscreenAd reach 4 and show a ready ad.
     */
    public void setClickCount(int count){
        this.clickCount=count;
    }

    public void releaseBanner() {

    }

    public void releaseInterstitial() {

    }
}
