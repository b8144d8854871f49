/*
 * Runs a bill payment screen in two network steps: the verify button checks the form and posts the
 * biller code, phone, amount, account and device id as JSON, and a "200" reply stores the customer
 * name and a snapshot of the entered values. The submit button goes on only while that status is
 * "200" and the fields still match the snapshot. It then checks the PIN locally, asks the server
 * for the wallet balance, and opens ConfirmBill if the balance covers the amount. Choosing another
 * spinner item resets the status, so the account must be verified again.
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

import androidx.appcompat.app.ActionBar;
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

public class BillerDetails extends AppCompatActivity {
    Spinner productSpinner;
    EditText amountInput,pinInput;
    EditText accountInput;
    Button cancelButton;
    EditText phoneInput;
    Button verifyButton;
    Button submitButton;
    /**
     * Last verify status code. It starts at "0", is set from the verify reply, and goes back to
     * "0" on a new spinner choice or an unparsable reply; submit acts only when it is "200".
     */
    String status;
    String responseBody;
    TextView validationText;
    ArrayAdapter<Bank> productAdapter;
    /**
     * These are written only after a "200" verify reply. Being static, they are shared by every
     * instance of this activity and keep the last verified values.
     */
    static String customerName;
    static String amount;
    static String phoneNumber;
    static String accountNumber;
    static Bank selectedBiller;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting at "0" makes submit show the "verify" toast until a verify call succeeds.
        status="0";
        setContentView(R.layout.activity_biller_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
   productSpinner=(Spinner)findViewById(R.id.products);
        validationText=(TextView)findViewById(R.id.valid);
        amountInput=(EditText)findViewById(R.id.amount);
        accountInput=(EditText)findViewById(R.id.account);
        phoneInput=(EditText)findViewById(R.id.phone);
        pinInput=(EditText)findViewById(R.id.pin);
        verifyButton=(Button)findViewById(R.id.verify);
        submitButton=(Button)findViewById(R.id.submit);
        submitButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every field is compared with the snapshot taken at verify time. For example,
                // verifying account 1234 and then typing 1235 fails the equals check, so submit
                // asks for verification again instead of paying an unverified account.
                if (status.equalsIgnoreCase("200") && accountInput.getText().toString().equals(accountNumber)
                        && amountInput.getText().toString().equals(amount) && phoneInput.getText().toString().equals(phoneNumber)) {
if(pinInput.getText().toString().isEmpty()){
    pinInput.setError("Please Enter Pin");
}else {
    // The PIN is checked locally against Login.pin, ignoring case. The balance request is sent
    // only after it matches.
    if(!(pinInput.getText().toString().equalsIgnoreCase(Login.pin))){
        Toast.makeText(BillerDetails.this, "Invalid Pin", Toast.LENGTH_LONG).show();
    }else {
        final SpotsDialog dialog = new SpotsDialog(BillerDetails.this, "...Please Wait...");
        dialog.show();

        OkHttpClient client = new OkHttpClient();
        // The reply is expected to hold a "balance" object whose "balance" field is a numeric
        // string.
        RequestBody formBody = new FormBody.Builder()
                .add("fee_type", "3")
                .add("device", DeviceInfo.getDeviceId(BillerDetails.this))
                .build();
        Request requestClient = new Request.Builder()
                .url("https://payments.example/wallet/api/get_details")
                .addHeader("Accept", "application/json")
                .post(formBody)
                .build();
        client.newCall(requestClient).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dialog.dismiss();
                Log.d("OKHTTP RESPONSE", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                dialog.dismiss();
                try {
                    BillerDetails.this.responseBody = response.body().string();

                    try {
                        // Example: balance "500.00" and amount "450" give 500.0 >= 450.0, so
                        // ConfirmBill opens. An amount of "600" shows the insufficient-balance
                        // toast instead.
                        Double balance = Double.parseDouble(new JSONObject(responseBody).getJSONObject("balance").getString("balance"));
                        Double amount = Double.parseDouble(amountInput.getText().toString());
                        if (balance >= amount) {
                            Intent intent = new Intent(BillerDetails.this, ConfirmBill.class);
                            startActivity(intent);
                        } else {
                            Login.showToast(getApplicationContext(), "Sorry,your wallet balance can not cover this transaction amount");
                        }

                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                        Login.showToast(getApplicationContext(), responseBody);
                    }

                } catch (IOException e) {
                    Login.showToast(getApplicationContext(), "An Error Occurred");
                }
            }
        });
    }
}
                }else {
                    Toast.makeText(BillerDetails.this, "Please verify the account details ", Toast.LENGTH_LONG).show();
                }

            }
  });
