/*
 * Shows a confirmation screen for a cable TV payment, built from the category, package, customer
 * and fee stored in static fields of CableTv. onCreate parses the package price and formats it
 * with the fee and total. It then wires Cancel to open Menu and Submit to send the details as
 * JSON. Submit disables itself, shows a progress dialog and enqueues an asynchronous OkHttp POST
 * that also carries a fixed fee_type. A reply is stored in the static serverResponse and leads to
 * CableStatus, while a network or read failure leads to TransactionStatus2.
 * CableTv.selectedCategory and selectedPackage must be set before this activity starts.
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

public class ConfirmCable extends AppCompatActivity {
    TextView nameView, productView, accountView, amountView, feeView, totalView;
    Button submitButton;
    Button cancelButton;
    /**
     * This field holds the latest reply for this class: the raw body, replaced by the "response"
     * integer as text when parsing succeeds. A body of {"response":1} leaves "1". It is static, so
     * it persists until the next reply.
     */
    static String serverResponse;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_cable);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // This call relies on setSupportActionBar above, which supplies the action bar it returns.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        feeView = findViewById(R.id.fee);
        totalView = findViewById(R.id.total);
        nameView = (TextView) findViewById(R.id.cname);
        productView = findViewById(R.id.product);
        accountView = findViewById(R.id.account);
        amountView = findViewById(R.id.amount);

        // selectedCategory must be non-null, or reading its name throws before the screen is
        // filled.
        productView.setText("Product : "+CableTv.selectedCategory.name);
        nameView.setText("Customer Name: "+CableTv.customerName);
        accountView.setText("Identification Number: "+CableTv.accountNumber);

        // The selected package price must be a numeric string; otherwise onCreate
        // throws here.
        Double amount =  Double.parseDouble(CableTv.selectedPackage.price);
        // The fee is read into a local Double and shown as stored. The total is taken from
        // CableTv.totalAmount, not summed here.
        Double fee = CableTv.fee;
        //Formatting the values into currency format
        DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance();
        // In an English default locale a price of 3600 shows as "3,600.00" and a fee of 0.5 as
        // ".50". Other locales substitute their own separators.
        formatter.applyPattern("#,###.00");
        amountView.setText("Amount: N"+formatter.format(amount));
        feeView.setText("Fee: N"+formatter.format(fee));
        totalView.setText("Total: N"+formatter.format(CableTv.totalAmount));

        submitButton = (Button)findViewById(R.id.submit);
        cancelButton = (Button)findViewById(R.id.cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu starts on top of this screen without finishing it, so going back returns
                // here.
                Intent intent = new Intent(ConfirmCable.this, Menu.class);
                startActivity(intent);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button is disabled before the request so a second tap cannot send a
                // duplicate payment. Every outcome navigates away, so it is not re-enabled.
                submitButton.setEnabled(false);
                submitButton.setClickable(false);

                //Show Progress Dialog
                final ConfirmCable ConfirmCableActivity = ConfirmCable.this;
                // The dialog is final so both callbacks can dismiss it.
                final SpotsDialog dialog = new SpotsDialog(ConfirmCableActivity, "...Please Wait...");
                dialog.show();

                //Create JSONObject out of the parameters to make an api call
                JSONObject jsonBody = new JSONObject();
                try {
                    // The same price text that was parsed for display is sent unformatted as the
                    // amount.
                    jsonBody.put("amount",CableTv.selectedPackage.price);
                    jsonBody.put("benname", CableTv.customerName);
                    jsonBody.put("transaction_type", CableTv.selectedCategory.name);
                    jsonBody.put("bank","EPAYMENT WALLET");
                    jsonBody.put("account_number", CableTv.accountNumber);
                    jsonBody.put("customer_phone", CableTv.customerPhone);
                    jsonBody.put("device", DeviceInfo.getDeviceId(ConfirmCableActivity));
                    // The fee goes as String.valueOf text, so a fee of 100.0 is sent as "100.0".
                    // fee_type is sent as a fixed string.
                    jsonBody.put("fee", String.valueOf(CableTv.fee));
                    jsonBody.put("fee_type", "1");
                } catch (JSONException e) {
                    // A failed put does not cancel the request, which is then sent with only the
                    // fields added earlier.
                    e.printStackTrace();
                }

                // The one-minute connect timeout matches the 60-second read and write limits, so a
                // stalled call ends in onFailure after at most that long per phase.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .build();
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(JSON, jsonBody.toString());
                Request request = new Request.Builder()
                        .url("https://wallet.example/app/api/cable")
                        .post(body)
                        .build();
                // enqueue returns immediately, and OkHttp later calls exactly one of the two
                // callback methods.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // This path is reached on connection errors, timeouts or cancellation. The
                        // exception message is shown before moving to TransactionStatus2.
                        dialog.dismiss();
                        Log.d("OKHTTP RESPONSE", "failed in callback");
                        Login.showToast(ConfirmCableActivity.getApplicationContext(), e.getLocalizedMessage());
                        Intent transactionActivity = new Intent(ConfirmCableActivity.getApplicationContext(), TransactionStatus2.class);
                        startActivity(transactionActivity);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // onResponse runs for every HTTP status, including server errors, so their
                        // bodies are parsed too.
                        dialog.dismiss();

                        try {
                            // string() drains the body, so it cannot be read again after this
                            // line.
                            serverResponse = response.body().string();
                            try {
                                JSONObject jsonObjectServerResponse = new JSONObject(serverResponse);
                                // getInt accepts a number or numeric string. It throws when
                                // "response" is missing, and serverResponse then keeps the raw
                                // body.
                                int serverResponseCode = jsonObjectServerResponse.getInt("response");

                                serverResponse = String.valueOf(serverResponseCode);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // CableStatus opens whether or not the code was extracted.
                            Intent transactionActivity2 = new Intent(ConfirmCableActivity, CableStatus.class);
                            startActivity(transactionActivity2);
                        }catch (IOException e) {
                            // A read failure on the body gets the same failure screen as
                            // onFailure, with a fixed message.
                            Login.showToast(ConfirmCableActivity.getApplicationContext(), "An Error Occurred");
                            Intent transactionActivity = new Intent(ConfirmCableActivity.getApplicationContext(), TransactionStatus2.class);
                            startActivity(transactionActivity);
                        }
                    }
                });
            }
        });
    }
}
