/*
 * Stand-in for the push SDK's received notification (see OneSignal.java).
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationReceivedResult {

    /**
     * Unlike the SDK, which puts title and body under result.payload, these fields sit directly on
     * the result.
     */
    public final String notificationId;
    public final String title;
    public final String body;

    OSNotificationReceivedResult(JSONObject payload) {
        notificationId = payload.optString("notificationId", payload.toString());
        title = payload.optString("title");
        body = payload.optString("body");
    }
}
