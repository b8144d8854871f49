/*
 * Runs the printer tests against Robolectric's Bluetooth shadows: a paired shadow device whose
 * socket output is drained by a daemon thread into a byte buffer, which the tests read as the
 * printed text. connectPrinter and receipt are shared with the purchase and history tests, which
 * connect first and later read what a screen's print button sent. The static connected flags on
 * Printer2 and ConfigurePrinter outlive each test, so every test clears them first.
 */
package melvivex.user.newtasshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

public class PrinterTest extends AgentTestCase {

    @Before
    public void disconnected() {
        bluetoothOn();
    }

    /** Bluetooth on, no printer connected yet. */
    static void bluetoothOn() {
        // These static flags carry over from earlier tests in the same JVM; clearing them makes
        // each screen start disconnected.
        Printer2.connected = false;
        ConfigurePrinter.connected = false;
        // Connecting needs both the runtime Bluetooth permission and an enabled adapter in the
        // shadows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    static void pairPrinter() {
        bluetoothOn();
        // Only one device is bonded, so whichever paired device the app picks is this one.
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
    }

    /** Connects on the Printer2 screen, as an agent does before printing; returns what the printer gets. */
    static ByteArrayOutputStream connectPrinter() throws IOException {
        pairPrinter();
        Printer2 screen = Robolectric.buildActivity(Printer2.class).setup().get();
        click(screen, R.id.connect);
        awaitText(screen, R.id.connect, "DISCONNECT PRINTER");
        // After connecting, the screen starts Menu; following it also takes that start off the
        // queue, so later follow calls see the next screen.
        follow(Menu.class);
        // The connected printer and its socket are private, so they are reached by reflection; the
        // shadow socket's output sink gives back every byte the app writes.
        Object printer = ReflectionHelpers.getStaticField(Printer2.class, "printer");
        BluetoothSocket socket = ReflectionHelpers.getField(printer, "socket");
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            try {
                // Reads until the sink returns -1 or throws because the socket closed. Each byte
                // is written while holding the buffer's lock, the same lock that receipt takes to
                // read.
                for (int b; (b = sink.read()) != -1; ) {
                    synchronized (printed) {
                        printed.write(b);
                    }
                }
            } catch (IOException ignored) {
                // the socket closed
            }
        });
        // A daemon thread, so a reader still blocked on the sink does not keep the JVM running
        // after the tests.
        reader.setDaemon(true);
        reader.start();
        return printed;
    }

    /** The printed text, once it holds the agent's name line that ends a receipt. */
    static String receipt(ByteArrayOutputStream printed) {
        String[] text = new String[1];
        await("the receipt", () -> {
            synchronized (printed) {
                // The copy is taken under the lock so the reader thread cannot write halfway
                // through it. A buffer that already holds an earlier receipt would match at once,
                // so each buffer serves one receipt.
                text[0] = new String(printed.toByteArray(), StandardCharsets.UTF_8);
            }
            return text[0].contains("AGENT NAME:");
        });
        return text[0];
    }

    @Test
    public void connectThenPrintAReceipt() throws IOException {
        ByteArrayOutputStream printed = connectPrinter();
        // The static agent name is printed on the receipt's last line; it is set directly here
        // instead of by signing in.
        PrinterApp.agentName = "ADEBAYO STORES";
        Transaction t = new Transaction();
        t.product = "AEDC PREPAID";
        t.reference = "42";
        t.date = "2026-12-15 9.30 AM";
        t.status = "Successful";
        t.customerName = "MUSA BELLO";
        t.bank = "EPAYMENT WALLET";
        t.accountNumber = "45012345678";
        t.amount = "1,500.00";
        t.fee = "0.00";
        t.total = "1,500.00";
        t.pin = "12345678901234567890";
        t.units = "22.0";
        // Prints straight from a Transaction, with no screen involved; money values gain an N
        // prefix on paper, so 1,500.00 becomes AMOUNT:N1,500.00.
        Printer2.printReceipt(t, RuntimeEnvironment.getApplication());
        String text = receipt(printed);
        for (String line : new String[]{"REFERENCE No:42", "PRODUCT:AEDC PREPAID", "DATE/TIME: 2026-12-15 9.30 AM",
                "TRANSACTION STATUS:Successful", "BENEFICIARY NAME:MUSA BELLO", "BANK/FUNDING SOURCE:EPAYMENT WALLET",
                "ACCOUNT NUMBER:45012345678", "AMOUNT:N1,500.00", "CONVENIENCE FEE:N0.00", "TOTAL:N1,500.00",
                "12345678901234567890", "NUMBER OF UNITS BOUGHT:22.0", "AGENT NAME:ADEBAYO STORES"}) {
            assertTrue(line + " in " + text, text.contains(line));
        }
    }

    @Test
    public void noPairedPrinterFailsToConnect() {
        // pairPrinter is not called here, so no bonded device exists: connecting fails with a
        // toast and the button keeps its connect label.
        Printer2 screen = Robolectric.buildActivity(Printer2.class).setup().get();
        click(screen, R.id.connect);
        awaitToast("connect failed...");
        assertEquals("CLICK TO CONNECT TO PRINTER", text(screen, R.id.connect));
    }

    @Test
    public void configurePrinterConnectsOnOpening() {
        pairPrinter();
        Activity screen = Robolectric.buildActivity(ConfigurePrinter.class).setup().get();
        // ConfigurePrinter connects as soon as it opens, with no click.
        awaitText(screen, R.id.connect, "DISCONNECT PRINTER");
        assertTrue(ConfigurePrinter.connected);
        follow(Menu.class);
        // Opening the screen a second time while connected releases the printer, which the wait on
        // the static flag shows.
        Activity again = Robolectric.buildActivity(ConfigurePrinter.class).setup().get();
        await("the printer let go", () -> !ConfigurePrinter.connected);
        assertEquals("CLICK TO CONNECT TO PRINTER", text(again, R.id.connect));
    }

    @Test
    public void theButtonDisconnectsThenConnectsAgain() {
        pairPrinter();
        Printer2 screen = Robolectric.buildActivity(Printer2.class).setup().get();
        click(screen, R.id.connect);
        awaitText(screen, R.id.connect, "DISCONNECT PRINTER");
        follow(Menu.class);
        click(screen, R.id.connect);
        awaitText(screen, R.id.connect, "CLICK TO CONNECT TO PRINTER");
        assertFalse(Printer2.connected);
        // Robolectric's device keeps its one closed socket; a real printer takes a new link.
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        click(screen, R.id.connect);
        awaitText(screen, R.id.connect, "DISCONNECT PRINTER");
    }

    @Test
    public void bluetoothIsTurnedOnBeforeConnecting() {
        pairPrinter();
        // The adapter is off, so the click must first ask the system to enable Bluetooth, with
        // request code 2.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Printer2 screen = Robolectric.buildActivity(Printer2.class).setup().get();
        click(screen, R.id.connect);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(2, request.requestCode);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Turning the adapter on before delivering RESULT_OK matches the user accepting the
        // request; the screen then connects without another click.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
        awaitText(screen, R.id.connect, "DISCONNECT PRINTER");
    }
}
