/*
 * Wraps the Amazon in-app purchasing PurchasingManager behind a lazily created singleton, so
 * callers can start user-id, purchase-update, purchase and item-data requests. The
 * ExtendedAmazonObserver registered in initiate receives the responses to these requests. initiate
 * should run first, because it creates the requestIds map and registers that observer. The current
 * user id is kept here, and the observer reads and writes it.
 */
package com.dornero.amazoniapextender;

import android.app.Activity;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class AmazonIAPExtender {

    //region initialization and other
    private static AmazonIAPExtender m_instance;
    private String currentUser;
    public Map<String, String> requestIds;
    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static AmazonIAPExtender instance(){
        if (m_instance == null)
            m_instance = new AmazonIAPExtender();

        return m_instance;
    }

    private AmazonIAPExtender(){
    }

    public void initiate(Activity activity){
        requestIds = new HashMap<String, String>();

        ExtendedAmazonObserver observer = new ExtendedAmazonObserver(activity, this);
        PurchasingManager.registerObserver(observer);

    }

    public void initiateGetUserIdRequest(){
        PurchasingManager.initiateGetUserIdRequest();
    }

    public void initiatePurchaseUpdatesRequest(){
        // Offset.BEGINNING asks for the purchase history from the start. The observer then
        // requests further pages while the response reports more.
        PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
    }

    public void initiatePurchaseRequest(String item){
        PurchasingManager.initiatePurchaseRequest(item);
    }

    public void initiateItemDataRequest(String[] items){
        // Duplicate skus collapse in the set, so an array of "a", "a", "b" requests two skus.
        HashSet<String> itemsHS = new HashSet<String>(Arrays.asList(items));
        PurchasingManager.initiateItemDataRequest(itemsHS);
    }

    public void initiateItemDataRequestHSTest(HashSet<String> items){
        PurchasingManager.initiateItemDataRequest(items);
    }

    public void initiateItemDataRequestHMTest(HashMap<String,String> items){
        PurchasingManager.initiateItemDataRequest(items.keySet());
    }

    public void initiateItemDataRequestALTest(ArrayList<String> items){
        HashSet<String> itemsHS = new HashSet<String>(items);
        PurchasingManager.initiateItemDataRequest(itemsHS);
    }

    public void initiateItemDataRequest3Test(String i1,String  i2,String  i3 ){

        // Equal arguments also collapse, so passing "a", "a", "b" sends a two-element set.
        HashSet<String> items = new HashSet<String>();
        items.add(i1);
        items.add(i2);
        items.add(i3);
        PurchasingManager.initiateItemDataRequest(items);
    }

    /**
     * Package-private accessors: the observer stores the id from user-id and purchase responses
     * and compares it with later responses.
     */
    String getCurrentUser(){
        return currentUser;
    }

    void setCurrentUser(String currentUser){
        this.currentUser = currentUser;
    }
    //endregion

}
