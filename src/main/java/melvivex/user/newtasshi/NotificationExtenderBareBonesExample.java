/*
 * Hooks into OneSignal's notification processing without changing anything, so the library
 * displays every received notification exactly as delivered.
 */
package melvivex.user.newtasshi;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

public class NotificationExtenderBareBonesExample extends NotificationExtenderService {

    /**
     * Returning false lets the notification show as it came.
     */
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        return false;
    }
}
