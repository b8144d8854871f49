/*
 * Opens a link to a bonded Bluetooth device and reports the result to a screen's Handler as a
 * message code. connect runs open on a new thread; open either connects and posts 101 or posts
 * 102, and close ends the link and posts 103. The connected printer is kept in a volatile field
 * that getSession returns, so other threads see it once the worker thread sets it.
 */
package melvivex.user.newtasshi.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;

import com.printer.sdk.bluetooth.BluetoothPrinter;

import java.io.IOException;
import java.util.Set;

import melvivex.user.newtasshi.ScreenHost;

/**
 * Connects to the paired Bluetooth printer and reports to the screen's handler: 101 connected,
 * 102 failed, 103 closed.
 */
public final class BluetoothPrinterConnection implements ScreenHost {

    private final Handler handler;
    private volatile BluetoothPrinter printer;

    /**
     * The activity is the screen that asks; its handler gets the outcome.
     */
    public BluetoothPrinterConnection(Activity activity, Handler handler) {
        this.handler = handler;
    }

    @Override
    public BluetoothPrinter getSession() {
        return printer;
    }

    /**
     * Connects on the calling thread, which must not be the UI thread.
     */
    @Override
    public void open(Intent intent) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A missing adapter and an empty list of paired devices both end in the same 102 message
        // below.
        Set<BluetoothDevice> paired = adapter == null ? null : adapter.getBondedDevices();
        if (paired == null || paired.isEmpty()) {
            handler.obtainMessage(102).sendToTarget();
            return;
        }
        // Uses the first device that the set's iterator returns; when several devices are paired,
        // which one that is depends on the set's order.
        BluetoothPrinter candidate = new BluetoothPrinter(paired.iterator().next());
        try {
            candidate.openConnection();
        } catch (IOException e) {
            handler.obtainMessage(102).sendToTarget();
            return;
        }
        // Stored only after openConnection succeeds, so getSession returns null while an attempt
        // runs and after a failed one.
        printer = candidate;
        handler.obtainMessage(101).sendToTarget();
    }

    @Override
    public void close() {
        if (printer != null) {
            printer.closeConnection();
            printer = null;
        }
        // Sent even when nothing was open, so the screen always receives 103.
        handler.obtainMessage(103).sendToTarget();
    }

    /**
     * Starts a connect attempt off the UI thread; its outcome reaches the handler.
     */
    @Override
    public void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                open(null);
            }
        }).start();
    }
}
