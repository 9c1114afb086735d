/*
 * Gets the object MainActivity registered on its WebView under the name JSInterface and calls its
 * methods as the page would. It checks preferences, dialogs, chooser intents, toasts and the
 * interstitial log line. The paid state is reached by handing a purchase directly to the
 * activity's private billing field through reflection. The toast checks show that the billing
 * client is not ready in these tests.
 */
package st.forextradersignals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static st.forextradersignals.AdsTest.interstitialShown;
import static st.forextradersignals.MainActivityTest.start;
import static st.forextradersignals.MainActivityTest.webView;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

/**
 * The page's JavaScript bridge, and the upgrade that it and the ads rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    private static MainActivity.JsBridge bridge(MainActivity activity) {
        // Cast to the concrete bridge type so its methods can be called directly.
        return (MainActivity.JsBridge) shadowOf(webView(activity)).getJavascriptInterface("JSInterface");
    }

    private static Intent nextChosen(MainActivity activity) {
        // getNextStartedActivity also removes the intent from the queue, so each call reads the
        // next chooser that was started.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void bridgeKeepsPrefsAndDoesThePageActions() {
        MainActivity activity = start();
        MainActivity.JsBridge bridge = bridge(activity);
        bridge.set_value_pref("ad_network", "fb_ads");
        assertEquals("fb_ads", bridge.get_value_pref("ad_network"));
        // A key never set comes back empty, as AppUtils.getPrefString returns.
        assertEquals("", bridge.get_value_pref("never_set"));

        bridge.show_message("Signal", "EURUSD buy at 1.0850");
        // The dialog is expected to be posted to the main looper, so it exists only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("EURUSD buy at 1.0850", message.getText().toString());

        bridge.open_link("https://www.example.org/chart", "Chart");
        Intent link = nextChosen(activity);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.org/chart", link.getDataString());

        bridge.share_signal("GBPUSD sell at 1.2700");
        assertEquals("GBPUSD sell at 1.2700", nextChosen(activity).getStringExtra(Intent.EXTRA_TEXT));

        bridge.purchase_app();
        // This is the toast adsLimitReached shows when the billing client is not ready.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("try again later"));
    }

    @Test
    public void unpaidUserGetsAnInterstitialOnRequest() {
        MainActivity activity = start();
        assertFalse(bridge(activity).isPaidUser());
        bridge(activity).show_ad();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(interstitialShown());
    }

    @Test
    public void clickLimitStopsAds() {
        MainActivity activity = start();
        AppUtils appUtils = new AppUtils(activity);
        // Four clicks leave the count at 4, still below 5, so ads are allowed. The fifth makes it
        // 5 and canShowAds turns false.
        for (int i = 0; i < AppUtils.ADS_CLICK_LIMIT - 1; i++) appUtils.incrementAdsClick();
        assertTrue(appUtils.canShowAds());
        appUtils.incrementAdsClick();
        assertFalse(appUtils.canShowAds());
        bridge(activity).show_ad();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(interstitialShown());
    }

    @Test
    public void purchaseFromTheStoreMakesAPaidUserWithoutAds() throws Exception {
        MainActivity activity = start();
        Field field = MainActivity.class.getDeclaredField("billing");
        field.setAccessible(true);
        BillingManager billing = (BillingManager) field.get(activity);
        // The Purchase is built from store-style JSON. The library reads purchaseState 0 as
        // PURCHASED, and acknowledged false makes handlePurchases also request an acknowledgement.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1234-5678\",\"productId\":\""
                + BillingManager.SKU_SUBSCRIPTION + "\",\"purchaseState\":0,\"purchaseToken\":\"token\","
                + "\"acknowledged\":false}", "signature");
        // Called directly with OK, taking the same path as a real purchase callback.
        billing.onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(purchase));

        MainActivity.JsBridge bridge = bridge(activity);
        assertTrue(bridge.isPaidUser());
        // paid_orderId is expected to join the saved product id and order id with " || ".
        assertEquals(BillingManager.SKU_SUBSCRIPTION + " || GPA.1234-5678", bridge.paid_orderId());
        bridge.show_ad();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(interstitialShown());
    }
}
