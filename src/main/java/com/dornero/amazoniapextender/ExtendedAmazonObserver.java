/*
 * Receives each Amazon purchasing callback and handles it in a fresh AsyncTask. The outcome goes
 * to the Unity GameObject AmazonIAPExtenderManager as a named string message. Each doInBackground
 * reads its response, updates the user id held by AmazonIAPExtender or fills sets on the task, and
 * returns a success flag. onPostExecute then serialises those sets with the toJson helpers and
 * picks the Successful or Failed message name. Purchase-update responses only succeed once a
 * user-id response has stored a matching id.
 */
package com.dornero.amazoniapextender;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.unity3d.player.UnityPlayer;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtendedAmazonObserver extends BasePurchasingObserver {

    /**
     * Set from the package name in the constructor and used as the log tag. It is static, so every
     * observer shares the most recently set value.
     */
    private static String TAG = "";
    private AmazonIAPExtender extender;

    public ExtendedAmazonObserver(final Activity activity, AmazonIAPExtender extender) {
        super(activity);
        this.extender = extender;

        TAG = activity.getPackageName();

    }

    @Override
    public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
        new GetUserIdAsyncTask().execute(getUserIdResponse);
    }

    private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {

        public GetUserIdAsyncTask() {
        }

        @Override
        protected Boolean doInBackground(final GetUserIdResponse... params) {

            // execute is always called with one response here, so only params[0] is read.
            final GetUserIdResponse getUserIdResponse = params[0];
            Boolean success = false;
            // Only a SUCCESSFUL status stores the id. Any other status leaves the stored user as
            // it was and reports failure.
            if(getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL){
                String userId = getUserIdResponse.getUserId();
                extender.setCurrentUser(userId);
                success = true;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                UnityPlayer.UnitySendMessage("AmazonIAPExtenderManager", "OnGetUserIdResponseSuccessful", extender.getCurrentUser());
            } else {
                // The message takes a string argument, so a failure sends "0" in place of a user
                // id.
                UnityPlayer.UnitySendMessage("AmazonIAPExtenderManager", "OnGetUserIdResponseFailed", "0");
            }
        }

    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse){

        new PurchaseUpdatesAsyncTask().execute(purchaseUpdatesResponse);
    }

    /**
     * A new task is created for each response, so these sets start empty every time.
     * doInBackground fills them and onPostExecute reads them.
     */
    private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {
        Set<Receipt> purchased = new HashSet<Receipt>();
        Set<String> revoked = new HashSet<String>();

        public PurchaseUpdatesAsyncTask() {

        }

        @Override
        protected Boolean doInBackground(final PurchaseUpdatesResponse... params) {

            final PurchaseUpdatesResponse purchaseUpdatesResponse = params[0];
            boolean success;
            String userId = extender.getCurrentUser();
            // A response for a different user counts as failed and sends empty lists. If no id was
            // stored yet, currentUser is null and equals returns false, so that case fails too.
            if (purchaseUpdatesResponse.getUserId().equals(userId)) {

                // Revoked skus are collected before the status check, so a FAILED response for the
                // matching user still carries them.
                for (final String sku : purchaseUpdatesResponse.getRevokedSkus()) {
                    revoked.add(sku);
                }

                switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {
                    case SUCCESSFUL:

                        for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                            // Every receipt is kept, whatever its item type.
                            purchased.add(receipt);
                            switch (receipt.getItemType()) {
                                case SUBSCRIPTION:
                                    break;
                                case ENTITLED:

                                    break;
                                case CONSUMABLE:

                                default:
                                    break;
                            }
                        }

                        // If there are additional purchase updates, initiate another PurchaseUpdatesRequest
                        // with the offset that was returned in this request
                        final Offset newOffset = purchaseUpdatesResponse.getOffset();
                        // Each follow-up page arrives as another callback handled by another task.
                        // Unity therefore receives one message per page rather than one combined
                        // list.
                        if (purchaseUpdatesResponse.isMore()) {
                            Log.v(TAG, "Initiating further Purchase Updates with offset: " + newOffset.toString());
                            PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
                        }
                        success = true;
                        break;
                    case FAILED:
                    default:
                        success = false;
                        break;
                }
            } else {
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // JSON is built for both outcomes, so even a failure message tells Unity which skus
            // were revoked.
            String json = toJson(revoked,purchased);

            if (success) {
                UnityPlayer.UnitySendMessage("AmazonIAPExtenderManager", "OnPurchaseUpdatesResponseSuccessful", json);
            } else {
                UnityPlayer.UnitySendMessage("AmazonIAPExtenderManager", "OnPurchaseUpdatesResponseFailed", json);
            }
        }

    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {

        new PurchaseAsyncTask().execute(purchaseResponse);
    }

    private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {
        /**
         * Carries the response from doInBackground to onPostExecute, so the message can include
         * its receipt and status.
         */
        PurchaseResponse lastResponse = null;
        public PurchaseAsyncTask() {
        }

        @Override
        protected Boolean doInBackground(final PurchaseResponse... params) {
            lastResponse = params[0];
            final PurchaseResponse purchaseResponse = params[0];
            boolean success;
            String userId = extender.getCurrentUser();
            // When the purchase belongs to a different user, or no user is stored yet, the stored
            // id is replaced. Purchase updates then restart from the beginning to reload that
            // user's history. The purchase itself is still evaluated below.
            if (!purchaseResponse.getUserId().equals(userId)) {
                extender.setCurrentUser(purchaseResponse.getUserId());
                // Reset the store
                PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
            }

            // Only SUCCESSFUL counts as success, for every receipt type. ALREADY_ENTITLED,
            // INVALID_SKU and FAILED all send the Failed message, and the status name in the JSON
            // lets Unity tell them apart.
            switch (purchaseResponse.getPurchaseRequestStatus()) {
                case SUCCESSFUL:
                    final Receipt receipt = purchaseResponse.getReceipt();

                    switch (receipt.getItemType()) {
                        case SUBSCRIPTION:
                            success = true;
                            break;
                        case ENTITLED:

                            success = true;
                            break;
                        case CONSUMABLE:
                            success = true;
                            break;
                        default:
                            success = true;
                            break;
                    }
                    break;
                case ALREADY_ENTITLED:
                    success = false;
                    break;
                case INVALID_SKU:
                    success = false;
                    break;
                case FAILED:
                default:
                    success = false;
                    break;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // If the response holds no receipt, toJson(Receipt) gives an empty object under
            // "receipt", while the status is still sent.
            final String  json = toJson(lastResponse);
            // Cleared after serialising, so the task no longer holds the response.
            lastResponse = null;
            if (success) {
                UnityPlayer.UnitySendMessage("AmazonIAPExtenderManager", "OnPurchaseResponseSuccessful",json);
            } else {
                UnityPlayer.UnitySendMessage("AmazonIAPExtenderManager", "OnPurchaseResponseFailed",json);
            }
        }

    }

    @Override
    public void onSdkAvailable(final boolean isTestMode) {
        new SdkAvailableAsyncTask().execute(isTestMode);
    }

    private class SdkAvailableAsyncTask extends AsyncTask<Boolean, Void, Boolean> {

        public SdkAvailableAsyncTask() {
        }

        @Override
        protected Boolean doInBackground(final Boolean... params) {

            // There is nothing to compute. The test-mode flag passes straight through, and
            // onPostExecute sends it as "true" or "false".
            return params[0];
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);


            UnityPlayer.UnitySendMessage("AmazonIAPExtenderManager", "OnSdkAvailable", result.toString());

        }

    }

    @Override
    public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
        new ItemDataAsyncTask().execute(itemDataResponse);
    }

    private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Boolean> {

        /**
         * Filled in doInBackground and serialised in onPostExecute. They stay empty when the
         * request fails.
         */
        Set<Item> available = new HashSet<Item>();
        Set<String> unavailable = new HashSet<String>();

        public ItemDataAsyncTask() {
        }

        @Override
        protected Boolean doInBackground(final ItemDataResponse... params) {

            final ItemDataResponse itemDataResponse = params[0];
            Boolean success = false;
            switch (itemDataResponse.getItemDataRequestStatus()) {
                case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                    // Skus that cannot be purchased are collected here; the available items follow below
                    for (String s : itemDataResponse.getUnavailableSkus() ) {
                        unavailable.add(s);
                    }
                // This case is reached directly or by falling through from the case above. Either
                // way every returned item is added, and the request counts as successful.
                case SUCCESSFUL:
                    final Map<String, Item> items = itemDataResponse.getItemData();
                    for (String key : items.keySet()) {
                        available.add(items.get(key));
                    }
                    success = true;
                    break;
                // On failure Unity receives "0" rather than JSON.
                case FAILED:
                default:
                    success = false;
                    break;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            String json = toJsonItemResponse(available,unavailable);

            if (result) {
                UnityPlayer.UnitySendMessage("AmazonIAPExtenderManager", "OnItemDataRequestSuccessful",json);
            } else {
                UnityPlayer.UnitySendMessage("AmazonIAPExtenderManager", "OnItemDataRequestFailed","0");
            }
        }
    }

    /**
     * Produces {"receipt":{...},"status":"SUCCESSFUL"} or a similar object with another status
     * name. A JSONException is logged, and the method then returns an empty string.
     */
    public String toJson(PurchaseResponse response){
        String result = "";
        try {
            JSONObject wholeAnswer = new JSONObject();
            JSONObject jo = toJson(response.getReceipt());
            wholeAnswer.put("receipt",jo);
            wholeAnswer.put("status",response.getPurchaseRequestStatus().toString());
            result =  wholeAnswer.toString() ;
        } catch (JSONException e) {
            Log.v(TAG, "json purchase answer creation error");

        }
        return result;
    }

    /**
     * A null item yields an empty object. If a put throws, the error is logged and the object
     * keeps the fields added before it.
     */
    private JSONObject toJson(Item current) {
        JSONObject jo = new JSONObject();
        if (current != null) {
            try {
                jo.put("type", current.getItemType().toString());
                jo.put("title", current.getTitle());
                jo.put("sku", current.getSku());
                jo.put("price", current.getPrice());
                jo.put("description", current.getDescription());
                jo.put("smallIconUrl", current.getSmallIconUrl());
            } catch (JSONException e) {
                Log.v(TAG, "json item creation error");
            }
        }
        return jo;
    }

    /**
     * Builds {"available":[item objects],"unavailable":[sku strings]}. The sets have no defined
     * iteration order, so array order can differ between calls.
     */
    private String toJsonItemResponse(Set<Item> available, Set<String> unavailable){
        String result = "";
        try {
            JSONObject wholeAnswer = new JSONObject();
            JSONArray availableItems = new JSONArray();
            for (Item i: available) {
                JSONObject jo = toJson(i);
                availableItems.put(jo);
            }

            // Unavailable skus are plain strings, not item objects, because the response gives
            // only their names.
            JSONArray unavailableSkus = new JSONArray();
            for (String r: unavailable) {
                unavailableSkus.put(r);
            }

            wholeAnswer.put("available",availableItems);
            wholeAnswer.put("unavailable",unavailableSkus);
            result =  wholeAnswer.toString() ;
        } catch (JSONException e) {
            Log.v(TAG, "json item response answer creation error");

        }
        return result;
    }

    /**
     * Every receipt gets type, token and sku. Subscriptions also get their start and end dates as
     * GMT strings, and other types add nothing more.
     */
    private JSONObject toJson(Receipt current) {
        JSONObject jo = new JSONObject();
        if (current != null) {
            try {
                jo.put("type", current.getItemType().toString());
                jo.put("token", current.getPurchaseToken());
                jo.put("sku", current.getSku());
                switch (current.getItemType()) {
                    case SUBSCRIPTION:

                        SubscriptionPeriod subscriptionPeriod = current.getSubscriptionPeriod();
                        Date startDate = subscriptionPeriod.getStartDate();
                        Date endDate = subscriptionPeriod.getEndDate();
                        // toGMTString renders each Date in GMT, so the text does not depend on the
                        // device time zone.
                        jo.put("subscriptionStartDate", startDate.toGMTString());
                        jo.put("subscriptionEndDate",  endDate.toGMTString());

                        break;
                    case ENTITLED:
                        break;
                    case CONSUMABLE:
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                Log.v(TAG, "json receipt creation error");
            }
        }
        return jo;

    }

    /**
     * Serialises purchase updates as {"receipts":[...],"revokedSkus":[...]}, with each receipt
     * passed through toJson(Receipt). A JSONException yields an empty string.
     */
    public String toJson(Set<String> revoked, Set<Receipt> purchased){
        String result = "";
        try {
            JSONObject wholeAnswer = new JSONObject();
            JSONArray allReceipts = new JSONArray();
            for (Receipt current : purchased) {
                JSONObject jo = toJson(current);
                allReceipts.put(jo);
            }

            JSONArray revokedNames = new JSONArray();
            for (String r: revoked) {
                revokedNames.put(r);
            }

            wholeAnswer.put("receipts",allReceipts);
            wholeAnswer.put("revokedSkus",revokedNames);

            result =  wholeAnswer.toString() ;
        } catch (JSONException e) {
            Log.v(TAG, "json item restore answer creation error");
        }
        return result;
    }



}
