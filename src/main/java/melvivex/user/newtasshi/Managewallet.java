/*
 * Shows the agent's wallet balance, commission and net figures, and lets the agent request a
 * cash-out. onCreate wires the buttons and then posts the device id in a details request. The JSON
 * reply is parsed on OkHttp's worker thread and appended to three text views through a main-looper
 * Handler. The submit button checks the PIN against Login.pin, asks for confirmation, and only
 * then posts device id and PIN in a settle request. That reply is toasted and this activity is
 * started again, so a new instance fetches the figures afresh.
 */
package melvivex.user.newtasshi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.text.DecimalFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Managewallet extends AppCompatActivity {
    TextView nameView, balanceView, commissionView,netView;
    Button submitButton, cancelButton, viewButton;
    EditText pinField;
    Handler handler;
    /**
     * response keeps the raw details body so the JSONException branch can show it. balance,
     * commission and net are fields so the Runnable posted to handler can read the strings parsed
     * on the worker thread.
     */
    String response, balance, commission, net;
    int counter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_managewallet);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Bound to the main looper because OkHttp delivers callbacks on a background thread, and
        // views may only be touched from the UI thread.
        handler = new Handler(Looper.getMainLooper());
        counter = 0;
        balanceView = (TextView) findViewById(R.id.balance);
        commissionView = (TextView) findViewById(R.id.commission);
        netView= (TextView) findViewById(R.id.commission2);

        submitButton = (Button) findViewById(R.id.submit);
        viewButton = (Button) findViewById(R.id.view);

        cancelButton = (Button) findViewById(R.id.cancel);
        pinField = (EditText) findViewById(R.id.pin);
        // Cancel starts Funding on top of this screen instead of finishing it, so Back returns
        // here.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), Funding.class);
                startActivity(i);

            }
        });
        // The view button opens Settlement in the same way, leaving this activity on the back
        // stack.
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), Settlement.class);
                startActivity(i);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: an empty field gets an inline error and stops there. A
                // PIN that differs from Login.pin, compared ignoring case, only gets a toast. Only
                // a match reaches the confirmation dialog.
                if(pinField.getText().toString().isEmpty()){
                    pinField.setError("Please Enter Pin");
                }else {
                    if (!pinField.getText().toString().equalsIgnoreCase(Login.pin)) {

                        Toast.makeText(Managewallet.this, "Invalid Pin", Toast.LENGTH_LONG).show();

                    } else {


                        // Kept as a named reference because inside the nested listener and
                        // callback classes below, this no longer refers to the activity.
                        final Managewallet managewallet=Managewallet.this;
                        AlertDialog.Builder builder = new AlertDialog.Builder(Managewallet.this);
                        builder.setTitle("Confirm Cashout");
                        builder.setMessage("Are you sure you want to cash out?").setIcon(R.drawable.question).setCancelable(false)
                                // Specifying a listener allows you to take an action before dismissing the dialog.
                                // The dialog is automatically dismissed when a dialog button is clicked.
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The progress dialog is dismissed first thing in both
                                        // onFailure and onResponse, so it closes whichever way the
                                        // call ends.
                                        final SpotsDialog dialog2 = new SpotsDialog(managewallet, "...Please Wait...");
                                        dialog2.show();

                                        final OkHttpClient client = new OkHttpClient();



                                        // The settle request sends the same device id as the
                                        // details request, plus the PIN as it stands in the field
                                        // when OK is pressed.
                                        RequestBody body = new FormBody.Builder()
                                                .add("device", DeviceInfo.getDeviceId(managewallet))
                                                .add("pin", pinField.getText().toString())
                                                .build();
                                        Request request = new Request.Builder()
                                                .url("https://payments.example/portal/api/settle")
                                                .addHeader("Accept", "application/json")
                                                .post(body)
                                                .build();

                                        // enqueue returns at once, and the callbacks below run
                                        // later on OkHttp's worker thread, not on the UI thread.
                                        client.newCall(request).enqueue(new Callback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                dialog2.dismiss();

                                                Log.d("OKHTTP RESPONSE", String.valueOf(e.getMessage()));
                                                Login.showToast(managewallet.getApplicationContext(), "An Error Occurred");
                                            }

                                            @Override
                                            public void onResponse(Call call, Response response) throws IOException {
                                                dialog2.dismiss();


                                                // The body is read once as a string and shown as is,
                                                // whatever the HTTP status. Managewallet is then
                                                // started again, so the new instance repeats the
                                                // details load and shows updated figures.
                                                Login.showToast(managewallet.getApplicationContext(), response.body().string());
                                                Intent i = new Intent(managewallet, Managewallet.class);
                                                managewallet.startActivity(i);
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // User cancelled the dialog
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            }
        });

        // append keeps the label text from the layout and adds the agent name after a colon.
        nameView = (TextView) findViewById(R.id.name);
        nameView.append(": " + PrinterApp.agentName);


        // A separate progress dialog covers the initial details load and is dismissed in both
        // callbacks.
        final SpotsDialog dialog = new SpotsDialog(Managewallet.this, "...Please Wait...");
        dialog.show();

        OkHttpClient client = new OkHttpClient();



        // The details request carries only the device id, unlike the one on Menu, which also sends
        // fee_type.
        RequestBody body = new FormBody.Builder()

                .add("device", DeviceInfo.getDeviceId(Managewallet.this))
                .build();
        Request request = new Request.Builder()
                .url("https://payments.example/portal/api/get_details")
                .addHeader("Accept", "application/json")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dialog.dismiss();

                Log.d("OKHTTP RESPONSE", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                dialog.dismiss();

                try {
                    // string() consumes the body, so it is stored once here and reused by both the
                    // parser and the error toast.
                    Managewallet.this.response = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(Managewallet.this.response);

                        // The reply must hold a nested "balance" object with string fields
                        // balance, commission and net. A missing key throws JSONException and
                        // sends control to the catch below.
                        jsonObject = jsonObject.getJSONObject("balance");

                        balance= jsonObject.getString("balance");
                        Double b=Double.parseDouble(balance);


                        DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance();
                        // The pattern groups thousands and forces two decimals, so "1234.5"
                        // becomes "1,234.50". Because the leading digit is optional, zero would
                        // print as ".00". Separators follow the default locale.
                        format.applyPattern("#,###.00");
                        commission = jsonObject.getString("commission");
                        final Double c=Double.parseDouble(commission);
                        net = jsonObject.getString("net");
                        final Double n=Double.parseDouble(net);

                        // All three views are updated in one Runnable on the main thread, after
                        // parsing has already succeeded off it.
                        handler.post(new Runnable() {
                            public void run() {
                                // An exact "0" is special-cased to show 0.00, because the pattern
                                // alone would render ".00". Other spellings such as "0.00" still
                                // go through format. The same rule is repeated for commission and
                                // net below.
                                if(balance.equalsIgnoreCase("0")){

                                    balanceView.append(" N0.00");
                                }else{
                                    balanceView.append(" N" + format.format(b));
                                }

                                if(commission.equalsIgnoreCase("0")){

                                    commissionView.append(" N0.00");
                                }else{

                                    commissionView.append(" N" + format.format(c));
                                }
                                if(net.equalsIgnoreCase("0")){

                                    netView.append(" N0.00");
                                }else{
                                    netView.append(" N" + format.format(n));
                                }

                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // When the body is not the expected JSON shape, the raw server text is
                        // shown to the user instead.
                        Login.showToast(getApplicationContext(), Managewallet.this.response);
                    }

                } catch (IOException e) {

                    // Reached only when reading the body fails. Like onFailure above, it leaves
                    // the value views without figures.
                    Login.showToast(getApplicationContext(), "An Error Occurred");
                }
            }
        });
    }
}
