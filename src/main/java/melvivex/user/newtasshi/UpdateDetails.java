/*
 * Lets the user set a new password and pin for the account. The submit handler checks that all
 * four fields are filled and that each value matches its confirmation, then posts the terminal id,
 * password, pin and Login.accountNumber asynchronously. Only a reply whose message equals the
 * fixed success text, ignoring case, stores PrinterApp.agentAccountNumber in the mypref
 * preferences and returns to Login. Any other message gives a generic error, and a body that is
 * not such JSON is shown as it is.
 */
package melvivex.user.newtasshi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dmax.dialog.SpotsDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDetails extends AppCompatActivity {

    EditText pinInput;
    EditText confirmPinInput;
    EditText passwordInput;
    EditText confirmPasswordInput;
    Button submitButton;
    Button cancelButton;
    SharedPreferences prefs;
    /**
     * Both fields are written on OkHttp's callback thread while the reply is handled.
     */
    String message;
    String responseBody;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        passwordInput = findViewById(R.id.password);
        confirmPasswordInput = findViewById(R.id.password2);
        pinInput = findViewById(R.id.pin);
        confirmPinInput = findViewById(R.id.pin2);
        submitButton = findViewById(R.id.submit);
        // A private preferences file, written only after a successful update.
        prefs = this.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        // Lets the nested listeners and the OkHttp callback reach this activity and its input
        // fields.
        final UpdateDetails details = this;


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first problem, so only one error shows at a
                // time, and every emptiness check comes before the match checks.
                if (passwordInput.getText().toString().isEmpty()) {
                    passwordInput.setError("Please Enter Password");
                    return;
                }

                if (confirmPasswordInput.getText().toString().isEmpty()) {
                    confirmPasswordInput.setError("Please Confirm Password");
                    return;
                }

                if (pinInput.getText().toString().isEmpty()) {
                    pinInput.setError("Please Enter Pin");
                    return;

                }

                if (confirmPinInput.getText().toString().isEmpty()) {
                    confirmPinInput.setError("Please Confirm Pin");
                    return;
                }

                // The password and its confirmation must match exactly, letter case included.
                if (!(passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString()))) {
                    Toast.makeText(getApplicationContext(), "Please Make Sure Password is confirmed correctly",
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // The pin comparison ignores letter case, unlike the password comparison above.
                if (!(pinInput.getText().toString().equalsIgnoreCase(confirmPinInput.getText().toString()))) {
                    Toast.makeText(getApplicationContext(), "Please Make Sure Pin is confirmed correctly",
                            Toast.LENGTH_LONG).show();
                    return;
                }


                // Both callbacks dismiss this dialog first, so it closes whatever the outcome.
                SpotsDialog dialog = new SpotsDialog(details, "...Please Wait...");
                dialog.show();
                final OkHttpClient client = new OkHttpClient();

                // Only the typed password and pin are sent; the two confirmation fields serve just
                // the checks above.
                FormBody formBody = new FormBody.Builder()
                        .add("terminal_id", DeviceInfo.getDeviceId(details))
                        .add("password", details.passwordInput.getText().toString())
                        .add("pin", details.pinInput.getText().toString())
                        .add("account_number", Login.accountNumber)
                        .build();

                final Request request = new Request.Builder()
                        .url("https://paygate.example/portal/api/update_details")
                        .addHeader("Accept", "application/json")
                        .post(formBody)
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        dialog.dismiss();
                        Log.d("OKHTTP RESPONSE", "failed in callback");
                        Login.showToast(details.getApplicationContext(), e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call call, final Response response) {
                        dialog.dismiss();
                        try {
                            responseBody = response.body().string();
                            try {
                                JSONObject responseData = new JSONObject(responseBody);
                                message = responseData.getString("message");
                                // Success depends only on this message text. The HTTP status code
                                // is not read, so any other message counts as failure.
                                if (message.equalsIgnoreCase("Details update was successful!")) {
                                    Login.showToast(details.getApplicationContext(), message);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // PrinterApp.agentAccountNumber is stored under accountKey. commit
                                    // writes it synchronously, before Login starts.
                                    editor.putString("accountKey", PrinterApp.agentAccountNumber);
                                    // commit writes the value to disk before Login starts, so
                                    // Login can read it from the preferences.
                                    editor.commit();
                                    Intent intent = new Intent(details, Login.class);
                                    startActivity(intent);
                                } else {
                                    Login.showToast(details.getApplicationContext(), "An Error Occurred");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // When the body is not JSON with a message key, the body text
                                // itself becomes the toast.
                                Login.showToast(details.getApplicationContext(), responseBody);
                            }
                        } catch (IOException e) {
                            Login.showToast(details.getApplicationContext(), "An Error Occurred");
                        }
                    }
                });
            }
        });

        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel returns to Login without sending anything.
                Intent intent = new Intent(UpdateDetails.this, Login.class);
                startActivity(intent);
            }
        });


    }
}
