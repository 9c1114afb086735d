/*
 * Wraps one private SharedPreferences file named app_prefs, holding string settings and an ads
 * click counter, and offers small UI actions. These are a dialog posted to the main thread, a
 * chooser for opening a link, and the Play Store rate and share intents. Every preference, dialog
 * and openUrl call goes through the stored context, so those calls need the constructor that takes
 * a Context. rateApp and shareApp use the Activity passed to them instead.
 */
package st.forextradersignals;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's preferences, the ads click count and the small actions that the page and the menu
 * ask for.
 */
public class AppUtils {

    /**
     * Once this many ads have been clicked, canShowAds says no.
     */
    public static final int ADS_CLICK_LIMIT = 5;
    private static final String PREFS_NAME = "app_prefs";
    private static final String ADS_CLICK_KEY = "ads_click_count";
    private Context context;

    public AppUtils() {
    }

    public AppUtils(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void savePrefString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public String getPrefString(String key) {
        // A key that was never saved comes back as the empty string rather than null.
        return prefs().getString(key, "");
    }

    public void incrementAdsClick() {
        // The count starts at 0 when absent, so the first click stores 1. The read and the write
        // go through two separate prefs() calls before apply().
        prefs().edit().putInt(ADS_CLICK_KEY, prefs().getInt(ADS_CLICK_KEY, 0) + 1).apply();
    }

    public boolean canShowAds() {
        // With the limit at 5, counts 0 to 4 allow ads. The fifth click stores 5 and turns this
        // false, and nothing in this class lowers the count again.
        return prefs().getInt(ADS_CLICK_KEY, 0) < ADS_CLICK_LIMIT;
    }

    public void logDebug(String message) {
        Log.d("QWE", message);
    }

    public void showDialog(final String title, final String message) {
        // Posting to the main looper lets any thread call this, because the dialog is built and
        // shown on the UI thread. The context must be one that can host a dialog.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("OK", null)
                        .show();
            }
        });
    }

    public void openUrl(String url, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The chooser carries the VIEW intent in its EXTRA_INTENT, and its title is the one passed
        // in.
        context.startActivity(Intent.createChooser(intent, title));
    }

    public void rateApp(Activity activity) {
        String appPackageName = activity.getPackageName();
        try {
            // The market scheme opens the store app. If no app handles it, the catch opens the
            // store web page for the same package.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public void shareApp(Activity activity) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name)
                + ": http://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(sharingIntent, "Share With"));
    }
}
