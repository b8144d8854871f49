/*
 * Reads the Android ID from the secure settings through the context's content resolver; every call
 * reads it afresh and nothing is cached.
 */
package melvivex.user.newtasshi;

import android.content.Context;
import android.provider.Settings;

/**
 * This device's id, sent to the server as "device" and "terminal_id".
 */
public final class DeviceInfo {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
