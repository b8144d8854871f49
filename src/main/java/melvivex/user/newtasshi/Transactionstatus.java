/*
 * Shows the result of a bill payment and lets the receipt be printed. onCreate fills the product,
 * customer, account, amount, fee and total from static BillerDetails values. It then posts
 * ConfirmBill.serverResponse to the bill status endpoint. The reply's status code becomes
 * Successful, Failed or Pending, and for the prepaid and postpaid biller names the token or
 * receipt is shown and stored. This completes the Transaction that the print button hands to
 * Printer2, while network, read and parse failures open TransactionStatus2 instead.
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Transactionstatus extends AppCompatActivity {

    Button submitButton;
    Button cancelButton;
    TextView amountText;
    TextView feeText;
    TextView cnameText;
    TextView statusText;
    TextView productText;
    TextView accountText;
    TextView totalText;
    TextView pinText;
    /**
     * Kept as a field because the UI-thread Runnable reads it after the OkHttp thread has stored
     * it.
     */
    String responseBody;
    JSONObject responseJson;
    /**
     * Filled in two steps: the money fields in onCreate, the rest in the status callback. A print
     * before the reply arrives therefore sends only amount, fee and total.
     */
    Transaction transaction;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactionstatus);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pinText = findViewById(R.id.pin);

        transaction = new Transaction();
        cnameText = findViewById(R.id.cname);
        statusText = findViewById(R.id.status);
        productText = findViewById(R.id.product);
        accountText = findViewById(R.id.account);
        amountText = findViewById(R.id.amount);
        feeText = findViewById(R.id.fee);
        totalText = findViewById(R.id.total);
        submitButton = findViewById(R.id.submit);
        cancelButton = findViewById(R.id.cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Transactionstatus.this, Menu.class);
                startActivity(intent);
            }
        });

        // Any exception from printing, not only a missing printer, shows the connect-printer
        // toast.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Printer2.printReceipt(transaction, Transactionstatus.this);
                } catch (Exception e) {
                    Login.showToast(Transactionstatus.this, "Please connect your printer");
                }
            }
        });




        productText.setText("Product : " + BillerDetails.selectedBiller.name);
        cnameText.setText(BillerDetails.customerName);
        accountText.setText("Account Number: " + BillerDetails.accountNumber);
        Double fee = 0.00;
        // BillerDetails.amount must be numeric text. For example, 2500 formats as 2,500.00 with
        // the default locale's separators.
        Double amtDouble = Double.parseDouble(BillerDetails.amount);
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        formatter.applyPattern("#,###.00");
        String iAmount = formatter.format(amtDouble);
        amountText.setText("Amount: N" + iAmount);
        // The fee is fixed at zero, so fee + amtDouble only reformats the amount and the total
        // always equals it.
        feeText.setText("Fee: N0.00");
        String fAmount = formatter.format(fee + amtDouble);
        totalText.setText("Total: N" + fAmount);
        transaction.amount = iAmount;
        transaction.fee = "0.00";
        transaction.total = transaction.amount;



        SpotsDialog dialog = new SpotsDialog(this, "...Please Wait...");
        dialog.show();
        final OkHttpClient client = new OkHttpClient();

        // The single form field is the reference from ConfirmBill, and the same value later
        // becomes transaction.reference.
        FormBody formBody = new FormBody.Builder()
                .add("transaction", ConfirmBill.serverResponse)
                .build();

        final Request request = new Request.Builder()
                .url("https://paygate.example/portal/api/bill_status")
                .addHeader("Accept", "application/json")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                dialog.dismiss();
                Log.d("OKHTTP RESPONSE", "failed in callback");
                Login.showToast(getApplicationContext(), e.getLocalizedMessage());
                // On a network failure the screen hands over to the transaction list so the
                // payment can be checked there.
                Intent intent = new Intent(getApplicationContext(), TransactionStatus2.class);
                startActivity(intent);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                dialog.dismiss();
                try {
                    responseBody = response.body().string();
                    // Parsing and view updates both run on the UI thread because statusText and
                    // pinText are set while the reply is read.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String status = "";
                            String token = "";
                            try {
                                responseJson = new JSONObject(responseBody);
                                JSONObject message = new JSONObject();
                                // status holds the server's code as text. 200, 100 and 300 are
                                // renamed, and any other code is shown and stored unchanged.
                                status = responseJson.getString("status");
                                if (status.equalsIgnoreCase("200")) {
                                    status = "Successful";
                                    message = responseJson.getJSONObject("message");
                                    // The name checks here use contains. The units check further
                                    // down needs an exact match that ignores case, so the two can
                                    // disagree for a longer biller name.
                                    if (BillerDetails.selectedBiller.name.contains("AEDC PREPAID")) {
                                        token = message.getString("Token");
                                        pinText.setText("Pin/Token: " + token);
                                    }
                                    if (BillerDetails.selectedBiller.name.contains("AEDC POSTPAID")) {
                                        token = message.getString("receipt");
                                        pinText.setText("ReceiptNumber: " + token);
                                    }
                                }
                                // These checks run after the 200 branch has already replaced
                                // status, so a successful result never matches them.
                                if (status.equalsIgnoreCase("100")) {
                                    status = "Failed";
                                }

                                if (status.equalsIgnoreCase("300")) {
                                    status = "Pending";
                                }

                                statusText.setText("Transaction Status : " + status);
                                transaction.status = status;
                                transaction.bank = "EPAYMENT WALLET";
                                transaction.reference = ConfirmBill.serverResponse;
                                transaction.product = BillerDetails.selectedBiller.name;
                                // Local device time when the reply arrives, written as
                                // year-month-day followed by 12-hour time with a dot and an AM/PM
                                // marker.
                                String dateString = new SimpleDateFormat("yyyy-MM-dd h.mm aa").format(new Date());
                                transaction.date = dateString;
                                // customerName is trimmed here, while the on-screen cname text
                                // above shows it untrimmed.
                                transaction.customerName = BillerDetails.customerName.trim();
                                transaction.accountNumber = BillerDetails.accountNumber;
                                transaction.fee = "0.00";
                                transaction.total = transaction.amount;
                                transaction.pin = token;

                                // Only a successful purchase carries units; for other statuses
                                // message is still the empty object.
                                if(status.equals("Successful") && BillerDetails.selectedBiller.name.equalsIgnoreCase("AEDC PREPAID")){
                                    transaction.units = message.getString("PurchasedUnits");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Login.showToast(getApplicationContext(), e.getMessage());
                                Intent intent = new Intent(getApplicationContext(), TransactionStatus2.class);
                                startActivity(intent);
                            }
                        }
                    });
                } catch (IOException e) {
                    // A failure to read the body also hands over to the transaction list.
                    Login.showToast(getApplicationContext(), "An Error Occurred");
                    Intent intent = new Intent(getApplicationContext(), TransactionStatus2.class);
                    startActivity(intent);
                }
            }
        });
    }
}
