/*
 * Stand-in for the store's in-app purchasing SDK (a billing service), which a game supplies; it is
 * not packaged in the jar. It answers unpaid, as a sandbox with one user, no
 * catalogue and no purchases: each request is logged under the tag "PurchasingManager" and answered
 * later on the main thread, whatever thread asked. A paid answer comes only from a test that builds
 * the response and hands it to the observer itself.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class PurchasingManager {

    public static final String TAG = "PurchasingManager";
    public static final String SANDBOX_USER = "sandbox-user";

    private static BasePurchasingObserver observer;

    private PurchasingManager() {
    }

    public static void registerObserver(BasePurchasingObserver registered) {
        observer = registered;
        answer("registerObserver", new Runnable() {
            public void run() {
                observer.onSdkAvailable(true);
            }
        });
    }

    public static void initiateGetUserIdRequest() {
        answer("initiateGetUserIdRequest", new Runnable() {
            public void run() {
                observer.onGetUserIdResponse(new GetUserIdResponse(SANDBOX_USER,
                        GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL));
            }
        });
    }

    public static void initiateItemDataRequest(Set<String> skus) {
        final Set<String> unavailable = new HashSet<String>(skus);
        answer("initiateItemDataRequest " + unavailable, new Runnable() {
            public void run() {
                observer.onItemDataResponse(new ItemDataResponse(
                        ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS,
                        Collections.<String, Item>emptyMap(), unavailable));
            }
        });
    }

    public static void initiatePurchaseRequest(final String sku) {
        answer("initiatePurchaseRequest " + sku, new Runnable() {
            public void run() {
                observer.onPurchaseResponse(new PurchaseResponse(SANDBOX_USER,
                        PurchaseResponse.PurchaseRequestStatus.FAILED, null));
            }
        });
    }

    public static void initiatePurchaseUpdatesRequest(final Offset offset) {
        answer("initiatePurchaseUpdatesRequest " + offset, new Runnable() {
            public void run() {
                observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(SANDBOX_USER,
                        PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                        Collections.<Receipt>emptySet(), Collections.<String>emptySet(), offset, false));
            }
        });
    }

    private static void answer(String request, Runnable response) {
        Log.i(TAG, request);
        new Handler(Looper.getMainLooper()).post(response);
    }
}
