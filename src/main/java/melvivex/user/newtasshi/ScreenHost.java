package melvivex.user.newtasshi;

import android.content.Intent;

import com.printer.sdk.bluetooth.BluetoothPrinter;

/**
 * The printer connection a screen holds: its session, and opening, closing and connecting it.
 */
public interface ScreenHost {

    BluetoothPrinter getSession();

    void open(Intent intent);

    void close();

    void connect();

}
