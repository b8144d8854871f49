/*
 * Shows a confirmation screen for a data bundle purchase, reading the chosen product, bundle, fee
 * and total from static fields of DataDetails. The amount shown is the bundle's display price. The
 * request sends both the bundle's bundleList value and that display price. Cancel opens Menu;
 * submit disables itself, shows a progress dialog and enqueues an asynchronous OkHttp POST. A
 * reply sets the static serverResponse and opens DataStatus, while a network or read failure opens
 * TransactionStatus2. DataDetails.selectedProduct and selectedBundle must be set before this
 * activity starts.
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

public class ConfirmBundle extends AppCompatActivity {
    TextView nameView, productView, accountView, amountView, feeView, totalView;
    Button submitButton;
    Button cancelButton;
    /**
     * This field keeps the last server reply for this class. It is first the raw body, then the
     * "response" integer as text when the body is JSON with that field, so {"response":2} leaves
     * "2". As a static, it keeps this value across instances.
     */
    static String serverResponse;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_bundle);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar installed on the line before, so this order must
        // be kept.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        feeView = findViewById(R.id.fee);
        totalView = findViewById(R.id.total);
        nameView = (TextView) findViewById(R.id.cname);
        productView = findViewById(R.id.product);
        accountView = findViewById(R.id.account);
        amountView = findViewById(R.id.amount);

        // selectedProduct must be non-null, or reading its name throws and onCreate stops.
        productView.setText("Product : "+ DataDetails.selectedProduct.name);
        nameView.setText("Customer Name: "+ DataDetails.customerName);
        accountView.setText("Identification Number: "+ DataDetails.accountNumber);

        // The amount shown is the bundle's display price. It must be numeric, or
        // onCreate throws here.
        Double amount =  Double.parseDouble(DataDetails.selectedBundle.displayPrice);
        //Formatting the values into currency format
        DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance();
        // In an English default locale 1000 shows as "1,000.00" and 0.2 as ".20". The locale's own
        // symbols replace the comma and dot elsewhere.
        formatter.applyPattern("#,###.00");
        amountView.setText("Amount: N"+formatter.format(amount));
        // Fee and total are shown as stored in DataDetails; this screen does not recompute the
        // total from the display price.
        feeView.setText("Fee: N"+formatter.format(DataDetails.fee));
        totalView.setText("Total: N"+formatter.format(DataDetails.totalAmount));

        submitButton = (Button)findViewById(R.id.submit);
        cancelButton = (Button)findViewById(R.id.cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu opens over this screen without finishing it, so the back button returns
                // here.
                Intent intent = new Intent(ConfirmBundle.this, Menu.class);
                startActivity(intent);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button is disabled before the request so repeat taps cannot send a second
                // purchase. Every callback path leaves this screen, so it is not re-enabled.
                submitButton.setEnabled(false);
                submitButton.setClickable(false);

                //Show Progress Dialog
                final ConfirmBundle ConfirmBundleActivity = ConfirmBundle.this;
                // The dialog is final so that it can be dismissed from inside the callbacks.
                final SpotsDialog dialog = new SpotsDialog(ConfirmBundleActivity, "...Please Wait...");
                dialog.show();

                //Create JSONObject out of the parameters to make an api call
                JSONObject jsonBody = new JSONObject();
                try {
                    // The amount key carries the bundle's bundleList value, while display_amount
                    // carries displayPrice, the same text parsed for the screen.
                    jsonBody.put("amount",DataDetails.selectedBundle.bundleList);
                    jsonBody.put("display_amount", DataDetails.selectedBundle.displayPrice);
                    jsonBody.put("benname", DataDetails.customerName);
                    jsonBody.put("transaction_type", DataDetails.selectedProduct.name);
                    jsonBody.put("bank","EPAYMENT WALLET");
                    jsonBody.put("account_number", DataDetails.accountNumber);
                    // customer_phone is filled from verifiedAccount, and account_number from
                    // accountNumber.
                    jsonBody.put("customer_phone", DataDetails.verifiedAccount);
                    jsonBody.put("device", DeviceInfo.getDeviceId(ConfirmBundleActivity));
                    // The fee goes out as String.valueOf text rather than a JSON number.
                    jsonBody.put("fee", String.valueOf(DataDetails.fee));
                } catch (JSONException e) {
                    // A failed put does not stop the request, which then carries only the fields
                    // set before the failure.
                    e.printStackTrace();
                }

                // A fresh client is built per tap. Connect, read and write may each wait 60
                // seconds before the call fails.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .build();
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(JSON, jsonBody.toString());
                Request request = new Request.Builder()
                        .url("https://wallet.example/app/api/bundle")
                        .post(body)
                        .build();
                // enqueue hands the call to OkHttp and returns, and OkHttp reports back through
                // exactly one of the two methods below.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // This path runs on connection errors, timeouts or cancellation. It shows
                        // the exception message and then opens TransactionStatus2.
                        dialog.dismiss();
                        Log.d("OKHTTP RESPONSE", "failed in callback");
                        Login.showToast(ConfirmBundleActivity.getApplicationContext(), e.getLocalizedMessage());
                        Intent transactionActivity = new Intent(ConfirmBundleActivity.getApplicationContext(), TransactionStatus2.class);
                        startActivity(transactionActivity);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // onResponse is reached for any HTTP status, so error responses still go
                        // through the parsing below.
                        dialog.dismiss();

                        try {
                            // The body is consumed in full here and cannot be read a second time.
                            serverResponse = response.body().string();
                            try {
                                JSONObject jsonObjectServerResponse = new JSONObject(serverResponse);
                                // If "response" is absent or not numeric, getInt throws and
                                // serverResponse remains the raw body text.
                                int serverResponseCode = jsonObjectServerResponse.getInt("response");

                                serverResponse = String.valueOf(serverResponseCode);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // DataStatus opens after either parse outcome, so it may see a code or
                            // the unparsed body.
                            Intent transactionActivity2 = new Intent(ConfirmBundleActivity, DataStatus.class);
                            startActivity(transactionActivity2);
                        }catch (IOException e) {
                            // An IOException while reading the body is treated like a network
                            // failure, with a fixed message.
                            Login.showToast(ConfirmBundleActivity.getApplicationContext(), "An Error Occurred");
                            Intent transactionActivity = new Intent(ConfirmBundleActivity.getApplicationContext(), TransactionStatus2.class);
                            startActivity(transactionActivity);
                        }
                    }
                });
            }
        });
    }
}
