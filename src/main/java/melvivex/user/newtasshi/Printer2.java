/*
 * Connects to a Bluetooth receipt printer and prints transaction receipts on it. A click on the
 * connect button checks the Bluetooth adapter and asks the system to enable it when it is off.
 * Otherwise the click builds a BluetoothPrinterConnection around this activity's handler and
 * connects, or closes the open connection. Connection outcomes arrive at the handler as messages
 * 101, 102 and 103. The handler updates the static connected flag and printer session, relabels
 * the button, and opens Menu on success. The static printer field lets printReceipt run from other
 * screens once a connection has been made.
 */
package melvivex.user.newtasshi;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.printer.sdk.bluetooth.BluetoothPrinter;


import melvivex.user.newtasshi.utils.BluetoothPrinterConnection;

public class Printer2 extends AppCompatActivity implements View.OnClickListener {

    /**
     * The handler is created with no looper argument, so it binds to the thread that builds the
     * activity, the main thread, and its UI work runs there. After every message, whatever its
     * code, the button label and progress dialog are refreshed from connected. While connected,
     * each message also starts Menu again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 101:
                    Printer2.connected = true;
                    // Only a 101 message takes the session from the connection. That session
                    // becomes the printer that printReceipt writes to.
                    Printer2.printer = Printer2.this.connection.getSession();
                    break;
                case 102:
                    Printer2.connected = false;
                    Toast.makeText(context, "connect failed...", Toast.LENGTH_SHORT).show();
                    break;
                case 103:
                    Printer2.connected = false;
                    Toast.makeText(context, "connect close...", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            if (!Printer2.connected) {
                connectButton.setText("CLICK TO CONNECT TO PRINTER");
            } else {
                connectButton.setText(R.string.disconnect);
                Intent optionsIntent = new Intent(Printer2.this, Menu.class);
                startActivity(optionsIntent);
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };
    private int retries = 0;
    private int printerState = 0;
    private Button connectButton;
    /**
     * connected, connection and printer are static, so they outlive this activity instance and are
     * shared with printReceipt and with later instances of this screen. connected is false until a
     * 101 message arrives.
     */
    public static boolean connected;
    private static ScreenHost connection;
    private static BluetoothPrinter printer;
    private Context context;
    private ProgressDialog progressDialog;

