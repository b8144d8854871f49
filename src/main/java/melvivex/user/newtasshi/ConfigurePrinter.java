/*
 * Starts or drops a Bluetooth printer link as soon as the screen is created. When no link is
 * marked connected, it builds a BluetoothPrinterConnection that reports back through
 * messageHandler and calls connect. Otherwise it closes the stored connector and clears it along
 * with the session. The handler turns each result into the static connected flag and
 * printerConnection session, relabels the button and, on success, opens Menu.
 */
package melvivex.user.newtasshi;

import android.app.ProgressDialog;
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

public class ConfigurePrinter extends AppCompatActivity {
    private int retryCount = 0;
    private int state = 0;
    private ProgressDialog progressDialog;
    Button connectButton;
    private Context context;
    /**
     * Static, so a later instance can close a connector created by an earlier one.
     */
    private static ScreenHost connector;
    private Button statusButton;
    /**
     * Shared across instances; it decides whether onCreate connects or disconnects.
     */
    public static boolean connected =false;
    private static BluetoothPrinter printerConnection=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure_printer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        connectButton=(Button)findViewById(R.id.connect);
        statusButton = connectButton;
        context = this;
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
if (!connected)
{
    Login.showToast(getApplicationContext(),"Not connected");

    // state starts at 0 and this class never changes it, so each connect attempt builds a fresh
    // connector.
    if (state == 0) {
        connector = new BluetoothPrinterConnection(ConfigurePrinter.this, messageHandler);
    }
    connector.connect();
}
else
{
    connector.close();
    connector = null;
    printerConnection = null;
}
    }
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(context, "Message is" + String.valueOf(msg.what), Toast.LENGTH_SHORT).show();
            // Only the three codes below change connected; any other value leaves it as it was but
            // still updates the label.
            switch (msg.what) {
                case 101:
                    connected = true;
                    // The session is fetched only after the connector has reported this code.
                    printerConnection =  connector.getSession();
                    break;
                case 102:
                    connected = false;
                    Toast.makeText(context, "connect failed...", Toast.LENGTH_SHORT).show();
                    break;
                case 103:
                    connected = false;
                    Toast.makeText(context, "connect close...", Toast.LENGTH_SHORT).show();
                    break;

            }
            if (!connected) {
                statusButton.setText("CLICK TO CONNECT TO PRINTER");
            } else {
                statusButton.setText(R.string.disconnect);
                startActivity(new Intent(ConfigurePrinter.this,Menu.class));
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }
    };



}
