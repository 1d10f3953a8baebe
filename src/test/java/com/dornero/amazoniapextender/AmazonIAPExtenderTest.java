/*
 * Tests how AmazonIAPExtender turns purchasing callbacks into messages for the Unity object
 * "AmazonIAPExtenderManager". Each test does one of two things: it calls the extender's initiate
 * methods, whose requests PurchasingManager logs and answers later on the main looper, or it
 * builds a response and hands it straight to an ExtendedAmazonObserver. settle() then runs the
 * looper and the background work, and received() returns the message bodies, which are parsed as
 * JSON and checked field by field. setUp clears the current user, so each test starts with no user
 * known.
 */
package com.dornero.amazoniapextender;

import static com.dornero.UnityHost.logged;
import static com.dornero.UnityHost.received;
import static com.dornero.UnityHost.settle;
import static com.amazon.inapp.purchasing.PurchasingManager.SANDBOX_USER;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.dornero.UnityHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AmazonIAPExtenderTest {

    private Activity activity;
    private AmazonIAPExtender extender;

    @Before
    public void setUp() {
        // Comes first so that every AsyncTask started from here on waits for settle().
        UnityHost.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        extender = AmazonIAPExtender.instance();
        // Several tests depend on starting with no current user.
        // failedUserIdSendsZeroAndKeepsNoUser expects null to survive a failed answer, and the
        // purchase-updates test expects a response for "buyer" to be refused.
        extender.setCurrentUser(null);
        // The single "registerObserver" line that
        // successfulPurchaseGivesTheReceiptAndSubscriptionDates expects shows that initiate
        // registers with PurchasingManager. That line is entry 0 of the PurchasingManager log,
        // which is why later tests read that log from index 1.
        extender.initiate(activity);
    }

    /** Hands a response to an observer joined to the extender as initiate joins it. */
    private ExtendedAmazonObserver observer() {
        // Bypasses PurchasingManager, so no request line is logged and the response carries any
        // status, user and contents the test chooses, including successful ones that
        // PurchasingManager never gives.
        return new ExtendedAmazonObserver(activity, extender);
    }

    /**
     * Turns the array into a set, so checks don't depend on order; PurchasingManager keeps
     * requested skus in a HashSet, whose order is unspecified.
     */
    private static Set<String> strings(JSONArray array) throws Exception {
        Set<String> values = new HashSet<String>();
        for (int i = 0; i < array.length(); i++) {
            values.add(array.getString(i));
        }
        return values;
    }

    private static Set<String> set(String... values) {
        return new HashSet<String>(asList(values));
    }

    @Test
    public void initiateReportsSdkAvailable() {
        // registerObserver only posts onSdkAvailable(true), so nothing reaches Unity until
        // settle() idles the main looper.
        settle();
        assertEquals(singletonList("true"), received("OnSdkAvailable"));
    }

    @Test
    public void userIdRequestReportsAndKeepsTheUser() {
        extender.initiateGetUserIdRequest();
        settle();
        // PurchasingManager answers a user id request with SANDBOX_USER and SUCCESSFUL, and the
        // extender both reports that id and keeps it as the current user.
        assertEquals(singletonList(SANDBOX_USER), received("OnGetUserIdResponseSuccessful"));
        assertEquals(SANDBOX_USER, extender.getCurrentUser());
    }

    @Test
    public void failedUserIdSendsZeroAndKeepsNoUser() {
        // A FAILED answer still carries a user id, but the test expects "0" to be sent in its
        // place and "someone" not to become the current user.
        observer().onGetUserIdResponse(new GetUserIdResponse("someone",
                GetUserIdResponse.GetUserIdRequestStatus.FAILED));
        settle();
        assertEquals(singletonList("0"), received("OnGetUserIdResponseFailed"));
        assertNull(extender.getCurrentUser());
    }

    @Test
    public void itemDataRequestInEveryFormReportsTheSkusUnavailable() throws Exception {
        // Five ways of naming skus, each expected to give one answer, in call order. Duplicates
        // collapse because PurchasingManager copies the skus into a set, so {"a", "a", "b"} is
        // answered as {a, b}. The map's value "ignored" plays no part; only its key "d" is asked
        // for.
        extender.initiateItemDataRequest(new String[] {"a", "a", "b"});
        extender.initiateItemDataRequestHSTest(new HashSet<String>(asList("c")));
        HashMap<String, String> keys = new HashMap<String, String>();
        keys.put("d", "ignored");
        extender.initiateItemDataRequestHMTest(keys);
        extender.initiateItemDataRequestALTest(new ArrayList<String>(asList("e", "f")));
        extender.initiateItemDataRequest3Test("g", "h", "i");
        settle();

        List<String> answers = received("OnItemDataRequestSuccessful");
        List<Set<String>> expected = asList(set("a", "b"), set("c"), set("d"), set("e", "f"),
                set("g", "h", "i"));
        // PurchasingManager answers SUCCESSFUL_WITH_UNAVAILABLE_SKUS with an empty catalogue,
        // which the extender reports under OnItemDataRequestSuccessful with an empty "available"
        // array and every sku under "unavailable".
        assertEquals(expected.size(), answers.size());
        for (int i = 0; i < answers.size(); i++) {
            JSONObject answer = new JSONObject(answers.get(i));
            assertEquals(0, answer.getJSONArray("available").length());
            assertEquals(expected.get(i), strings(answer.getJSONArray("unavailable")));
        }
    }

    @Test
    public void itemDataGivesEachItemsFieldsAndFailureSendsZero() throws Exception {
        Item item = new Item("gem", Item.ItemType.ENTITLED, "0.99", "Gem", "A gem", "icon.png");
        // One successful and one failed response. The failure names "lost" as unavailable, yet the
        // expected failure message is only "0".
        observer().onItemDataResponse(new ItemDataResponse(
                ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL,
                Collections.singletonMap("gem", item), Collections.<String>emptySet()));
        observer().onItemDataResponse(new ItemDataResponse(
                ItemDataResponse.ItemDataRequestStatus.FAILED,
                Collections.<String, Item>emptyMap(), set("lost")));
        settle();

        JSONObject got = new JSONObject(received("OnItemDataRequestSuccessful").get(0))
                .getJSONArray("available").getJSONObject(0);
        // The type is sent as the enum constant's name.
        assertEquals("ENTITLED", got.getString("type"));
        assertEquals("Gem", got.getString("title"));
        assertEquals("gem", got.getString("sku"));
        assertEquals("0.99", got.getString("price"));
        assertEquals("A gem", got.getString("description"));
        assertEquals("icon.png", got.getString("smallIconUrl"));
        assertEquals(singletonList("0"), received("OnItemDataRequestFailed"));
    }

    @Test
    public void unpaidPurchaseFailsAndAnotherUserBecomesCurrent() throws Exception {
        // PurchasingManager answers every purchase with FAILED, a null receipt and user
        // SANDBOX_USER. Because that user differs from "earlier-user", the extender is expected to
        // adopt it and then ask for purchase updates from BEGINNING, which adds one successful
        // updates answer.
        extender.setCurrentUser("earlier-user");
        extender.initiatePurchaseRequest("sword");
        settle();

        JSONObject answer = new JSONObject(received("OnPurchaseResponseFailed").get(0));
        // A null receipt is expected to appear as an empty JSON object, not as a missing key.
        assertEquals(0, answer.getJSONObject("receipt").length());
        assertEquals("FAILED", answer.getString("status"));
        assertEquals(SANDBOX_USER, extender.getCurrentUser());
        // Entries 1 and 2 are taken because entry 0 is "registerObserver".
        assertEquals(asList("initiatePurchaseRequest sword", "initiatePurchaseUpdatesRequest BEGINNING"),
                logged(PurchasingManager.TAG).subList(1, 3));
        assertEquals(1, received("OnPurchaseUpdatesResponseSuccessful").size());
    }

    @Test
    public void successfulPurchaseGivesTheReceiptAndSubscriptionDates() throws Exception {
        // The current user matches the responses' user "buyer", so, unlike the failed-purchase
        // test, no purchase updates request should follow (checked at the end).
        extender.setCurrentUser("buyer");
        observer().onPurchaseResponse(new PurchaseResponse("buyer",
                PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
                new Receipt("coins", Item.ItemType.CONSUMABLE, null, "token-1")));
        // The expected text has the form "d MMM yyyy HH:mm:ss GMT". Date(0) is therefore 1 Jan
        // 1970, and 86400000 ms, which is 24 hours, later is 2 Jan 1970.
        Date start = new Date(0);
        Date end = new Date(86400000L);
        observer().onPurchaseResponse(new PurchaseResponse("buyer",
                PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
                new Receipt("pass", Item.ItemType.SUBSCRIPTION, new SubscriptionPeriod(start, end),
                        "token-2")));
        settle();

        List<String> answers = received("OnPurchaseResponseSuccessful");
        JSONObject coins = new JSONObject(answers.get(0)).getJSONObject("receipt");
        assertEquals("CONSUMABLE", coins.getString("type"));
        assertEquals("token-1", coins.getString("token"));
        assertEquals("coins", coins.getString("sku"));
        // The coins receipt has no subscription period, so exactly three keys (type, token, sku)
        // are expected and no date keys.
        assertEquals(3, coins.length());
        JSONObject pass = new JSONObject(answers.get(1)).getJSONObject("receipt");
        assertEquals("1 Jan 1970 00:00:00 GMT", pass.getString("subscriptionStartDate"));
        assertEquals("2 Jan 1970 00:00:00 GMT", pass.getString("subscriptionEndDate"));
        // The same user asks for no purchase updates.
        assertEquals(singletonList("registerObserver"), logged(PurchasingManager.TAG));
    }

    @Test
    public void purchaseUpdatesRequestReportsTheCurrentUsersPurchases() throws Exception {
        // Both requests are posted to the main looper in this order. The user id answer is handled
        // first, so SANDBOX_USER is current when the updates answer for that user arrives.
        extender.initiateGetUserIdRequest();
        extender.initiatePurchaseUpdatesRequest();
        settle();

        JSONObject answer = new JSONObject(received("OnPurchaseUpdatesResponseSuccessful").get(0));
        assertEquals(0, answer.getJSONArray("receipts").length());
        assertEquals(0, answer.getJSONArray("revokedSkus").length());
    }

    @Test
    public void purchaseUpdatesFailForAnyButTheCurrentUserAndFailureKeepsRevokedSkus()
            throws Exception {
        Set<Receipt> receipts = Collections.singleton(
                new Receipt("sword", Item.ItemType.ENTITLED, null, "token"));
        // The current user is still null from setUp, so a SUCCESSFUL response for "buyer" with a
        // receipt and a revoked sku is expected to go out as a failure with both arrays empty,
        // compared as exact text.
        observer().onPurchaseUpdatesResponse(new PurchaseUpdatesResponse("buyer",
                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, receipts,
                set("shield"), Offset.BEGINNING, false));
        settle();
        assertEquals(singletonList("{\"receipts\":[],\"revokedSkus\":[]}"),
                received("OnPurchaseUpdatesResponseFailed"));

        // Now the user matches but the status is FAILED. Here the receipts are expected to be
        // dropped while the revoked skus are kept.
        extender.setCurrentUser("buyer");
        observer().onPurchaseUpdatesResponse(new PurchaseUpdatesResponse("buyer",
                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED, receipts,
                set("shield"), Offset.BEGINNING, false));
        settle();
        JSONObject failed = new JSONObject(received("OnPurchaseUpdatesResponseFailed").get(1));
        assertEquals(0, failed.getJSONArray("receipts").length());
        assertEquals(set("shield"), strings(failed.getJSONArray("revokedSkus")));
    }

    @Test
    public void aPageWithMoreBehindItAsksForTheNextPage() throws Exception {
        // more=true with offset "page-2" should make the extender request that offset next.
        // PurchasingManager answers that request with more=false, so exactly two successful pages
        // arrive, the first carrying the receipt.
        extender.setCurrentUser(SANDBOX_USER);
        observer().onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(SANDBOX_USER,
                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                Collections.singleton(new Receipt("sword", Item.ItemType.ENTITLED, null, "token")),
                Collections.<String>emptySet(), new Offset("page-2"), true));
        settle();

        assertEquals("initiatePurchaseUpdatesRequest page-2", logged(PurchasingManager.TAG).get(1));
        List<String> pages = received("OnPurchaseUpdatesResponseSuccessful");
        assertEquals(2, pages.size());
        JSONObject first = new JSONObject(pages.get(0)).getJSONArray("receipts").getJSONObject(0);
        assertEquals("sword", first.getString("sku"));
    }
}
