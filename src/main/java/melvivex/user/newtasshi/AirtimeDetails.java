/*
 * Collects a recharge number, amount and network, checks them with the server, then checks the
 * wallet balance against amount plus fee before moving on to ConfirmAirtime. Verify posts the
 * entered details as JSON and, on status 200, snapshots the network name, number and amount into
 * static fields. Submit only proceeds while the form still matches that snapshot and the PIN
 * matches Login.pin. It then fetches the fee and balance, and when the balance covers the total it
 * stores fee and total in static fields and opens ConfirmAirtime. Those static fields are how
 * later screens such as AirtimeStatus read this transaction, so they outlive this activity
 * instance.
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

public class AirtimeDetails extends AppCompatActivity {
    /**
     * Network name recorded by the last status-200 verify; static so later screens can still read
     * it after this activity is gone.
     */
    static String customerName;
    static String accountNumber;
  /**
   * Amount plus fee, set only when the balance covers it; AirtimeStatus recomputes its own total
   * from amountText and fee instead of reading this.
   */
  public static   double amount;
    /**
     * Amount text as typed at the last status-200 verify; Submit compares the live field against
     * it to catch edits made after verifying.
     */
    static String amountText;
    Spinner productSpinner;
    static String accountNumberText;
    ArrayAdapter<Bank> adapter;
    /**
     * Current spinner item, replaced on every selection; verify and submit both dereference it, so
     * it must be set before either button is used.
     */
    static Bank selectedNetwork;

   /**
    * Fee from the last fee lookup; written before the balance test, so it holds the latest fee
    * even when the balance check fails.
    */
   public static double fee;
    EditText amountField;
    EditText phoneField;
   
    EditText accountField;
    EditText pinField;
    Button verifyButton;

    /**
     * Status string from the last verify reply; null until a reply parses and set to "0" when
     * parsing fails, so Submit refuses in both cases.
     */
    String statusCode;
    /**
     * Raw body of the most recent reply from either request; both callbacks overwrite it.
     */
    public static String responseBody;
    JSONObject responseJson = null;
    TextView validView;
    Button submitButton;
    Button cancelButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_airtime_details);
