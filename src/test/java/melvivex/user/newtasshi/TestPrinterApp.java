/*
 * Gives every Robolectric run of PrinterApp one fixed device id.
 */
package melvivex.user.newtasshi;

import android.provider.Settings;

import backend.BackendServer;

/**
 * The app under Robolectric (robolectric.properties): the host gives this device its id, as a
 * device's system does, before the app starts; it is the stand-in backend's seeded terminal.
 */
public class TestPrinterApp extends PrinterApp {

    @Override
    public void onCreate() {
        // Written before super.onCreate, so whatever PrinterApp reads at startup already sees it.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, BackendServer.SEEDED_TERMINAL);
        super.onCreate();
    }
}
