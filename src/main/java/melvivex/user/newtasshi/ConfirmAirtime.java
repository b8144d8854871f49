/*
 * Shows a confirmation screen for an airtime purchase and, on submit, posts its details as JSON to
 * the server. The details were stored earlier in static fields of AirtimeDetails, and those fields
 * must be set before this activity is created. onCreate fills the text views from them, with
 * amount, fee and total in a two-decimal grouped format, then wires two buttons. Cancel opens
 * Menu; submit disables itself, shows a progress dialog and enqueues an asynchronous OkHttp POST.
 * The callback stores the reply in the static serverResponse and opens AirtimeStatus, while a
 * network or body-read failure opens TransactionStatus2.
 */
package melvivex.user.newtasshi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmAirtime extends AppCompatActivity {
    /**
     * These views are filled once in onCreate and are not updated afterwards.
     */
    TextView nameView, productView, accountView, amountView, feeView, totalView;
    Button submitButton;
    Button cancelButton;
    /**
     * Holds the last server reply. It starts as the raw body text and becomes the integer
     * "response" field as a string when the body parses, so {"response":1} ends as "1". Being
     * static, it outlives this instance and keeps its value until the next reply overwrites it.
     */
    public static  String serverResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_airtime);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This only works after setSupportActionBar, which makes the toolbar the action bar that
        // getSupportActionBar returns.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameView = (TextView) findViewById(R.id.cname);
        productView = findViewById(R.id.product);
        accountView = findViewById(R.id.account);
        amountView = findViewById(R.id.amount);
        feeView = findViewById(R.id.fee);
        totalView = findViewById(R.id.total);

        // selectedNetwork must be non-null here, or reading its name throws and the screen is
        // never built.
        productView.setText("Product : "+AirtimeDetails.selectedNetwork.name);
        nameView.setText("Customer Name: "+AirtimeDetails.customerName);
        accountView.setText("Identification Number: "+AirtimeDetails.accountNumber);

        // AirtimeDetails.amountText must be a numeric string; null or non-numeric text throws here and
        // onCreate stops.
        Double amount =  Double.parseDouble(AirtimeDetails.amountText);
        //Formatting the values into currency format
        DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance();
        // The pattern in an English default locale turns 1500 into "1,500.00" and 0.5 into ".50",
        // because "#" requires no integer digit. The grouping and decimal symbols come from the
        // default locale, so German shows 1500 as "1.500,00".
        formatter.applyPattern("#,###.00");
        amountView.setText("Amount: N"+formatter.format(amount));
        // Fee and total are printed as stored. The total is read from AirtimeDetails.amount rather
        // than summed from the parsed amount and the fee.
        feeView.setText("Fee: N"+formatter.format(AirtimeDetails.fee));
        totalView.setText("Total: N"+formatter.format(AirtimeDetails.amount));

        submitButton = (Button)findViewById(R.id.submit);
        cancelButton = (Button)findViewById(R.id.cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu opens without finishing this activity, so this screen stays beneath it in
                // the back stack.
                Intent intent = new Intent(ConfirmAirtime.this, Menu.class);
                startActivity(intent);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button is disabled before the request so a second tap cannot enqueue another
                // POST. Nothing here re-enables it, since every outcome moves on to another
                // screen.
                submitButton.setEnabled(false);
                submitButton.setClickable(false);

                //Show Progress Dialog
                final ConfirmAirtime ConfirmAirtimeActivity = ConfirmAirtime.this;
                // The dialog is final so that both callbacks below can dismiss it.
                final SpotsDialog dialog = new SpotsDialog(ConfirmAirtimeActivity, "...Please Wait...");
                dialog.show();


                //Create JSONObject out of the parameters to make an api call
                JSONObject jsonBody = new JSONObject();

                try {
                    // The amount goes out as the raw entered text, not the parsed or formatted
                    // value. customer_phone is taken from accountNumberText, while account_number
                    // comes from accountNumber.
                    jsonBody.put("amount",AirtimeDetails.amountText);
                    jsonBody.put("benname",AirtimeDetails.customerName);
                    jsonBody.put("transaction_type", AirtimeDetails.selectedNetwork.name);
                    jsonBody.put("bank","EPAYMENT WALLET");
                    jsonBody.put("account_number", AirtimeDetails.accountNumber);
                    jsonBody.put("customer_phone", AirtimeDetails.accountNumberText);
                    jsonBody.put("device", DeviceInfo.getDeviceId(ConfirmAirtimeActivity));
                    // The fee is sent as its String.valueOf text rather than as a JSON number.
                    jsonBody.put("fee", String.valueOf(AirtimeDetails.fee));
                } catch (JSONException e) {
                    // If a put throws, the request still goes out with only the fields added
                    // before it.
                    e.printStackTrace();
                }

                // A new client is built on each tap with 60-second connect, write and read limits.
                // A slow server can keep the dialog up for that long before onFailure runs.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .build();
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                // The JSON text becomes the POST body, sent with a UTF-8 JSON content type.
                RequestBody body = RequestBody.create(JSON, jsonBody.toString());
                Request request = new Request.Builder()
                        .url("https://wallet.example/app/api/airtime")
                        .post(body)
                        .build();
                // enqueue returns at once, and OkHttp later calls exactly one of the two
                // callbacks.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // This path covers connection errors, timeouts and cancellation. The
                        // exception message is shown as a toast and the user is sent to
                        // TransactionStatus2.
                        dialog.dismiss();
                        Log.d("OKHTTP RESPONSE", "failed in callback");
                        Login.showToast(ConfirmAirtimeActivity.getApplicationContext(), e.getLocalizedMessage());
                        Intent transactionActivity = new Intent(ConfirmAirtimeActivity.getApplicationContext(), TransactionStatus2.class);
                        startActivity(transactionActivity);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // onResponse runs for any HTTP status, error codes included, so a 500
                        // reply still reaches the parsing below.
                        dialog.dismiss();

                        try {
                            // string() reads the whole body in one pass, and the body cannot be
                            // read again afterwards.
                            serverResponse = response.body().string();
                            try {
                                JSONObject jsonObjectServerResponse = new JSONObject(serverResponse);
                                // getInt throws if "response" is missing or not numeric, and
                                // serverResponse then stays as the raw body text.
                                int serverResponseCode = jsonObjectServerResponse.getInt("response");

                                serverResponse = String.valueOf(serverResponseCode);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // AirtimeStatus opens whether or not parsing succeeded, so it may see
                            // either the code or the raw body.
                            Intent transactionActivity2 = new Intent(ConfirmAirtimeActivity, AirtimeStatus.class);
                            startActivity(transactionActivity2);
                        }catch (IOException e) {
                            // An IOException while reading the body leads to the same failure
                            // screen as onFailure, but with a fixed message.
                            Login.showToast(ConfirmAirtimeActivity.getApplicationContext(), "An Error Occurred");
                            Intent transactionActivity = new Intent(ConfirmAirtimeActivity.getApplicationContext(), TransactionStatus2.class);
                            startActivity(transactionActivity);
                        }
                    }
                });

            }
        });
    }
}