//set toolbar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        productSpinner = (Spinner) findViewById(R.id.products);
       validView = (TextView) findViewById(R.id.valid);
        amountField = (EditText) findViewById(R.id.amount);
        
        //phone number
        accountField = (EditText) findViewById(R.id.account);
        phoneField = (EditText) findViewById(R.id.phone);
        pinField=(EditText)findViewById(R.id.pin);
        verifyButton = (Button) findViewById(R.id.verify);
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            // Submit requires the last verify to have returned 200 and the number, amount and
            // network to be unchanged since; for example, verifying 500 and then typing 600 routes
            // to the toast because amountText still holds "500".
            @Override
            public void onClick(View v) {
                // the number, amount and network must be the ones verified successfully
                if(!"200".equalsIgnoreCase(statusCode) || !accountField.getText().toString().equals(accountNumberText)
                        || !amountField.getText().toString().equals(amountText) || !selectedNetwork.name.equals(customerName)){
                    Toast.makeText(AirtimeDetails.this,"Please verify the account details ",Toast.LENGTH_LONG).show();}
                else {
                    // An empty PIN marks the field and stops; a non-empty one is compared
                    // case-insensitively with the PIN held in Login.
                    if (pinField.getText().toString().isEmpty()) {
                        pinField.setError("Please Enter Pin");
                        return;
                    }
                    if (!pinField.getText().toString().equalsIgnoreCase(Login.pin)) {
                        Toast.makeText(AirtimeDetails.this, "Invalid Pin", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The dialog stays up until one of the two callbacks dismisses it.
                    final SpotsDialog dialog = new SpotsDialog(AirtimeDetails.this, "...Please Wait...");
                    final AirtimeDetails details = AirtimeDetails.this;
                    dialog.show();
                    //getting airtime cost details
                    OkHttpClient client = new OkHttpClient();
                    String mURL = "https://billing.example/service/api/get_details";
                    // The form carries only the fee type and the device id; the amount stays local
                    // and is added to the returned fee below.
                    RequestBody formBody = new FormBody.Builder()
                            .add("fee_type", "3")
                            .add("device", DeviceInfo.getDeviceId(details))
                            .build();
                    //request
                    Request request = new Request.Builder()
                            .url(mURL)
                            .addHeader("Accept", "application/json")
                            .post(formBody)
                            .build();
        // The call runs asynchronously and its callbacks run off the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dialog.dismiss();
                Log.d("OKHTTP RESPONSE", String.valueOf(e.getMessage()));
                Login.showToast(getApplicationContext(), "An Error Occurred");
            }

            @Override
            public void onResponse(Call call, Response response) {
                dialog.dismiss();
                try {
                    responseBody= response.body().string();
                    JSONObject feeResponse=null;
                    try {
                        feeResponse=new JSONObject(responseBody);
                        // Expects balance as a nested object holding its own balance string, and
                        // fee as a top-level string; a missing key or a non-JSON body falls to the
                        // JSONException branch, which shows the raw body as the toast text.
                        Double balance = Double.parseDouble(feeResponse.getJSONObject("balance").getString("balance"));
                        Double amount = Double.parseDouble(amountField.getText().toString());
                        Double fee = Double.parseDouble(feeResponse.getString("fee"));
                        AirtimeDetails.fee = fee;
                        // Example: amount 500 and fee 50 give total 550; a balance of 600
                        // proceeds, a balance of 540 shows the shortfall toast, and a balance of
                        // exactly 550 also proceeds because the test is >=.
                        Double total = amount + fee;
                        if (balance >= total ) {
                         AirtimeDetails.amount = total;
                            Intent intent = new Intent(details, ConfirmAirtime.class);
                            startActivity(intent);
                        } else {

                            Login.showToast(getApplicationContext(),"Sorry,your account balance can not cover this transaction amount");

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Login.showToast(getApplicationContext(),responseBody);

                    }

                } catch (IOException e) {
                    Login.showToast(getApplicationContext(), "An Error Occurred");
                }
            }
        });}

            }
        });
        // Cancel opens Menu; nothing here finishes this activity.
        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AirtimeDetails.this.getApplicationContext(),Menu.class);
                startActivity(intent);
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order network, number, amount, and the first failure returns
                // before any dialog or request.
                if (selectedNetwork.code.isEmpty()) {
                    Toast.makeText(AirtimeDetails.this, "Please Select The Airtime Network", Toast.LENGTH_LONG).show();
                    return;
                }
                if (accountField.getText().toString().isEmpty()) {
                    accountField.setError("Please Fill In  Number To Be Recharged");
                    return;
                }
                if (amountField.getText().toString().isEmpty()) {
                    amountField.setError("Please Fill In Amount");
                    return;
                }
                final SpotsDialog dialog = new SpotsDialog(AirtimeDetails.this, "...Please Wait...");
                final AirtimeDetails details = AirtimeDetails.this;
                dialog.show();
                JSONObject object = new JSONObject();
                    try {
                    // The same typed number is sent as both mobile and accountnumber.
                    object.put("service", selectedNetwork.code);
                    object.put("mobile", accountField.getText().toString());
                    object.put("amount", amountField.getText().toString());
                    object.put("accountnumber", accountField.getText().toString());
                    object.put("device", DeviceInfo.getDeviceId(details));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                OkHttpClient client = new OkHttpClient();
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                String mURL = "https://billing.example/service/api/verifyaccount";
                RequestBody body = RequestBody.create(JSON, object.toString());
                Request request = new Request.Builder()
                        .url(mURL)
                        .post(body)
                        .build();


                // Callbacks arrive on a background thread, so every view change below is posted to
                // the UI thread.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dialog.dismiss();
                        Log.d("OKHTTP RESPONSE", "failed in callback");
                        Login.showToast(details.getApplicationContext(), e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        dialog.dismiss();
                        try {
                            responseBody = response.body().string();

                            try {
                                responseJson = new JSONObject(responseBody);
                                // The status is read as a string: 100 and 300 show the server's
                                // message, 200 records the snapshot, and any other value only
                                // updates statusCode, which still blocks Submit.
                                statusCode = responseJson.getString("status");
                                if (statusCode.equalsIgnoreCase("100") || statusCode.equalsIgnoreCase("300")) {
                                    // If the message key is missing, the toast and the valid view
                                    // receive null.
                                    details.runOnUiThread(new Runnable() {
                                        public void run() {
                                            String message = null;
                                            try {
                                                message = responseJson.getString("message");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            Login.showToast(details.getApplicationContext(),message);

                                            details.showValid(message);
                                        }

                                    });


                                }
                                if (statusCode.equalsIgnoreCase("200")) {
                                    JSONObject messageJson = null;
                                    try {
                                        messageJson = responseJson.getJSONObject("message");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // The snapshot taken here is what Submit compares against; the
                                    // text shown as valid is the selected network name, not
                                    // anything from the reply.
                                    AirtimeDetails.customerName=AirtimeDetails.selectedNetwork.name;
                              AirtimeDetails.accountNumber=accountField.getText().toString();
                                  AirtimeDetails.amountText=amountField.getText().toString();
                                    AirtimeDetails.accountNumberText=accountField.getText().toString();
                                    details.showValid(AirtimeDetails.customerName);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Resetting to "0" clears an earlier 200, so an unreadable reply
                                // forces a fresh verify before Submit will proceed.
                                statusCode = "0";
                                Login.showToast(details.getApplicationContext(), "An Error Occurred");
                            }
                        }catch(IOException e){

                            Login.showToast(details.getApplicationContext(), "An Error Occurred");

                        }
                    }
                });

            }
        });

        // Spinner entries come from Login.vtuCategories, and ArrayAdapter shows each Bank through
        // its toString.
        adapter = new ArrayAdapter<Bank>(this, android.R.layout.simple_spinner_item, Login.vtuCategories);
      
     
       adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
       productSpinner.setAdapter(adapter);
       productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
           @Override
           public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedNetwork = (Bank) productSpinner.getSelectedItem();
           }

           @Override
           public void onNothingSelected(AdapterView<?> parent) {

           }
       });


    }

    /**
     * Can be called from the network callbacks because the text change is posted to the UI thread.
     */
    public final void showValid(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                validView.setText(message);
            }
        });
    }
}
