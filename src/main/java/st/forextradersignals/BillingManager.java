/*
 * Connects a Play Billing client as soon as it is built. Once setup reports OK, it asks the store
 * for the subscriptions the user already owns. adsLimitReached looks up the single subscription
 * product and starts the purchase flow, and the outcome arrives in onPurchasesUpdated. Both the
 * startup query and purchase updates go through handlePurchases, which sets upgraded, stores the
 * product and order id in the app preferences, and acknowledges new purchases. All store calls are
 * asynchronous, so upgraded stays false until a callback reports a purchased item.
 */
package st.forextradersignals;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;

/**
 * The paid upgrade: one Google Play subscription that removes the ads. upgraded is set only from
 * the purchases that the store reports.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public static final String SKU_SUBSCRIPTION = "remove_ads_subs";
    /**
     * Set only to true in this class and never reset.
     */
    public boolean upgraded = false;
    private Activity activity;
    private AppUtils appUtils;
    private BillingClient billingClient;

    public BillingManager(Activity activity) {
        this.activity = activity;
        appUtils = new AppUtils(activity);
        // The billing library requires enablePendingPurchases before build. Pending purchases
        // still reach handlePurchases but are skipped there.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                            // The result code is not checked here; handlePurchases returns early
                            // on a null list.
                            handlePurchases(purchases);
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Starts the purchase of the subscription.
     */
    public void adsLimitReached() {
        // This covers both a setup that never finished and a connection lost later.
        if (!billingClient.isReady()) {
            Toast.makeText(activity, "Purchase not available, please try again later", Toast.LENGTH_LONG).show();
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(SKU_SUBSCRIPTION))
                .setType(BillingClient.SkuType.SUBS)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                // A failed lookup or an empty list ends here without any message to the user.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    // The list was requested for one id, so only its first entry is used.
                    billingClient.launchBillingFlow(activity,
                            BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build());
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Cancellation and errors arrive with other codes and change nothing.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            handlePurchases(purchases);
        }
    }

    private void handlePurchases(List<Purchase> purchases) {
        if (purchases == null) return;
        for (Purchase purchase : purchases) {
            // Pending or unspecified purchases are skipped, so they neither upgrade the user nor
            // get acknowledged.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            upgraded = true;
            // SKU_subs holds the purchase's first product id and orderId_subs its order id. A
            // later purchased item in the same list overwrites both.
            appUtils.savePrefString("SKU_subs", purchase.getSkus().get(0));
            appUtils.savePrefString("orderId_subs", purchase.getOrderId());
            // The store refunds a new purchase that is not acknowledged in time. Purchases that
            // are already acknowledged are left alone.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult result) {
                        // The outcome is only logged. A failed acknowledgement comes back through
                        // handlePurchases, still unacknowledged, the next time purchases are
                        // queried.
                        appUtils.logDebug("acknowledge purchase " + result.getResponseCode());
                    }
                });
            }
        }
    }
}
