/*
 * Change-password screen. It checks three fields on the device, then posts the device id with the
 * current and new password and acts on the JSON "message" in the reply. A reply whose message
 * equals the success text sends the user to Login in a fresh task, so they must sign in again. Any
 * other message is only shown. Cancel opens Menu.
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

public class Password extends AppCompatActivity {
    EditText newPasswordField, currentPasswordField,confirmPasswordField;

    Button submitButton,cancelButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        currentPasswordField = (EditText) findViewById(R.id.p1);

        newPasswordField = (EditText) findViewById(R.id.p2);
        confirmPasswordField = (EditText) findViewById(R.id.p3);

        submitButton = (Button)findViewById(R.id.submit);



        cancelButton = (Button)findViewById(R.id.cancel);


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the first empty field is flagged: if all three are empty, just the
                // current-password field gets an error.
                if(currentPasswordField.getText().toString().isEmpty()){
                    currentPasswordField.setError("Please Enter Current Password");
                }else if(newPasswordField.getText().toString().isEmpty()){
                    newPasswordField.setError("Please Enter New Password");
                }else if(confirmPasswordField.getText().toString().isEmpty()){
                    confirmPasswordField.setError("Please Confirm New Password");
                } else{
// Compared case-sensitively, unlike the PIN check on the wallet screen. The confirmation is used
// only here and is never sent.
if(!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {

    Toast.makeText(getApplicationContext(),"The Password Does Not Match", Toast.LENGTH_LONG).show();

}else{



    final SpotsDialog dialog = new SpotsDialog(Password.this, "...Please Wait...");
    dialog.show();

    OkHttpClient client = new OkHttpClient();



    // The device id goes under the key terminal_id. password1 is the current password and
    // password2 the new one.
    RequestBody body = new FormBody.Builder().add("terminal_id", DeviceInfo.getDeviceId(Password.this))
            .add("password1", currentPasswordField.getText().toString())
            .add("password2", newPasswordField.getText().toString())
            .build();
    Request request = new Request.Builder()
            .url("https://payments.example/portal/api/change_password")
            .addHeader("Accept", "application/json")
            .post(body)
            .build();

    client.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            dialog.dismiss();
            Log.d("OKHTTP RESPONSE", "failed in callback");

            // On a network failure the exception's own localized message is what the user sees.
            Login.showToast(getApplicationContext(),e.getLocalizedMessage());

        }

        @Override
        public void onResponse(Call call, Response response) {
            dialog.dismiss();

            try {
                String rstring = response.body().string();

                try {
                    JSONObject rJson = new JSONObject(rstring);

                    String message = rJson.getString("message");
                    // Success is recognised only by this exact text, ignoring case. Any other
                    // wording, even if it reports success, falls to the else branch and is just
                    // toasted.
                    if(message.equalsIgnoreCase("Password update was successful!")){

                        Login.showToast(getApplicationContext(), message);
                        // The flags end as NEW_TASK|CLEAR_TASK, because setFlags discards
                        // CLEAR_TOP. The whole task is cleared, so the user cannot go Back into
                        // the app without logging in.
                        Intent i = new Intent(Password.this, Login.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        startActivity(i);

                    }else {

                        Login.showToast(getApplicationContext(), message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // If the body is not JSON or lacks "message", the raw server text is shown
                    // instead.
                    Login.showToast(getApplicationContext(), rstring);
                }

            } catch (IOException e) {

                Login.showToast(getApplicationContext(), "An Error Occurred");
            }
        }
    });
}
                }

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel starts a new Menu on top instead of finishing this screen.
                Intent i = new Intent(Password.this, Menu.class);
                startActivity(i);
            }
        });


    }
}