cancelButton=(Button)findViewById(R.id.cancel);
cancelButton.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(getApplicationContext(), Menu.class);
        startActivity(intent);
   }
});
verifyButton.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        // The checks run in order and stop at the first gap, so only one error is shown per tap.
        if(selectedBiller.code.isEmpty()){
            Toast.makeText(BillerDetails.this, "Please Select The Electricity Category", Toast.LENGTH_LONG).show();
        }
        else if(accountInput.getText().toString().isEmpty()){
            accountInput.setError("Please Fill In Identification Number");
        }
        else if(phoneInput.getText().toString().isEmpty()){
            phoneInput.setError("Please Fill In Customer Phone Number");
        }else if(amountInput.getText().toString().isEmpty()){
            amountInput.setError("Please Fill In Amount");
        }
        else{
            final SpotsDialog dialog=new SpotsDialog(BillerDetails.this,"...Please Wait...");
            dialog.show();

            // Amount and phone are sent exactly as typed. These are the same strings that are
            // saved later and compared on submit.
            JSONObject json=new JSONObject();
            try {

                json.put("service", selectedBiller.code);
                json.put("mobile", phoneInput.getText().toString());
                json.put("amount", amountInput.getText().toString());
                json.put("accountnumber",accountInput.getText().toString());
                json.put("device", DeviceInfo.getDeviceId(BillerDetails.this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            OkHttpClient client = new OkHttpClient();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody formBody = RequestBody.create(JSON, json.toString());
            // A final reference so the anonymous callbacks below can reach this activity.
            final BillerDetails details=BillerDetails.this;
            Request requestClient = new Request.Builder()
                    .url("https://payments.example/wallet/api/verifyaccount")
                    .post(formBody)
                    .build();
            client.newCall(requestClient).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    dialog.dismiss();
                    Log.d("OKHTTP RESPONSE", "failed in callback");
                    Login.showToast(details.getApplicationContext(), e.getLocalizedMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    dialog.dismiss();
                    // The body is read here, off the main thread; only the views change on it.
                    try {
                        details.responseBody = response.body().string();
                    } catch (IOException e) {
                        Login.showToast(getApplicationContext(), "An Error Occurred");
                        return;
                    }
                    // status, the static snapshot and validationText are all changed on the UI
                    // thread. Submit clicks also run there, so they always see a complete update.
                    details.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                try {
                                    JSONObject responseObject = new JSONObject(responseBody);
                                    status = responseObject.getString("status");
                                    // For "100" and "300", "message" is a plain string and is
                                    // shown both as a toast and under the form.
                                    if (status.equalsIgnoreCase("100")||status.equalsIgnoreCase("300")) {
                                        String message = responseObject.getString("message");
                                        Login.showToast(details.getApplicationContext(), message);
                                        validationText.setText(message);
                                    }
                                    // For "200", "message" is an object, and its "name" becomes
                                    // the shown customer name. The current inputs are stored as
                                    // the snapshot that submit compares against.
                                    if (status.equalsIgnoreCase("200")) {
                                        customerName = responseObject.getJSONObject("message").getString("name");
                                        accountNumber=accountInput.getText().toString();
                                        amount=amountInput.getText().toString();
                                        phoneNumber=phoneInput.getText().toString();
                                        validationText.setText(customerName);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A reply that cannot be parsed clears any earlier "200", so
                                    // submit is blocked until verify succeeds again.
                                    status = "0";
                                    Login.showToast(getApplicationContext(), "An Error Occurred");
                                }
                        }
                    });
                }
            });
        }

    }
});
// The spinner lists the Bank entries held in Login.electricityCategories, and each entry's code is
// what verify sends as "service".
productAdapter = new ArrayAdapter<Bank>(BillerDetails.this, android.R.layout.simple_spinner_item, Login.electricityCategories);
productAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
productSpinner.setAdapter(productAdapter);
productSpinner.setOnItemSelectedListener(new  AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        BillerDetails.this.selectedBiller =(Bank)productSpinner.getSelectedItem();
        // Changing the category invalidates any earlier verification.
        status = "0";
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
});
    }

}
