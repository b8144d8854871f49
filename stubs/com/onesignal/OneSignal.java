/*
 * Stand-in for the push notification SDK (OneSignal): the served release needs a messaging library
 * that no registry here serves. It keeps only what the app calls, logs through android.util.Log,
 * and hands a notification that reaches this device to the extender service the app declares.
 */
package com.onesignal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public final class OneSignal {

    public enum LOG_LEVEL { VERBOSE, DEBUG, INFO, WARN, ERROR }

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface OSExternalUserIdUpdateCompletionHandler {
        void onComplete(JSONObject results);
    }

    /** The display options change nothing here: this stand-in shows no in-app alerts. */
    public static final class Builder {

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public void init() {
            initialized = this;
        }
    }

    static Builder initialized;
    static String externalUserId;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void setExternalUserId(String id, OSExternalUserIdUpdateCompletionHandler handler) {
        externalUserId = id;
        JSONObject results = new JSONObject();
        try {
            results.put("push", new JSONObject().put("success", initialized != null && id != null));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The handler runs at once on the calling thread, unlike the SDK, which answers only after
        // a round trip to its servers.
        handler.onComplete(results);
    }

    public static void onesignalLog(LOG_LEVEL level, String message) {
        Log.println(Log.VERBOSE + level.ordinal(), "OneSignal", message);
    }

    /**
     * A push that reached this device: starts the extender service declared in the manifest with
     * the payload, as the SDK does.
     */
    public static void receiveNotification(Context context, JSONObject payload) {
        Intent intent = new Intent(NotificationExtenderService.ACTION).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            return;
        }
        intent.setClassName(context, services.get(0).serviceInfo.name);
        intent.putExtra(NotificationExtenderService.PAYLOAD, payload.toString());
        context.startService(intent);
    }
}
