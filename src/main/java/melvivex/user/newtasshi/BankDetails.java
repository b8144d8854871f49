/*
 * Collects a bank transfer's bank, account number, customer phone and amount, checks them with a
 * server, then checks the PIN and balance before opening ConfirmActivity. Verify posts the entries
 * as JSON, and a "200" reply stores the account name, fee and the exact account, amount and phone
 * that were verified in static fields, which BankStatus reads later. Submit continues only while
 * statusCode is still "200" and the three fields still match that snapshot. Submit then posts the
 * bank code to get the balance and fee, computes total = amount + fee, and compares it with the
 * balance.
 */
package melvivex.user.newtasshi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dmax.dialog.SpotsDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BankDetails extends AppCompatActivity {

    Spinner bankSpinner;
    EditText accountField;
    /**
     * Static snapshot fields are written only by a "200" verify reply and are read by Submit's
     * match check and by BankStatus through the class name.
     */
    static String accountNumber;
    static String accountName;
    EditText phoneField;
    static String phone;

    Button verifyButton, cancelButton;
    /**
     * Set by the spinner listener; Verify sends its code, Submit sends it as "bankcode", and
     * BankStatus prints its name.
     */
    static Bank selectedBank;
    ArrayAdapter<Bank> bankAdapter;
    String responseBody;
    TextView statusView;
    /**
     * Holds the status of the last verify reply; only "200" unlocks Submit, and a bank change or
     * unreadable reply sets it to "0".
     */
    String statusCode;
    JSONObject details = null;
    EditText amountField;
    static String amount;
    /**
     * Amount plus fee, computed in Submit's reply; BankStatus formats it as the receipt total.
     */
    static Double total;

    /**
     * Raw fee string, written first by the verify reply and then again by Submit's reply;
     * BankStatus parses this value.
     */
    static String feeText;
    public static double fee;
    EditText pinField;

    Button submitButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bank_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        bankSpinner = findViewById(R.id.products);
        statusView = findViewById(R.id.valid);
        phoneField = findViewById(R.id.phone);
        accountField = findViewById(R.id.account);
        amountField = findViewById(R.id.amount);
        pinField = findViewById(R.id.pin);



        verifyButton = findViewById(R.id.verify);
        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The literal is compared first, so this is simply false while statusCode is still
                // null before any verify. Any edit after verifying breaks the match: for example,
                // verify with amount "5000", then type "6000", and the else branch asks for a new
                // verify.
                if ("200".equalsIgnoreCase(statusCode) && accountField.getText().toString().equals(accountNumber)
                        && amountField.getText().toString().equals(amount) && phoneField.getText().toString().equals(phone))
                {


                    if (pinField.getText().toString().isEmpty())
                    {
                        pinField.setError("Please Enter Pin");
                        return;
                    }


                    // The entered PIN must equal Login.pin, ignoring case, before any network call
                    // is made.
                    if ( ! pinField.getText().toString().equalsIgnoreCase(Login.pin))
                    {
                        Toast.makeText(BankDetails.this, "Invalid Pin", Toast.LENGTH_LONG).show();
                        return;
                    }


                    final SpotsDialog dialog = new SpotsDialog(BankDetails.this, "...Please Wait...");
                    dialog.show();

                    OkHttpClient okHttpClient = new OkHttpClient();


                    // The form sends a fixed fee type, the selected bank code and the device ID;
                    // the reply must carry both the balance and the fee.
                    RequestBody requestBody = new FormBody.Builder()
                            .add("fee_type", "4")
                            .add("bankcode", BankDetails.selectedBank.code)
                            .add("device", DeviceInfo.getDeviceId(BankDetails.this))
                            .build();

                    Request request = new Request.Builder()
                            .url("https://transfers.example/portal/api/get_details")
                            .addHeader("Accept", "application/json")
                            .post(requestBody)
                            .build();

                    // The call is asynchronous, so the callbacks run after onClick returns and off
                    // the main thread.
                    okHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {
                            dialog.dismiss();
                            Log.d("OKHTTP RESPONSE", String.valueOf(e.getMessage()));
                            Login.showToast(getApplicationContext(), "An Error Occurred");
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            dialog.dismiss();
                            try {
                                responseBody = response.body().string();

                                try {
                                    final JSONObject jsonObject = new JSONObject(responseBody);

                                    // The balance is nested as {"balance":{"balance":"..."}} and
                                    // the fee is a top-level string; a missing key throws
                                    // JSONException and falls through to the raw-body toast.
                                    Double userBalance = Double.parseDouble(jsonObject.getJSONObject("balance").getString("balance"));

                                    // The field already equals the verified amount at this point.
                                    // Example: amount 5000 and fee 50 give a total of 5050; a
                                    // balance of 5050 passes the >= check, while 5049.99 shows the
                                    // refusal toast.
                                    Double amount = Double.parseDouble(amountField.getText().toString());

                                    fee = Double.parseDouble(jsonObject.getString("fee"));

                                    total = amount + fee;

                                    feeText = jsonObject.getString("fee");

                                    if (userBalance >= total)
                                    {
                                        Intent intent = new Intent(BankDetails.this, ConfirmActivity.class);
                                        startActivity(intent);
                                    }
                                    else
                                    {
                                        Login.showToast(getApplicationContext(), "Sorry,your account balance can not cover this transaction amount");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // When the reply is not the expected JSON, the raw response
                                    // text is shown so that the server's own message reaches the
                                    // user.
                                    Login.showToast(getApplicationContext(), responseBody);
                                }

                                return;
                            }
                            catch (IOException e)
                            {
                                Login.showToast(getApplicationContext(), "An Error Occurred");
                            }
                        }
                    });

                }

                else
                {
                    Toast.makeText(BankDetails.this, "Please verify the account details ", Toast.LENGTH_LONG).show();

                }
            }
        });
        cancelButton = findViewById(R.id.cancel);

        // Opens Menu on top of this screen; this activity is not finished.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Menu.class);
                startActivity(intent);
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A bank whose code is empty counts as no selection.
                if (selectedBank.code.isEmpty())
                {
                    Toast.makeText(BankDetails.this, "Please Select The Bank", Toast.LENGTH_LONG).show();
                    return;
                }

                // The fields are checked in this order; the first empty one gets an inline error
                // and stops the verify.
                if (accountField.getText().toString().isEmpty())
                {
                    accountField.setError("Please Fill In Account Number");
                    return;
                }

                if (phoneField.getText().toString().isEmpty())
                {
                    phoneField.setError("Please Fill In Customer Phone Number");
                    return;
                }

                if (amountField.getText().toString().isEmpty())
                {
                    amountField.setError("Please Fill In Amount");
                    return;
                }


                final SpotsDialog dialog = new SpotsDialog(BankDetails.this, "...Please Wait...");
                dialog.show();


                // If put fails, the catch only logs it and the request is still sent with whatever
                // keys were added.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("service","BANK TRANSFER");
                    jsonObject.put("mobile",phoneField.getText().toString());
                    jsonObject.put("amount",amountField.getText().toString());
                    jsonObject.put("accountnumber",accountField.getText().toString());
                    jsonObject.put("device",DeviceInfo.getDeviceId(BankDetails.this));
                    jsonObject.put("bankcode",selectedBank.code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }



                OkHttpClient okHttpClient = new OkHttpClient();

                final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

                RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());

                Request request = new Request.Builder()
                        .url("https://transfers.example/portal/api/verifybank")
                        .post(requestBody)
                        .build();

                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        dialog.dismiss();
                        Log.d("OKHTTP RESPONSE", "failed in callback");
                        Login.showToast(getApplicationContext(), e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        dialog.dismiss();
                        try {
                            responseBody = response.body().string();

                            // Parsing and the view updates run on the main thread, so statusCode
                            // changes on the same thread that runs the Submit click that reads it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        details = new JSONObject(responseBody);
                                        statusCode = details.getString("status");

                                        // For "100" and "300" the server message is shown and
                                        // statusCode stays non-200, so Submit stays blocked; any
                                        // other code changes nothing on screen.
                                        if (statusCode.equalsIgnoreCase("100") || statusCode.equalsIgnoreCase("300"))
                                        {
                                            String message = details.getString("message");
                                            statusView.setText(message);
                                        }

                                        // The snapshot is taken from the fields as they are when
                                        // the reply arrives; Submit later compares against exactly
                                        // these strings.
                                        if (statusCode.equalsIgnoreCase("200"))
                                        {
                                            accountName = details.getString("name");

                                            feeText = details.getString("fee");

                                            accountNumber = accountField.getText().toString();

                                            amount = amountField.getText().toString();

                                            phone = phoneField.getText().toString();

                                            statusView.setText(accountName);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // statusCode was already assigned before the failing read.
                                        // For example, a "200" reply without "name" would
                                        // otherwise leave "200" in place next to an older
                                        // snapshot, so it is reset here.
                                        statusCode = "0";
                                        Login.showToast(getApplicationContext(), "An Error Occurred");
                                    }
                                }
                            });
                        } catch (Exception ignored)
                        {
                            Login.showToast(getApplicationContext(), "An Error Occurred");
                        }
                    }
                });

            }
        });


        // The spinner lists Login.bankList, and ArrayAdapter labels each Bank with its toString().
        bankAdapter = new ArrayAdapter<Bank>(this, android.R.layout.simple_spinner_item, Login.bankList);
        bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bankSpinner.setAdapter(bankAdapter);

        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                selectedBank = (Bank)bankSpinner.getSelectedItem();
                // A bank change sets statusCode to "0", so the account must be verified again
                // against the new bank.
                statusCode = "0";
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}
