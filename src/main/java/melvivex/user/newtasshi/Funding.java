/*
 * Lets an agent fund a wallet by card. The submit button checks the amount and starts a
 * RavePayManager checkout, and the checkout's result comes back to onActivityResult. On success,
 * the transaction reference is read from the returned JSON and posted to the wallet server with
 * the device id and amount. The server's reply is shown as a toast before Managewallet opens.
 * Error, cancel and every other outcome only show a toast. The amount field is read twice, at
 * submit and again when the result arrives, so the server receives whatever text it holds then.
 */
package melvivex.user.newtasshi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.flutterwave.raveandroid.RaveConstants;
import com.flutterwave.raveandroid.RavePayActivity;
import com.flutterwave.raveandroid.RavePayManager;

import dmax.dialog.SpotsDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Funding extends AppCompatActivity {
    Button cancelButton, submitButton;
    EditText amountInput;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RAVE_REQUEST_CODE result that carries an Intent can reach the server call. A null
        // Intent or another request code falls through to the result-code toasts below.
        if (requestCode == RaveConstants.RAVE_REQUEST_CODE && data != null) {
            // The "response" extra holds the payment reply as JSON text, and on success it must
            // contain a data object with txRef.
            String message = data.getStringExtra("response");

            if (resultCode == RavePayActivity.RESULT_SUCCESS) {
                String ref = "";
                try {
                JSONObject response = new JSONObject(message);
                JSONObject jsonDataObject = response.getJSONObject("data");
                // getString throws JSONException if data or txRef is missing, and that skips the
                // loader and the server call entirely.
                ref = jsonDataObject.getString("txRef");

                // The loader is shown before the request and dismissed in both callbacks, whether
                // the call fails or answers.
                final SpotsDialog loader = new SpotsDialog(Funding.this, "...Please Wait...");
                loader.show();


                OkHttpClient proceed = new OkHttpClient();

                // The form carries the device id, the amount text as typed (for example "5000")
                // and the reference just read from the payment reply.
                FormBody.Builder builder = new FormBody.Builder()
                        .add("device", DeviceInfo.getDeviceId(this))
                        .add("amount", amountInput.getText().toString())
                        .add("ref", ref);
                RequestBody requestBody = builder.build();
                Request request = new Request.Builder()
                        .url("https://wallet-service.example/portal/api/webhook")
                        .addHeader("Accept", "application/json")
                        .post(requestBody)
                        .build();

                // enqueue returns at once, and its callbacks run on an OkHttp worker thread, so
                // toasts go through Login.showToast, which posts them to the main looper.
                proceed.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        loader.dismiss();
                        Log.d("OKHTTP RESPONSE", "failed in callback");
                        Login.showToast(getApplicationContext(), e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        loader.dismiss();
                        try {
                            // The whole reply body is toasted whatever the HTTP status, and
                            // Managewallet then opens. A failure reading the body shows a generic
                            // message and stays here.
                            String Stringresponse = response.body().string();
                            Login.showToast(getApplicationContext(), Stringresponse);
                            Intent intent = new Intent(Funding.this, Managewallet.class);
                            startActivity(intent);
                        } catch (IOException e) {
                            Login.showToast(getApplicationContext(), "An Error Occurred");
                        }
                    }
                });
            } catch (JSONException e) {
                    e.printStackTrace();
            }
            // Returning here after either the enqueue or a JSON failure keeps a successful payment
            // from also reaching the result-code toasts below.
            return;
            }
        }
        // Reached for every outcome except a success with data. A RESULT_SUCCESS with a null
        // Intent lands in the final else, which is the only branch that forwards to super.
        if (resultCode == RavePayActivity.RESULT_ERROR) {
            Toast.makeText(this, "There was an error processing your payment. Please try again.", Toast.LENGTH_SHORT)
                    .show();
        } else if (resultCode == RavePayActivity.RESULT_CANCELLED) {
            Toast.makeText(this, "Payment cancelled ", Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(this, "There was an error processing your payment. Please try again.", Toast.LENGTH_SHORT)
                    .show();
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funding);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        cancelButton = (Button) findViewById(R.id.cancel);
        amountInput = (EditText) findViewById(R.id.amount);
        // Cancel starts Managewallet as a new activity; this screen is not finished.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(Funding.this, Managewallet.class);
                startActivity(intent);
            }
        });
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only emptiness is checked here. parseInt then needs a whole number within int
                // range, so "2500" becomes 2500.
                if (amountInput.getText().toString().isEmpty()) {
                    amountInput.setError("Please Enter An Amount");
                } else {
                    // The checkout uses country NG and currency NGN, accepts card payments only,
                    // and runs outside staging. The payer email and first name come from the
                    // PrinterApp fields that Login fills. A fresh 8-character reference is made on
                    // every submit, and initialize opens the payment screen, whose result returns
                    // through onActivityResult.
                    new RavePayManager(Funding.this).setAmount(Integer.parseInt(amountInput.getText().toString()))
                            .setCountry("NG")
                            .setCurrency("NGN")
                            .setEmail(PrinterApp.agentEmail)
                            .setfName(PrinterApp.agentName)
                            .setlName("")
                            .setNarration("Wallet Funding ePayment")
                            .setPublicKey(PaymentConfig.publicKey)
                            .setEncryptionKey(PaymentConfig.encryptionKey)
                            .setTxRef(PaymentConfig.randomString(8))
                            .acceptCardPayments(true)
                            .acceptMpesaPayments(false)
                            .acceptGHMobileMoneyPayments(false)
                            .acceptAccountPayments(false)
                            .onStagingEnv(false)
                            .initialize();
                }

            }
        });
    }

}
