/*
 * Shows a summary of the airtime purchase using the static values left by AirtimeDetails, asks the
 * server for the outcome of the transaction whose reference ConfirmAirtime.serverResponse holds,
 * and fills a Transaction for receipt printing. onCreate draws amount, fee and total at once, then
 * posts the reference. The response handler maps the status code to a word and copies the purchase
 * details into transaction. Any failure to reach or read the reply sends the user to
 * TransactionStatus2. The print button hands transaction to Printer2 with whatever fields it holds
 * at that moment.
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AirtimeStatus extends AppCompatActivity {
    JSONObject statusResponse;
    String responseBody;
    TextView nameView;
    /**
     * Receipt model: only formattedAmount is set before the status reply arrives; the rest is
     * filled in the response handler.
     */
    Transaction transaction;
    TextView statusView;
    TextView productView;
    TextView accountView;
    TextView amountView;
    TextView feeView;
    TextView totalView;
    Button submitButton;
    Button cancelButton;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_airtime_status);
        Toolbar toolbar1 = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        transaction = new Transaction();
        //initialize fields
        nameView = (TextView) findViewById(R.id.cname);
        statusView = (TextView) findViewById(R.id.status);

        productView = (TextView) findViewById(R.id.product);
        accountView = (TextView) findViewById(R.id.account);
        amountView = (TextView) findViewById(R.id.amount);
        feeView = (TextView) findViewById(R.id.fee);
        totalView = (TextView) findViewById(R.id.total);
        submitButton = (Button) findViewById(R.id.submit);
        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AirtimeStatus.this, Menu.class);
                startActivity(intent);
            }
        });
        // Any exception from printing, of whatever kind, is reported as a missing printer.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Printer2.printReceipt(transaction, AirtimeStatus.this);
                } catch (Exception e) {
                    Login.showToast(AirtimeStatus.this, "Please connect your printer");
                }

            }
        });
        //initialize values
        productView.setText("Product : " + AirtimeDetails.selectedNetwork.name);
        nameView.setText("Name: " + AirtimeDetails.customerName);
        accountView.setText("Account Number: " + AirtimeDetails.accountNumber);
        // Total is recomputed from the verified amount text and the stored fee rather than taken
        // from AirtimeDetails.amount; for example "1500" with fee 50 shows 1,500.00, 50.00 and
        // 1,550.00.
        Double amount = Double.parseDouble(AirtimeDetails.amountText);
        // The cast assumes the default locale's NumberFormat is a DecimalFormat; grouping and
        // decimal symbols still follow that locale.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        formatter.applyPattern("#,###.00");
        Double fee = AirtimeDetails.fee;
        Double total = amount + fee;
        amountView.setText("Amount: N" + formatter.format(amount));
        feeView.setText("Fee: N" + formatter.format(fee));
        totalView.setText("Total: N" + formatter.format(total));
        transaction.formattedAmount = formatter.format(amount);
       final SpotsDialog dialog = new SpotsDialog(AirtimeStatus.this, "...Please Wait...");
        dialog.show();
        // Raises OkHttp's default 10-second connect, write and read timeouts to a minute each for
        // the status lookup.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        String mURL = "https://billing.example/service/api/bill_status";
        // The reference saved by ConfirmAirtime is the only field sent.
        FormBody formBody = new FormBody.Builder()
                .add("transaction",ConfirmAirtime.serverResponse)
                .build();

        Request request = new Request.Builder()
                .url(mURL)
                .addHeader("Accept","application/json")
                .post(formBody)
                .build();
        //sending request

       client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the user gets a toast and is moved straight to
                // TransactionStatus2.
                dialog.dismiss();
                Log.d("OKHTTP RESPONSE", "failed in callback");
                Login.showToast(AirtimeStatus.this.getApplicationContext(), e.getLocalizedMessage());
                Intent intent = new Intent(AirtimeStatus.this.getApplicationContext(), TransactionStatus2.class);
                startActivity(intent);
            }

            @Override
            public void onResponse(Call call, Response response) {
                dialog.dismiss();
                try {
                    responseBody = response.body().string();
                   // The body is read on the callback thread; parsing and view updates then run on
                   // the UI thread, using the formatter, fee and total captured from onCreate.
                   AirtimeStatus.this.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                statusResponse = new JSONObject(responseBody);
                                String status = statusResponse.getString("status");
                                // 200, 100 and 300 become Successful, Failed and Pending, and any
                                // other code is shown as received. For 200, a message that is not
                                // a JSON object throws and diverts to TransactionStatus2 before
                                // any transaction field is set.
                                if (status.equalsIgnoreCase("200")) {
                                    status = "Successful";
                                    statusResponse.getJSONObject("message");

                                }
                                if (status.equalsIgnoreCase("100")) {
                                    status = "Failed";

                                }
                                if (status.equalsIgnoreCase("300")) {
                                    status = "Pending";
                                }
                                statusView.setText("Transaction Status" + " : " + status);
                                transaction.status = status;
                                // Fixed label printed as the payment source.
                                transaction.bank = "EPAYMENT WALLET";
                                transaction.reference = ConfirmAirtime.serverResponse;
                                transaction.product = AirtimeDetails.selectedNetwork.name;
                                // Uses a 12-hour clock with an AM/PM marker, stamped when the
                                // reply is handled.
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd h.mm aa");
                                String date = df.format(new Date());
                                transaction.date = date;

                                transaction.customerName = AirtimeDetails.customerName;
                                transaction.accountNumber = AirtimeDetails.accountNumber;
                                transaction.fee = formatter.format(fee);
                                // Amount and total on the receipt are the same formatted strings
                                // shown on screen.
                                transaction.amount = transaction.formattedAmount;
                                transaction.total = formatter.format(total);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Login.showToast(getApplicationContext(), e.getMessage());
                                Intent intent = new Intent(AirtimeStatus.this.getApplicationContext(), TransactionStatus2.class);
                                startActivity(intent);
                            }


                        }

                       

                    });
                                       
                } catch (IOException e) {

                    // A failure while reading the body also ends at TransactionStatus2.
                    Login.showToast(AirtimeStatus.this.getApplicationContext(), "An Error Occurred");
                    Intent intent = new Intent(AirtimeStatus.this.getApplicationContext(), TransactionStatus2.class);
                    startActivity(intent);

                }

            }
        });
    }

}
