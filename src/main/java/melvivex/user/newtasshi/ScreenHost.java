package melvivex.user.newtasshi;

import android.content.Intent;

import com.printer.sdk.bluetooth.BluetoothPrinter;

/**
 * Callbacks a screen uses to reach its host: session, launching intents, refresh, close.
 */
public interface ScreenHost {

    BluetoothPrinter getSession();

    void launch(Intent intent);

    void refresh();

    void dismiss();

}
