/*
 * Creates one shared AdManager at application start and preloads a fullscreen ad without a banner.
 */
package st.forextradersignals.AdNetwork;

import android.app.Application;

public class Ad extends Application {

    public static AdManager manager;

    @Override
    public void onCreate() {
        super.onCreate();
        manager=new AdManager(this);
        manager.loadAds(false,true);

    }
}
