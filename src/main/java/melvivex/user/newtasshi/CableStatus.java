/*
 * Shows the result of a cable TV payment and prints its receipt. On creation it fills the product,
 * name, account, amount, fee and total from static fields of CableTv. It then posts the
 * transaction reference from ConfirmCable.serverResponse to the status endpoint. The reply sets
 * the status label and fills the rest of the Transaction receipt that the print button passes to
 * Printer2. Network, read or parse errors open TransactionStatus2.
 */
package melvivex.user.newtasshi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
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

public class CableStatus extends AppCompatActivity {
    TextView productView;
    TextView statusView;
    TextView accountView;
    TextView amountView;
    TextView feeView;
    TextView totalView;
    TextView customerNameView;
    JSONObject responseJson;
    Button  cancelButton;
    Button submitButton;
    String responseBody;
    /**
     * Receipt passed to Printer2. Until the status reply arrives, only amountText is set, so
     * printing earlier prints a mostly empty receipt.
     */
    Transaction receipt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cable_status);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        receipt=new Transaction();
        customerNameView=(TextView)findViewById(R.id.cname);
        statusView=(TextView)findViewById(R.id.status);
        productView=(TextView)findViewById(R.id.product);
        accountView=(TextView)findViewById(R.id.account);
        amountView=(TextView)findViewById(R.id.amount);
        feeView=(TextView)findViewById(R.id.fee);
        totalView=(TextView)findViewById(R.id.total);
        submitButton=(Button)findViewById(R.id.submit);
        cancelButton=(Button)findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent( CableStatus.this, Menu.class);
                startActivity(intent);

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any exception from printing, of whatever cause, is reported as a printer
                    // connection problem.
                    Printer2.printReceipt(CableStatus.this.receipt, CableStatus.this);
                } catch (Exception e) {
                    Login.showToast(CableStatus.this, "Please connect your printer");

                }
            }
        });
        productView.setText("Product : " + CableTv.selectedCategory.name);
        customerNameView.setText("Name: "+ CableTv.customerName);
        accountView.setText("Account Number: " + CableTv.accountNumber);
        // The package price is a string, for example "2500", and is parsed to 2500.0 before the
        // fee is added.
        Double amount =Double.parseDouble(CableTv.selectedPackage.price);
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        // The pattern gives two decimals and grouping, for example 2500.0 becomes "2,500.00". The
        // "#" integer part drops a leading zero, so 0.5 becomes ".50". The separators come from
        // the default locale's NumberFormat.
        formatter.applyPattern("#,###.00");
        amountView.setText("Amount: N" + formatter.format(amount));
        feeView.setText("Fee: N" + formatter.format(CableTv.fee));
        totalView.setText("Total: N" + formatter.format((amount + CableTv.fee)));
        // For price "2500" and fee 100, the total is 2600.0, formatted later as "2,600.00".
        Double total=(amount + CableTv.fee);
        receipt.amountText=formatter.format(amount);
        final SpotsDialog dialog=new SpotsDialog(this,"...Please Wait...");
        dialog.show();
        final CableStatus activity = this;
        OkHttpClient client = new OkHttpClient();
        // The reference returned by the earlier ConfirmCable step is the only field sent.
        RequestBody formBody = new FormBody.Builder()
                .add("transaction", ConfirmCable.serverResponse)
                .build();
        Request requestClient = new Request.Builder()
                .url("https://payments.example/wallet/api/bill_status")
                .addHeader("Accept", "application/json")
                .post(formBody)
                .build();
        client.newCall(requestClient).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
               dialog.dismiss();
                Log.d("OKHTTP RESPONSE", "failed in callback");
                Login.showToast(activity.getApplicationContext(),e.getLocalizedMessage());
                // On network failure the user is moved to TransactionStatus2, and this screen's
                // labels keep their pre-request values.
                Intent i=new Intent(getApplicationContext(), TransactionStatus2.class);
                startActivity(i);
            }
            @Override
            public void onResponse(Call call, Response response) {
                dialog.dismiss();
                try {
                    activity.responseBody = response.body().string();
                    // The body is read on OkHttp's thread, and the views and receipt are updated
                    // on the UI thread.
                    CableStatus.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                responseJson = new JSONObject(responseBody);
                                String status = responseJson.getString("status");
                                if(status.equalsIgnoreCase("200")){
                                    status="Successful";
                                    // The return value is discarded, but this call throws
                                    // JSONException when "message" is not an object. A "200" reply
                                    // without one therefore goes to the error path.
                                    responseJson.getJSONObject("message");

                                }
                                if(status.equalsIgnoreCase("100")){
                                    status="Failed";
                                }
                                if(status.equalsIgnoreCase("300")){
                                    status="Pending";
                                }
                                // Codes other than 200, 100 and 300 are shown and stored exactly
                                // as received.
                                statusView.setText("Transaction Status : "+status);
                                receipt.status=status;
                                receipt.bank="EPAYMENT WALLET";
                                receipt.reference=ConfirmCable.serverResponse;
                                receipt.product=CableTv.selectedCategory.name;
                                // The date uses a 12-hour clock with a dot between hour and minute
                                // and an AM/PM marker.
                                String date=new SimpleDateFormat("yyyy-MM-dd h.mm aa").format(new Date());
                                receipt.date=date;
                                receipt.customerName =CableTv.customerName;
                                receipt.accountNumber = CableTv.accountNumber;
                                // The same formatter as the labels is reused, so the receipt
                                // figures match the screen.
                                receipt.fee=formatter.format(CableTv.fee);
                                receipt.total=formatter.format(total);
                                receipt.amount=receipt.amountText;

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Login.showToast(activity.getApplicationContext(),e.getMessage());
                                Intent i=new Intent(getApplicationContext(), TransactionStatus2.class);
                                startActivity(i);

                            }
                        }
                    });
                } catch (IOException e) {
                    Login.showToast(activity.getApplicationContext(),"An Error Occurred");
                    Intent i=new Intent(getApplicationContext(), TransactionStatus2.class);
                    startActivity(i);

                }
            }

        });

    }

}
