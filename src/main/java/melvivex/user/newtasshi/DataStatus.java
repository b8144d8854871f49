/*
 * Shows the outcome of a bundle purchase and prepares a printable receipt. It first fills the
 * labels from the static values DataDetails left behind, then posts the transaction reference held
 * in ConfirmBundle.serverResponse to a status request. On a readable reply it maps "200", "100"
 * and "300" to Successful, Failed and Pending, shows the result, and fills the Transaction that
 * the print button hands to Printer2. A failed request, an unreadable body or an unparseable reply
 * opens TransactionStatus2 instead.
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

public class DataStatus extends AppCompatActivity {

    TextView statusText, customerNameText, productText, accountText, amountText, feeText, totalText;
    Button cancelButton, submitButton;
    String responseBody;
    /**
     * Created empty in onCreate and filled only when a status reply is parsed; printing before
     * then passes the Transaction with just the fields set so far.
     */
    Transaction receipt;
    JSONObject statusJson;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_status);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        receipt = new Transaction();
        customerNameText = (TextView) findViewById(R.id.cname);
        statusText = (TextView) findViewById(R.id.status);
        productText = (TextView) findViewById(R.id.product);
        accountText = (TextView) findViewById(R.id.account);
        amountText = (TextView) findViewById(R.id.amount);
        feeText = (TextView) findViewById(R.id.fee);
        totalText = (TextView) findViewById(R.id.total);

        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    // Any exception from printing, whatever its cause, is reported to the user as
                    // a printer that is not connected.
                    Printer2.printReceipt(receipt, DataStatus.this);
                } catch (Exception e) {
                    Login.showToast(DataStatus.this, "Please connect your printer");
                }
            }
        });

        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent intent = new Intent(DataStatus.this, Menu.class);
                startActivity(intent);
            }
        });


        // Reads statics set on the DataDetails screen, so these labels show the category, name and
        // number from the last verification there.
        productText.setText("Product : " + DataDetails.selectedProduct.name);
        customerNameText.setText("Name: " + DataDetails.customerName);
        accountText.setText("Account Number: " + DataDetails.accountNumber);


        // Uses the bundle's price string (the value sent during verification), not the
        // displayPrice used in the balance check on the previous screen.
        Double amount = Double.parseDouble(DataDetails.selectedBundle.price);
        // Takes the default locale's number format, so grouping and decimal marks follow the
        // device. The pattern "#,###.00" turns 1500 into "1,500.00" and 0.5 into ".50", with no
        // leading zero.
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
        df.applyPattern("#,###.00");

        amountText.setText("Amount: N" + df.format(amount));
        feeText.setText("Fee: N" + df.format(DataDetails.fee));
        // Recomputed here as price plus fee rather than read from DataDetails.totalAmount. With
        // price "500" and fee 50 the labels read N500.00, N50.00 and N550.00.
        Double total = amount + DataDetails.fee;
        totalText.setText("Total: N" + df.format(total));


        final SpotsDialog dialog = new SpotsDialog(DataStatus.this, "...Please Wait...");
        dialog.show();

        //TRANSACTION STATUS BEGIN

        OkHttpClient client = new OkHttpClient();


        // The reference comes from ConfirmBundle.serverResponse, a static field read when this
        // screen starts.
        RequestBody formBody = new FormBody.Builder()
                .add("transaction", ConfirmBundle.serverResponse)
                .build();
        Request request = new Request.Builder()
                .url("https://wallet.example/service/api/bill_status")
                .addHeader("Accept", "application/json")
                .post(formBody)
                .build();


        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dialog.dismiss();
                Log.d("OKHTTP RESPONSE", "failed in callback");
                Login.showToast(DataStatus.this.getApplicationContext(), e.getLocalizedMessage());

                // Leaves the receipt unfilled and moves to TransactionStatus2.
                Intent intent = new Intent(getApplicationContext(), TransactionStatus2.class);
                startActivity(intent);

            }

            @Override
            public void onResponse(Call call, Response response) {
                dialog.dismiss();
                try {
                    responseBody = response.body().string();

                    // The body is read on the callback thread, but parsing and all label and
                    // receipt updates are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                statusJson = new JSONObject(responseBody);

                            String status = statusJson.getString("status");

                                if (status.equalsIgnoreCase("200")) {
                                    // Requires an object under "message" when the status is "200";
                                    // its value is not used, but if it is missing the catch below
                                    // runs and TransactionStatus2 opens instead of the receipt
                                    // being filled.
                                    statusJson.getJSONObject("message");
                                    status = "Successful";
                                }
                                // These checks run one after another on the same variable; once
                                // "200" has become "Successful" the later ones no longer match,
                                // and any other code is shown and stored unchanged.
                                if (status.equalsIgnoreCase("100")) {
                                    status = "Failed";
                                }
                                if (status.equalsIgnoreCase("300")) {
                                    status = "Pending";
                                }
                                statusText.setText("Transaction Status : " + status);
                                //RECEIPT STARTS HERE

                                receipt.status = status;

                                // Fixed label printed on every receipt from this screen, whatever
                                // bank or product was used.
                                receipt.bank = "EPAYMENT WALLET";
                                receipt.reference = ConfirmBundle.serverResponse;
                                receipt.product = DataDetails.selectedProduct.name;
                                // Formats the device's current time with a 12-hour clock, no
                                // leading zero on the hour, a dot between hour and minutes, and an
                                // AM/PM marker.
                                String formattedDate = new SimpleDateFormat("yyyy-MM-dd h.mm aa").format(new Date());
                                receipt.date = formattedDate;
                                receipt.customerName = DataDetails.customerName;
                                receipt.accountNumber = DataDetails.accountNumber;
                                // Uses the same formatter and values as the labels above, so the
                                // printed figures match the screen.
                                receipt.amount = df.format(amount);
                                receipt.fee = df.format(DataDetails.fee);
                                receipt.total = df.format(total);
                                // Header copied from the receipt's own title field; Transaction
                                // decides the value.
                                receipt.header = receipt.title;


                            } catch (JSONException e) {
                                e.printStackTrace();
                                Login.showToast(DataStatus.this.getApplicationContext(), e.getMessage());

                                Intent intent = new Intent(getApplicationContext(), TransactionStatus2.class);
                                startActivity(intent);
                            }

                        }
                    });


                } catch (IOException e) {
                    // Raised when the reply body cannot be read; the user gets a generic message
                    // and is moved to TransactionStatus2.
                    Login.showToast(DataStatus.this.getApplicationContext(), "An Error Occurred");

                    Intent intent = new Intent(getApplicationContext(), TransactionStatus2.class);
                    startActivity(intent);
                }
            }
        });
    }
}
