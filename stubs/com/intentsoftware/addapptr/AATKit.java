// Stand-in for AddApptr's AATKit ad SDK, which is not served.
// A placement started with auto reload gets a plain placeholder ad, told to the delegate on the
// main looper unless auto reload stops first; showing a fullscreen ad pauses and resumes the app,
// then the next ad loads.
package com.intentsoftware.addapptr;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.intentsoftware.addapptr.ad.VASTAdData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AATKit {

    private static Application application;
    private static Delegate delegate;
    private static final List<PlacementSize> placements = new ArrayList<>();
    private static final Set<Integer> readyPlacements = new HashSet<>();
    private static final Set<Integer> reloadingPlacements = new HashSet<>();
    private static final Map<Integer, View> placementViews = new HashMap<>();

    public static void init(AATKitConfiguration configuration) {
        application = configuration.application;
        delegate = configuration.delegate;
        placements.clear();
        readyPlacements.clear();
        reloadingPlacements.clear();
        placementViews.clear();
    }

    public static int createPlacement(String name, PlacementSize size) {
        placements.add(size);
        return placements.size() - 1;
    }

    public static void startPlacementAutoReload(final int placementId) {
        final Delegate target = delegate;
        reloadingPlacements.add(placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (target != delegate || !reloadingPlacements.contains(placementId)) return;
                readyPlacements.add(placementId);
                delegate.aatkitHaveAd(placementId);
            }
        });
    }

    public static void stopPlacementAutoReload(int placementId) {
        reloadingPlacements.remove(placementId);
    }

    public static boolean showPlacement(int placementId) {
        if (placements.get(placementId) != PlacementSize.Fullscreen || !readyPlacements.remove(placementId)) {
            return false;
        }
        // Real AATKit calls pause when a fullscreen ad opens and resume only after the user closes
        // it. Here both run at once inside showPlacement, before it returns true.
        delegate.aatkitPauseForAd(placementId);
        delegate.aatkitResumeAfterAd(placementId);
        startPlacementAutoReload(placementId);
        return true;
    }

    public static View getPlacementView(int placementId) {
        View view = placementViews.get(placementId);
        if (view == null) {
            view = new BannerPlacementLayout(application);
            placementViews.put(placementId, view);
        }
        return view;
    }

    /**
     * Empty here, while the real SDK needs these calls from each activity's lifecycle to track the
     * one in the foreground.
     */
    public static void onActivityPause(Activity activity) {
    }

    public static void onActivityResume(Activity activity) {
    }

    public interface Delegate {
        void aatkitHaveAd(int placementId);

        void aatkitHaveAdForPlacementWithBannerView(int placementId, BannerPlacementLayout bannerPlacementLayout);

        void aatkitHaveVASTAd(int placementId, VASTAdData data);

        void aatkitNoAd(int placementId);

        void aatkitObtainedAdRules(boolean fromTheServer);

        void aatkitPauseForAd(int placementId);

        void aatkitResumeAfterAd(int placementId);

        void aatkitShowingEmpty(int placementId);

        void aatkitUnknownBundleId();

        void aatkitUserEarnedIncentive(int placementId);
    }
}
