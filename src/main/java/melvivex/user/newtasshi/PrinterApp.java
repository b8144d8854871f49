/*
 * Starts app-wide setup when the process starts. It stores the application context, initializes
 * OneSignal push to show notifications while the app is in focus and to unsubscribe when
 * notifications are disabled, then links the device id as the external user id. The static agent
 * fields are shared state, read elsewhere, for example by Printer2's receipt footer.
 */
package melvivex.user.newtasshi;

import android.app.Application;
import android.content.Context;

import com.onesignal.OneSignal;

import org.json.JSONObject;

public class PrinterApp extends Application {
    private static Context appContext;
    public static String agentName;
    public static String agentAccountName;
    public static String agentEmail;
    public static String agentAccountNumber;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
       OneSignal.Builder builder=OneSignal.startInit(this);
        builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        builder.unsubscribeWhenNotificationsAreDisabled(true);
        builder.init();
        // The completion handler only logs the result object verbosely; nothing else waits on it.
        OneSignal.setExternalUserId(DeviceInfo.getDeviceId(this), new OneSignal.OSExternalUserIdUpdateCompletionHandler() {
            @Override
            public void onComplete(JSONObject object) {
                OneSignal.onesignalLog(OneSignal.LOG_LEVEL.VERBOSE, "Set external user id done with results: " + object.toString());
            }
        });
    }

}
