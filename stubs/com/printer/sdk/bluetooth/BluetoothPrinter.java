/*
 * Stand-in for the printer maker's Bluetooth SDK, which no registry serves (a device: not rebuilt).
 * It only sends what it is given, as ESC/POS bytes, to the printer over its Bluetooth socket.
 */
package com.printer.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class BluetoothPrinter {

    /** The serial port profile that Bluetooth thermal printers offer. */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private BluetoothSocket socket;
    private OutputStream output;

    public BluetoothPrinter(BluetoothDevice device) {
        this.device = device;
    }

    public void openConnection() throws IOException {
        socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
        socket.connect();
        output = socket.getOutputStream();
    }

    public void closeConnection() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // the printer is gone already
        }
    }

    public void write(byte[] data) {
        try {
            output.write(data);
            output.flush();
        } catch (IOException e) {
            throw new IllegalStateException("printer write failed", e);
        }
    }

    /** ESC ! n: the print mode byte, then the line feed count as ESC d n. */
    public void setPrintMode(int mode, int feed) {
        write(new byte[]{27, 33, (byte) mode, 27, 100, (byte) feed});
    }

    /** ESC E n for bold, GS ! n for double width and height. */
    public void setTextStyle(boolean bold, boolean large) {
        write(new byte[]{27, 69, (byte) (bold ? 1 : 0), 29, 33, (byte) (large ? 0x11 : 0)});
    }

    public void printText(String text) {
        write(text.getBytes(StandardCharsets.UTF_8));
    }
}
