/*
 * Wraps one BillingClient, bound to an activity, and forwards purchase updates to a
 * BillingUpdatesListener. Construction starts the connection and calls
 * onBillingClientSetupFinished once setup answers OK. Public requests go through
 * executeServiceRequest. It runs a request at once while the connected flag is set; otherwise it
 * opens a new connection and runs the request on that connection's OK setup. The flag is set only
 * by an OK setup and cleared on disconnect. A request whose reconnection answers anything other
 * than OK is not run.
 */
package com.belleren.villz.eyesapp.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Holds the connection to the billing client for one activity. Requests made before the
 * connection is up run once it is.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity activity;
    private final BillingUpdatesListener updatesListener;
    private final BillingClient billingClient;
    /**
     * Written only from the connection callbacks. It stays false until the first setup answers OK.
     */
    private boolean connected;

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        this.activity = activity;
        this.updatesListener = updatesListener;
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        startServiceConnection(updatesListener::onBillingClientSetupFinished);
    }

    private void startServiceConnection(Runnable onConnected) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Any response other than OK leaves the flag false and skips onConnected.
                connected = responseCode == BillingResponse.OK;
                if (connected) {
                    onConnected.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
            }
        });
    }

    /**
     * Each call made while disconnected starts its own connection with its own listener. Two
     * requests made before setup therefore open two connections.
     */
    private void executeServiceRequest(Runnable request) {
        if (connected) {
            request.run();
        } else {
            startServiceConnection(request);
        }
    }

    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
        executeServiceRequest(() -> billingClient.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build(), listener));
    }

    public void initiatePurchaseFlow(String skuId, String billingType) {
        executeServiceRequest(() -> billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).build()));
    }

    /**
     * Only a successful update with purchases reaches the listener.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Errors, cancellations and a null list are dropped without telling the listener.
        if (responseCode == BillingResponse.OK && purchases != null) {
            updatesListener.onPurchasesUpdated(purchases);
        }
    }

    /**
     * Ends the connection only while the client reports ready. The connected flag is left as it
     * is.
     */
    public void destroy() {
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }
    }
}
