/*
 * Shows the outcome of a bank transfer sent from ConfirmActivity and fills a Transaction receipt
 * for printing. onCreate first shows the amounts from BankDetails' static fields, then posts
 * ConfirmActivity.bankResponse to the status endpoint. On the main thread it maps the reply's
 * status code to a label and completes the receipt. A network, read or JSON failure opens
 * TransactionStatus2 instead. The receipt is static and rebuilt on every onCreate, so Print uses
 * whatever the latest status reply has filled in.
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
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BankStatus extends AppCompatActivity {

    Button submitButton, cancelButton;
    TextView 
    customerNameView,
    accountView, 
    statusView,
    amountView, 
    feeView, 
    totalView, 
    productView;

    String responseBody;

    /**
     * Until the status reply succeeds, only amount, fee and total are set, so printing earlier
     * gives a receipt with just those fields.
     */
    static Transaction receipt;


    JSONObject response = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        receipt = new Transaction();

        setContentView(R.layout.activity_bank_status);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        customerNameView = findViewById(R.id.cname);
        statusView = findViewById(R.id.status);
        productView = findViewById(R.id.product);
        accountView = findViewById(R.id.account);
        amountView = findViewById(R.id.amount);
        feeView = findViewById(R.id.fee);
        totalView = findViewById(R.id.total);


        submitButton = findViewById(R.id.submit);
        cancelButton = findViewById(R.id.cancel);


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(BankStatus.this, Menu.class);
                startActivity(intent);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception from printing is reported as a printer-connection problem.
                    Printer2.printReceipt(receipt, BankStatus.this);
                }
                catch (Exception e)
                {
                    Login.showToast(BankStatus.this, "Please connect your printer");
                }
            }
        });

        productView.setText("Product : " + "Bank Transfer");
        customerNameView.setText("Name: " + BankDetails.accountName);
        accountView.setText("Account Number: " + BankDetails.accountNumber);

        // feeText and total were last written by the balance reply in BankDetails' Submit, so they
        // match what the user confirmed.
        Double fee = Double.parseDouble(BankDetails.feeText);
        Double amount = Double.parseDouble(BankDetails.amount);

        // The pattern always shows two decimals and groups thousands, so 5050 becomes "5,050.00"
        // and 0.5 becomes ".50". The separators follow the default locale because the formatter
        // comes from NumberFormat.getInstance().
        DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance();
        formatter.applyPattern("#,###.00");

        amountView.setText("Amount: N" + formatter.format(amount));
        feeView.setText("Fee: N" + formatter.format(fee));
        totalView.setText("Total: N" + formatter.format(BankDetails.total));


        receipt.amount = formatter.format(amount);
        receipt.fee = formatter.format(fee);
        receipt.total = formatter.format(BankDetails.total);


        final SpotsDialog dialog = new SpotsDialog(this, "...Please Wait...");
        dialog.show();

        OkHttpClient okHttpClient = new OkHttpClient();

        // The reference from ConfirmActivity is both the lookup key for this request and the
        // reference printed on the receipt.
        RequestBody requestBody = new FormBody.Builder()
                .add("transaction", ConfirmActivity.bankResponse)
                .build();

        Request request = new Request.Builder()
                .url("https://transfers.example/portal/api/bill_status")
                .addHeader("Accept", "application/json")
                .post(requestBody)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                dialog.dismiss();
                Log.d("OKHTTP RESPONSE", "failed in callback");
                Login.showToast(getApplicationContext(), e.getLocalizedMessage());

                // On a network failure the user is sent to TransactionStatus2 instead of seeing an
                // empty status line.
                Intent intent = new Intent(getApplicationContext(), TransactionStatus2.class);
                startActivity(intent);

            }

            @Override
            public void onResponse(Call call, Response response) {
                dialog.dismiss();
                try {
                    responseBody = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                BankStatus.this.response = new JSONObject(responseBody);
                                String status = BankStatus.this.response.getString("status");
                                // After "200" is relabelled "Successful", the later checks compare
                                // against that label and do not match. "100" becomes "Failed",
                                // "300" becomes "Pending", and any other code is shown as it came.
                                if (status.equalsIgnoreCase("200"))
                                {
                                    status = "Successful";
                                    // Fails into the JSONException path when "message" is not an object
                                    BankStatus.this.response.getJSONObject("message");
                                }
                                if (status.equalsIgnoreCase("100"))
                                {
                                    status = "Failed";
                                }
                                if (status.equalsIgnoreCase("300"))
                                {
                                    status = "Pending";
                                }

                                statusView.setText("Transaction Status : " + status);

                                receipt.status = status;
                                receipt.reference = ConfirmActivity.bankResponse;
                                receipt.bank = BankDetails.selectedBank.name;
                                receipt.product = "BANK TRANSFER";

                                // The timestamp uses a 12-hour clock with a dot between hour and
                                // minutes and an AM/PM marker, taken when the reply arrives rather
                                // than when the transfer was sent.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd h.mm aa");
                            	String currentDateandTime = sdf.format(new Date());
                            	receipt.date = currentDateandTime;

                                receipt.customerName = BankDetails.accountName;
                                receipt.accountNumber = BankDetails.accountNumber;
                            }
                            catch (JSONException e)
                            {
                                // Covers a missing "status", a non-object "message" on success,
                                // and unparseable text: the error is shown and TransactionStatus2
                                // opens.
                                e.printStackTrace();
                                Login.showToast(getApplicationContext(), e.getMessage());
                                Intent intent = new Intent(getApplicationContext(), TransactionStatus2.class);
                                startActivity(intent);
                            }
                        }
                    });
                } catch (IOException e) {
                    Login.showToast(getApplicationContext(), "An Error Occurred");

                    e.printStackTrace();
                    Intent intent = new Intent(getApplicationContext(), TransactionStatus2.class);
                    startActivity(intent);
                }

            }
        });



    }
}
