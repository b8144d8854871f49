/*
 * Home screen for a logged-in agent. It shows a two-column grid of feature tiles, the agent's name
 * and account, and the wallet balance fetched from the server. The tiles are MenuItem objects
 * passed to MenuAdapter in a fixed order. The power icon opens a logout confirmation that starts
 * Login in a cleared task. The balance is requested asynchronously with the device id, parsed on
 * OkHttp's thread and appended to its view through a main-looper Handler.
 */
package melvivex.user.newtasshi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Menu extends AppCompatActivity {
    TextView nameView, balanceView,commissionView;
    Handler handler;
    String response;
    ImageView powerView;
    /**
     * A scratch reference reused while building the list. Each new MenuItem replaces it only after
     * the previous one has been added, so nothing is lost.
     */
    MenuItem item;
    /**
     * A field rather than a local so the Runnable posted to handler can read the value parsed on
     * the worker thread.
     */
    String balance;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_menu);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        handler = new Handler(Looper.getMainLooper());
        powerView = (ImageView) findViewById(R.id.power);
        powerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Menu.this);
                builder.setTitle("Confirm Logout");
                builder.setMessage("Will You Like To Logout?").setIcon(R.mipmap.ic_launcher).setCancelable(false)
                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The flags end up as NEW_TASK|CLEAR_TASK. setFlags on the next
                                // line overwrites the CLEAR_TOP just added, and addFlags then ORs
                                // both back in. The old task, including this menu, is cleared, so
                                // Back cannot return here after logout.
                                Intent i= new Intent(Menu.this, Login.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                startActivity(i);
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
        });
        balanceView=(TextView)findViewById(R.id.balance);
        commissionView=(TextView)findViewById(R.id.commission);
        nameView = (TextView) findViewById(R.id.name);
        nameView.append(": " + PrinterApp.agentName);
        // Despite its name, this view shows the agent's account name and number joined by a
        // hyphen, not a commission figure.
        commissionView.append(PrinterApp.agentAccountName + "-" + PrinterApp.agentAccountNumber);

        RecyclerView view = findViewById(R.id.recyclerview);
        // Two columns: the nine items below fill four full rows and leave the last tile alone in a
        // fifth.
        view.setLayoutManager(new GridLayoutManager(this, 2));
        // Items are added in display order, and the adapter receives the list in exactly this
        // order.
        List<MenuItem> items = new ArrayList<>();

        item = new MenuItem("Transfer Money", R.drawable.btransfer);

        items.add(item);
        item = new MenuItem("Cable TV", R.drawable.tv);

        items.add(item);
        item = new MenuItem("Airtime", R.drawable.call);

        items.add(item);
        item = new MenuItem("Data Bundles", R.drawable.data);

        items.add(item);

        item = new MenuItem("Account History", R.drawable.history);

        items.add(item);

        item = new MenuItem("Settings/Help", R.drawable.settings);

        items.add(item);

        item = new MenuItem("Electricity Bills", R.drawable.electricity);

        items.add(item);

        item = new MenuItem("Manage Wallet", R.drawable.wallet);

        items.add(item);

        item = new MenuItem("register agent", R.drawable.register);

        items.add(item);

        MenuAdapter adapter = new MenuAdapter(Menu.this, items);
        view.setAdapter(adapter);


        OkHttpClient client = new OkHttpClient();



        // This details request sends fee_type "x" as well as the device id. No progress dialog is
        // shown, so the grid stays usable while it loads.
        RequestBody body = new FormBody.Builder().add("fee_type","x")

                .add("device", DeviceInfo.getDeviceId(Menu.this))
                .build();
        Request request = new Request.Builder()
                .url("https://payments.example/portal/api/get_details")
                .addHeader("Accept", "application/json")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {


                Log.d("OKHTTP RESPONSE", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {


                try {
                    Menu.this.response = response.body().string();
                    try {
                        // The reply is expected to have the same nested "balance" object used on
                        // the wallet screen; only its balance field is read here.
                        JSONObject jsonObject = new JSONObject(Menu.this.response);

                        jsonObject = jsonObject.getJSONObject("balance");

                        balance = jsonObject.getString("balance");
                        Double b = Double.parseDouble(balance);



                    final DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance();
                    // "1234.5" formats as "1,234.50"; zero alone would give ".00", hence the check
                    // on "0" below.
                    format.applyPattern("#,###.00");




                        handler.post(new Runnable() {

                            public void run() {
                                // An exact "0" shows 0.00 directly, and any other value is parsed
                                // and formatted. append keeps the layout's label in front.
                                if (balance.equalsIgnoreCase("0")) {

                                    balanceView.append(" N0.00");
                                } else {
                                    balanceView.append(" N" + format.format(b));
                                }

                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unlike the wallet screen, this shows the parser's exception message
                        // rather than the raw reply.
                        Login.showToast(getApplicationContext(), e.getMessage());
                    }

                } catch (IOException e) {

                    // Reached only if reading the body fails. The balance view then keeps only its
                    // layout text.
                    Login.showToast(getApplicationContext(), "An Error Occurred");
                }
            }
        });




    }
}
