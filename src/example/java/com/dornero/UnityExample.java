package com.dornero;

import android.app.Activity;

import com.dornero.amazoniapextender.AmazonIAPExtender;
import com.dornero.mobiletracker.MobileTracker;
import com.mobileapptracker.MobileAppTracker;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Unity's part: calls both libraries as a game's C# scripts do, lets the main looper and the
 * background tasks finish, and prints what Unity would have received. Run it with
 * mvn -q test -Dtest=UnityExample -Dskus=coins,sword -Dsku=sword -Devent=level_up -Dkeys=level -Dvalues=2
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() {
        UnityHost.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AmazonIAPExtender store = AmazonIAPExtender.instance();
        store.initiate(activity);
        store.initiateGetUserIdRequest();
        store.initiateItemDataRequest(System.getProperty("skus", "coins,sword").split(","));
        store.initiatePurchaseRequest(System.getProperty("sku", "sword"));
        store.initiatePurchaseUpdatesRequest();

        MobileTracker tracker = MobileTracker.instance();
        tracker.initiate(activity, true);
        int install = tracker.trackInstall();
        String event = System.getProperty("event", "level_up");
        int action = tracker.trackAction(event, System.getProperty("keys", "level").split(","),
                System.getProperty("values", "2").split(","));
        UnityHost.settle();

        for (String message : UnityHost.logged(UnityPlayer.TAG)) {
            System.out.println("Unity got: " + message);
        }
        for (String sent : UnityHost.logged(MobileAppTracker.TAG)) {
            System.out.println("Tracker sent: " + sent);
        }
        System.out.println("trackInstall() = " + install);
        System.out.println("trackAction(" + event + ", keys, values) = " + action);
        System.out.println("getLastStatusCode() = " + tracker.getLastStatusCode()
                + ", getLastSuccess() = " + tracker.getLastSuccess());
    }
}
