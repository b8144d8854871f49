/*
 * Checks that a pushed payload ends up as one posted notification with the payload's title. The
 * payload goes to OneSignal.receiveNotification, and the test takes the service intent that call
 * starts from the shadow application and checks that it names the extender class. Robolectric only
 * records started services, so the test then creates and starts that service itself.
 * NotificationManager's shadow then lists what was posted.
 */
package melvivex.user.newtasshi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void aDeliveredPushIsShown() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        OneSignal.receiveNotification(app, new JSONObject().put("title", "Wallet credited").put("body", "N2,000 added"));
        Intent delivered = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationExtenderBareBonesExample.class.getName(), delivered.getComponent().getClassName());
        Robolectric.buildService(NotificationExtenderBareBonesExample.class, delivered).create().startCommand(0, 1);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Wallet credited", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
