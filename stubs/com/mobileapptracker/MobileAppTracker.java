/*
 * Stand-in for the mobile-app-tracking SDK's MobileAppTracker (an ad-attribution service), which a
 * game supplies; it is not packaged in the jar. Each track call writes its event, with its map or
 * list, to Android's log under the tag "MobileAppTracker" and then counts as sent.
 */
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MobileAppTracker {

    public static final String TAG = "MobileAppTracker";

    private final Context context;
    private final String matId = UUID.randomUUID().toString();
    private boolean lastSuccess = false;
    private int lastStatusCode = 0;

    public MobileAppTracker(Context context) {
        this.context = context;
    }

    public int trackInstall() {
        return send("install");
    }

    public int trackAction(String event) {
        return send(event);
    }

    public int trackAction(String event, Map<String, String> values) {
        return send(event + " " + values);
    }

    public int trackAction(String event, List<String> values) {
        return send(event + " " + values);
    }

    private int send(String line) {
        Log.i(TAG, line);
        lastSuccess = true;
        lastStatusCode = 200;
        return 1;
    }

    public boolean getLastSuccess() {
        return lastSuccess;
    }

    public int getLastStatusCode() {
        return lastStatusCode;
    }

    public String getPackage_name() {
        return context.getPackageName();
    }

    public boolean is_initialized() {
        return true;
    }

    public String getReferrer() {
        return "";
    }

    public String getMatId() {
        return matId;
    }

    public String getDomain() {
        return "localhost";
    }

    public String getUserId() {
        return "";
    }
}
