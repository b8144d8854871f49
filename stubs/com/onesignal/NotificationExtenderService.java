/*
 * Stand-in for the push SDK's extender service (see OneSignal.java): hands each notification to
 * onNotificationProcessing and shows it when that returns false.
 */
package com.onesignal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends Service {

    static final String ACTION = "com.onesignal.NotificationExtender";
    static final String PAYLOAD = "json_payload";

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult result);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Unlike the SDK, whose extender is a JobIntentService that calls onNotificationProcessing
        // on a worker thread, this runs it on the main thread.
        try {
            OSNotificationReceivedResult result =
                    new OSNotificationReceivedResult(new JSONObject(intent.getStringExtra(PAYLOAD)));
            if (!onNotificationProcessing(result)) {
                show(result);
            }
        } catch (JSONException e) {
            OneSignal.onesignalLog(OneSignal.LOG_LEVEL.ERROR, "bad notification payload: " + e.getMessage());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void show(OSNotificationReceivedResult result) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                    new NotificationChannel("push", "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, "push");
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setContentTitle(result.title)
                .setContentText(result.body)
                .setSmallIcon(getApplicationInfo().icon);
        manager.notify(result.notificationId.hashCode(), builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
