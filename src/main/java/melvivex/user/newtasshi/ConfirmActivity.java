/*
 * Shows a bank transfer for confirmation and submits it. The name, account, amount, fee and total
 * all come from BankDetails statics. Amount and fee are parsed from text here, while the total is
 * read as already computed. Submitting posts the details as JSON to the bank endpoint and hands
 * the reply to BankTransferCallback, which stores it in bankResponse and picks the next screen.
 */
package melvivex.user.newtasshi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dmax.dialog.SpotsDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmActivity extends AppCompatActivity {
    TextView customerNameView,productView;
    Button cancelButton,submitButton;
    TextView accountView,feeView,amountView,totalView;
    /**
     * Static and written by BankTransferCallback: first the raw reply, then its numeric response
     * field as text.
     */
    static String bankResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        customerNameView = (TextView) findViewById(R.id.cname);
        productView = (TextView) findViewById(R.id.product);
        accountView = (TextView) findViewById(R.id.account);
        amountView = (TextView) findViewById(R.id.amount);
        feeView = (TextView) findViewById(R.id.fee);
        totalView = (TextView) findViewById(R.id.total);
        productView.setText("Product : " + "Bank Transfer");
        customerNameView.setText("Name: " + BankDetails.accountName);
        accountView.setText("Account Number: " + BankDetails.accountNumber);

        // parseDouble throws on null or non-numeric text, so BankDetails.feeText and
        // BankDetails.amount must already hold numbers when this screen opens.
        Double fee = Double.parseDouble(BankDetails.feeText);
        Double amount = Double.parseDouble(BankDetails.amount);
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        // Uses the default locale's symbols. In an English locale, 1234.5 shows as "1,234.50", and
        // because the integer part is optional, 0.5 shows as ".50".
        formatter.applyPattern("#,###.00");
        amountView.setText("Amount: N" + formatter.format(amount));
        feeView.setText("Fee: N" + formatter.format(fee));
        totalView.setText("Total: N" + formatter.format(BankDetails.total));
        submitButton = (Button) findViewById(R.id.submit);
        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ConfirmActivity.this, Menu.class);
                startActivity(intent);
            }

        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button before the request stops a double tap from sending a second
                // transfer. Nothing here re-enables it, and every callback path moves to another
                // screen.
                submitButton.setEnabled(false);
                submitButton.setClickable(false);
                final ConfirmActivity activity = ConfirmActivity.this;
                final SpotsDialog dialog = new SpotsDialog(activity, "...Please Wait...");
                dialog.show();
                final JSONObject postdata = new JSONObject();
                try {
                    postdata.put("amount", BankDetails.amount);
                    postdata.put("benname", BankDetails.accountName);
                    postdata.put("transaction_type", "BANK TRANSFER");
                    postdata.put("bank", BankDetails.selectedBank.name);
                    postdata.put("account_number", BankDetails.accountNumber);
                    postdata.put("customer_phone", BankDetails.phone);
                    postdata.put("device", DeviceInfo.getDeviceId(activity));
                    // The fee is sent as the original text, as is the amount.
                    postdata.put("fee", String.valueOf(BankDetails.feeText));
                    postdata.put("fee_type", "4");
                    postdata.put("bankcode", BankDetails.selectedBank.code);
                } catch (JSONException e) {
                    // A failed put is only printed; the request below is still sent.
                    e.printStackTrace();
                }
                // Allows up to one minute each for connect, read and write, longer than OkHttp's
                // ten-second defaults.
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build();

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postdata.toString());

                Request request = new Request.Builder()
                        .url("https://service.example/portal/api/bank")
                        .post(body)
                        .build();

                client.newCall(request)

                        .enqueue(new BankTransferCallback(activity, dialog));


            }
        });
    }

}