    /**
     * Precondition: a connect has succeeded. A null session, or a write that fails part way,
     * throws out of this method to the caller.
     */
    public static void printReceipt(Transaction r, Context context) {
        // This reads the static session that the handler set on 101. After onClick closes the
        // connection, the field is null. The receipt goes out as three printText batches (header,
        // body, footer), with the PIN printed by itself between the body and the footer.
        BluetoothPrinter bp = printer;
        bp.write(new byte[]{27, 64});
        StringBuffer header = new StringBuffer();
        StringBuffer body = new StringBuffer();
        bp.setPrintMode(13, 1);
        try {
            bp.setTextStyle(true, true);
            bp.printText("ePayment");
            bp.setTextStyle(false, false);
            // The header is printed at once. The body lines are collected and sent in a single
            // printText call further down.
            bp.printText(header.append("\n").append("TRANSACTION RECEIPT").append("\n").append("REFERENCE No:").append(r.reference)
                    .append("\n").toString());
            bp.setPrintMode(13, 0);
            bp.setTextStyle(false, false);
            // Style calls made while the body is being appended change the printer's state only at
            // that moment. The body text is sent later in a single call, when the last style set
            // is (false, false).
            body.append("---------------------------").append("\n").append("PRODUCT:");
            bp.setTextStyle(true, false);
            body.append(r.product).append("\n");
            bp.setTextStyle(false, false);
            body.append("DATE/TIME: ");
            bp.setTextStyle(true, false);
            body.append(r.date).append("\n");
            bp.setTextStyle(false, false);
            body.append("TRANSACTION STATUS:");
            bp.setTextStyle(true, false);
            body.append(r.status).append("\n");
            bp.setTextStyle(false, false);
            bp.setTextStyle(false, false);
            body.append("BENEFICIARY NAME:");
            bp.setTextStyle(true, false);
            body.append(r.customerName).append("\n");
            bp.setTextStyle(false, false);
            body.append("BANK/FUNDING SOURCE:");
            bp.setTextStyle(true, false);
            body.append(r.bank).append("\n");
            bp.setTextStyle(false, false);
            body.append("ACCOUNT NUMBER:");
            bp.setTextStyle(true, false);
            body.append(r.accountNumber).append("\n");
            bp.setTextStyle(false, false);
            body.append("AMOUNT:N");
            bp.setTextStyle(true, false);
            body.append(r.amount).append("\n");
            bp.setTextStyle(false, false);
            body.append("CONVENIENCE FEE:N");
            bp.setTextStyle(true, false);
            body.append(r.fee).append("\n");
            bp.setTextStyle(false, false);
            body.append("TOTAL:N");
            bp.setTextStyle(true, false);
            // The body ends on the PIN/RECEIPT: label with no newline. The PIN then goes out in
            // its own printText call in bold.
            body.append(r.total).append("\n").append("PIN/RECEIPT:");
            bp.setTextStyle(false, false);
            bp.printText(body.toString());
            StringBuffer footer = new StringBuffer();
            bp.write(new byte[]{29, 33, 0});
            bp.setTextStyle(true, true);
            // A null PIN is replaced in the caller's Transaction itself, so the caller sees
            // "N/A" afterwards.
            if (r.pin == null) {
                r.pin = "N/A";
            }
            bp.printText(r.pin);
            footer.append("\n");
            bp.setTextStyle(false, false);
            footer.append("NUMBER OF UNITS BOUGHT:");
            bp.setTextStyle(true, false);
            // Like the PIN, a null units value is written back into the Transaction as "N/A".
            if (r.units == null) {
                r.units = "N/A";
            }
            footer.append(r.units).append("\n");
            bp.setTextStyle(false, false);
            footer.append("AGENT NAME:");
            bp.setTextStyle(true, false);
            // The agent name is read from the static PrinterApp.agentName. If that field was never
            // set, StringBuffer.append writes the text "null" into the footer.
            footer.append(PrinterApp.agentName).append("\n").append("\n");
            bp.setTextStyle(false, false);
            bp.printText(footer.toString());
            bp.setPrintMode(1, 2);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Request code 2 is the one onClick uses when it asks to enable Bluetooth; once it is on, the
     * connect starts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 hands its result Intent to connection.open. When the result is not OK,
        // nothing happens and the progress dialog stays hidden.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    progressDialog.show();
                    // open runs off the UI thread. Its outcome comes back as messages to the
                    // handler that was given to the connection.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Printer2.this.connection.open(data);
                        }
                    }).start();
                    return;
                }
                return;
            case 2:
                if (resultCode == RESULT_OK) {
                    // This uses the connection that onClick created right after launching the
                    // enable request. That assignment runs before this result can return; without
                    // it there would be no object to connect.
                    connection.connect();
                    return;
                } else {
                    Toast.makeText(this, R.string.bt_not_enabled, Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * getDefaultAdapter returns null on devices without Bluetooth, which is why onClick checks for
     * null first.
     */
    final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    @Override
    public void onClick(View view) {
        if (view == connectButton) {
            if (bluetoothAdapter == null) {
                Toast.makeText(getApplicationContext(), "Bluetooth Not Supported",
                        Toast.LENGTH_SHORT).show();
                return;
            } else {
                if (!bluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The answer to this request arrives in onActivityResult under request code 2.
                    startActivityForResult(enableBtIntent, 2);
                    Toast.makeText(getApplicationContext(), "Bluetooth Turned ON",
                            Toast.LENGTH_SHORT).show();
                    // The connection is built after the enable request is launched but before its
                    // answer arrives, so it is ready for case 2 in onActivityResult.
                    connection = new BluetoothPrinterConnection(this, handler);
                    return;
                }
            }

            // While printerState is 0, a fresh connection that wraps the handler is made before
            // every connect attempt, so an older connection object is not reused.
            if (!connected) {
                if (printerState == 0) {
                    connection = new BluetoothPrinterConnection(this, handler);
                }
                connection.connect();
                return;
            }
            // The session is closed and its 103 resets connected in the handler; then the
            // references are dropped.
            connection.close();
            connection = null;
            printer = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The context is kept for the handler's toasts.
        this.context = this;
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("Connecting...");
        progressDialog.setMessage("Please Wait...");
        progressDialog.setIndeterminate(true);
        // The dialog cannot be cancelled, so only the handler's dismiss, after a connection
        // message, closes it.
        progressDialog.setCancelable(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        connectButton = (Button) findViewById(R.id.connect);
        // The activity itself is the listener; onClick compares the clicked view against
        // connectButton.
        connectButton.setOnClickListener(this);

    }

}
