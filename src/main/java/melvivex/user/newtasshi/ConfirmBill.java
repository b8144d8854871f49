/*
 * Shows a confirmation screen for a bill payment built from static fields of BillerDetails, and
 * posts it as JSON when the user submits. onCreate displays biller, customer, account and a
 * formatted amount; unlike the other confirm screens it shows no fee or total and sends no fee
 * field. Submit disables the button, shows a progress dialog and enqueues an asynchronous OkHttp
 * POST. A reply is kept in the static serverResponse and leads to Transactionstatus, while a
 * network or read failure leads to TransactionStatus2. BillerDetails.selectedBiller and amount
 * must be set before this activity is created.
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

public class ConfirmBill extends AppCompatActivity {
    TextView nameView, productView, accountView, amountView;
    Button submitButton;
    Button cancelButton;
    /**
     * This field holds the last reply for this class: the raw body, or the integer "response"
     * field as text once the body parses. A body of {"response":0} leaves "0". It is static, so it
     * persists across instances until the next reply.
     */
    static String  serverResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_bill);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This depends on setSupportActionBar having run on the line above, which installs the
        // toolbar that getSupportActionBar returns.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameView = (TextView) findViewById(R.id.cname);
        productView = findViewById(R.id.product);
        accountView = findViewById(R.id.account);
        amountView = findViewById(R.id.amount);

        // selectedBiller must be non-null, or reading its name throws before the layout is filled.
        productView.setText("Product : "+BillerDetails.selectedBiller.name);
        nameView.setText("Customer Name: "+BillerDetails.customerName);
        accountView.setText("Identification Number: "+BillerDetails.accountNumber);

        // BillerDetails.amount must be numeric text, since a non-numeric or null value throws here
        // and stops onCreate.
        Double amount =  Double.parseDouble(BillerDetails.amount);
        //Formatting the values into currency format
        DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance();
        // In an English default locale 2500 formats as "2,500.00" and 0.75 as ".75". Other locales
        // use their own grouping and decimal marks.
        formatter.applyPattern("#,###.00");
        amountView.setText("Amount: N"+formatter.format(amount));

        submitButton = (Button)findViewById(R.id.submit);
        cancelButton = (Button)findViewById(R.id.cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu is started on top without finishing this screen, so going back returns
                // here.
                Intent intent = new Intent(ConfirmBill.this, Menu.class);
                startActivity(intent);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabling the button before the call stops repeat taps from sending duplicate
                // payments. It stays disabled because every outcome navigates away.
                submitButton.setEnabled(false);
                submitButton.setClickable(false);

                //Show Progress Dialog
                final ConfirmBill ConfirmBillActivity = ConfirmBill.this;
                // The dialog is final so that the asynchronous callbacks can dismiss it.
                final SpotsDialog dialog = new SpotsDialog(ConfirmBillActivity, "...Please Wait...");
                dialog.show();

                //Create JSONObject out of the parameters to make an api call
                JSONObject jsonBody = new JSONObject();
                try {
                    // The amount field carries the same text that was parsed for display, not the
                    // formatted string. The phone is taken from BillerDetails.phoneNumber.
                    jsonBody.put("amount",BillerDetails.amount);
                    jsonBody.put("benname",BillerDetails.customerName);
                    jsonBody.put("transaction_type", BillerDetails.selectedBiller.name);
                    jsonBody.put("bank","EPAYMENT WALLET");
                    jsonBody.put("account_number", BillerDetails.accountNumber);
                    jsonBody.put("customer_phone", BillerDetails.phoneNumber);
                    jsonBody.put("device", DeviceInfo.getDeviceId(ConfirmBillActivity));
                } catch (JSONException e) {
                    // If a put fails, the request is still sent with only the fields added so far.
                    e.printStackTrace();
                }

                // The one-minute connect timeout equals the 60 seconds used for read and write, so
                // each phase may wait up to a minute before onFailure.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .build();
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(JSON, jsonBody.toString());
                Request request = new Request.Builder()
                        .url("https://wallet.example/app/api/electricity")
                        .post(body)
                        .build();
                // enqueue does not block the click handler, and exactly one of the two callbacks
                // runs later.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // This path is reached on connection errors, timeouts or cancellation, and
                        // it shows the exception message before moving to TransactionStatus2.
                        dialog.dismiss();
                        Log.d("OKHTTP RESPONSE", "failed in callback");
                        Login.showToast(ConfirmBillActivity.getApplicationContext(), e.getLocalizedMessage());
                        Intent transactionActivity = new Intent(ConfirmBillActivity.getApplicationContext(), TransactionStatus2.class);
                        startActivity(transactionActivity);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // onResponse is called for any HTTP status, so server error pages are also
                        // parsed below.
                        dialog.dismiss();

                        try {
                            serverResponse = response.body().string();
                            try {
                                JSONObject jsonObjectServerResponse = new JSONObject(serverResponse);
                                // getInt also accepts a numeric string such as "1". It throws for
                                // a missing or non-numeric field, and serverResponse then keeps
                                // the raw body.
                                int serverResponseCode = jsonObjectServerResponse.getInt("response");

                                serverResponse = String.valueOf(serverResponseCode);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Transactionstatus opens in both parse outcomes, so it may receive
                            // either the code or the raw body.
                            Intent transactionActivity2 = new Intent(ConfirmBillActivity, Transactionstatus.class);
                            startActivity(transactionActivity2);
                        }catch (IOException e) {
                            // Failing to read the body is handled like a network failure, with a
                            // fixed toast text.
                            Login.showToast(ConfirmBillActivity.getApplicationContext(), "An Error Occurred");
                            Intent transactionActivity = new Intent(ConfirmBillActivity.getApplicationContext(), TransactionStatus2.class);
                            startActivity(transactionActivity);
                        }
                    }
                });
            }
        });
    }
}
