/*
 * Signs an agent in. The login button checks both fields and then posts the credentials with a
 * fixed service id and the device id. On a reply whose message contains "Authorized", it copies
 * the user's details into static fields here and on PrinterApp. It then rebuilds the shared static
 * pick lists for electricity, banks, cable, VTU, bundles, transaction types and statuses, each
 * headed by a placeholder entry, for other screens to read. Finally it routes to UpdateDetails
 * when the terminal id or pin is absent, otherwise to Menu. showToast is the helper that callbacks
 * in this and other screens use to show messages.
 */
package melvivex.user.newtasshi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    /**
     * Used only to prefill the account number from accountKey, and nothing in this class writes to
     * it.
     */
    SharedPreferences preferences;
    EditText accountNumberField, passwordField;
    Button loginButton;
    OkHttpClient httpClient;
    /**
     * Reassigned on every login attempt, so these hold only the latest request and reply.
     */
    RequestBody requestBody;
    Request request;
    String responseBody;
    /**
     * Static lists filled from the login reply and read by other screens. They stay null until a
     * reply reaches them and are replaced as whole lists on each later login. Every entry is a
     * Bank item whose code and name fields are reused for products, types and statuses alike.
     */
    public static ArrayList<Bank> electricityCategories, transactionTypes, cableCategories, vtuCategories, bundleCategories, transactionStatuses;
    public static ArrayList<Bank> bankList;
    /**
     * Copied from the user object at login. pin and terminalId decide which screen follows.
     */
    public static String phone, pin, terminalId, accountNumber, serviceName;

    /**
     * Does nothing for a null context or null text. Otherwise it posts the toast to the main
     * looper, so callers on OkHttp worker threads can use it.
     */
    public static void showToast(final Context context, final String text) {
        if (context == null) {
            return;
        } else if (text == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        preferences = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        accountNumberField = (EditText) findViewById(R.id.email);
        passwordField = (EditText) findViewById(R.id.password);
        // Prefills only when a saved value exists, and the field stays empty otherwise.
        if (preferences.contains("accountKey")) {
            accountNumberField.setText(preferences.getString("accountKey", ""));

        }
        loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The checks run in order, so only the first empty field gets an error, and
                // nothing is sent until both have text.
                if (accountNumberField.getText().toString().isEmpty()) {
                    accountNumberField.setError("Please Input Account Number");
                } else if (passwordField.getText().toString().isEmpty()) {
                    passwordField.setError("Please Input Password");
                } else {
                    // The loader is shown before the request and dismissed in both callbacks.
                    final SpotsDialog loader = new SpotsDialog(Login.this, "...Please Wait...");
                    loader.show();


                    // A new client and request are built on each tap.
                    httpClient = new OkHttpClient();

                    // service_id is always sent as "3", together with the typed account number,
                    // the password and the device id from DeviceInfo.
                    FormBody.Builder builder = new FormBody.Builder()
                            .add("account_number", accountNumberField.getText().toString())
                            .add("password", passwordField.getText().toString())
                            .add("service_id", "3")
                            .add("device", DeviceInfo.getDeviceId(Login.this));
                    requestBody = builder.build();
                    request = new Request.Builder()
                            .url("https://wallet-service.example/portal/api/login")
                            .addHeader("Accept", "application/json")
                            .post(requestBody)
                            .build();

                    // enqueue returns at once, and the callbacks below run on an OkHttp worker
                    // thread.
                    httpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            loader.dismiss();
                            Log.d("OKHTTP RESPONSE", "failed in callback");
                            // A network failure shows the exception's localized message, and the
                            // agent stays on this screen.
                            Login.showToast(getApplicationContext(), e.getLocalizedMessage());
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            // Dismissed before parsing, so the spinner closes even when the reply
                            // cannot be read or parsed.
                            loader.dismiss();
                            try {
                                responseBody = response.body().string();

                                try {
                                    JSONObject jstring = new JSONObject(responseBody);
                                    String message = jstring.getString("message");
                                    // Any message containing "Authorized" counts as success, and
                                    // any other message is shown as it is. A missing message, user
                                    // field or array below throws JSONException and stops the
                                    // rest, so lists assigned before the failure keep their new
                                    // contents.
                                    if (message.contains("Authorized")) {
                                        JSONObject data = jstring.getJSONObject("user");

                                        // Name, email and account details go onto PrinterApp,
                                        // where Funding later reads the email and name for
                                        // checkout.
                                        PrinterApp.agentName = data.getString("name");
                                        PrinterApp.agentEmail = data.getString("email");
                                        PrinterApp.agentAccountName = data.getString("account_name");
                                        PrinterApp.agentAccountNumber = data.getString("account_number");
                                        phone = data.getString("phone");
                                        pin = data.getString("pin");
                                        terminalId = data.getString("terminal_id");
                                        // accountNumber is read from the same key as
                                        // PrinterApp.agentAccountNumber.
                                        accountNumber = data.getString("account_number");
                                        serviceName = data.getString("service_name");

                                        // Electricity request
                                        JSONArray electricityRequest = jstring.getJSONArray("electricity");
                                        // Each product array becomes Bank items in server order,
                                        // with product_code as code and product_name as name.
                                        electricityCategories = new ArrayList<>();
                                        for (int index = 0; index < electricityRequest.length(); index++) {
                                            JSONObject electricityResponse = electricityRequest.getJSONObject(index);
                                            String electricityName = electricityResponse.getString("product_name");
                                            String electricityCode = electricityResponse.getString("product_code");
                                            Bank electricityItem = new Bank();
                                            electricityItem.code = electricityCode;
                                            electricityItem.name = electricityName;
                                            electricityCategories.add(electricityItem);

                                        }
                                        Bank electricityItem = new Bank();
                                        electricityItem.code = "";
                                        electricityItem.name = "--Select Electricity Bill Category Here--";
                                        // Inserting at index 0 puts the placeholder first with an
                                        // empty code, so two products [A, B] become [placeholder,
                                        // A, B].
                                        electricityCategories.add(0, electricityItem);

                                        // Banks use the bank_name and nip_bank_code keys instead
                                        // of the product keys.
                                        JSONArray banks = jstring.getJSONArray("banks");
                                        bankList = new ArrayList<>();
                                        for (int i = 0; i < banks.length(); i++) {
                                            JSONObject bankResponse = banks.getJSONObject(i);
                                            String name = bankResponse.getString("bank_name");
                                            String code = bankResponse.getString("nip_bank_code");
                                            Bank bankItem = new Bank();
                                            bankItem.code = code;
                                            bankItem.name = name;
                                            bankList.add(bankItem);
                                        }
                                        Bank bank = new Bank();
                                        bank.code = "";
                                        bank.name = "--Select Bank Here--";
                                        bankList.add(0, bank);

                                        Bank serviceItem = new Bank();
                                        serviceItem.code = "Interbank";
                                        serviceItem.name = serviceName;
                                        // This entry is inserted at index 0 after the placeholder,
                                        // so it ends up first. Banks [A, B] give [service entry,
                                        // "--Select Bank Here--", A, B]. Its code is the fixed
                                        // text "Interbank" and its name is service_name from the
                                        // user object.
                                        bankList.add(0, serviceItem);

                                        // Cable request
                                        JSONArray cableRequest = jstring.getJSONArray("cable");
                                        // Cable, VTU and bundle lists follow the same pattern:
                                        // product items in server order, then a placeholder with
                                        // an empty code at index 0.
                                        cableCategories = new ArrayList<>();
                                        for (int index = 0; index < cableRequest.length(); index++) {
                                            JSONObject cableResponse = cableRequest.getJSONObject(index);
                                            String cableName = cableResponse.getString("product_name");
                                            String cableCode = cableResponse.getString("product_code");
                                            Bank cableItem = new Bank();
                                            cableItem.code = cableCode;
                                            cableItem.name = cableName;
                                            cableCategories.add(cableItem);

                                        }
                                        Bank cableItem = new Bank();
                                        cableItem.code = "";
                                        cableItem.name = "--Select Cable Bill Category Here--";
                                        cableCategories.add(0, cableItem);

                                        // Vtu request
                                        JSONArray vtuRequest = jstring.getJSONArray("vtu");
                                        vtuCategories = new ArrayList<>();
                                        for (int index = 0; index < vtuRequest.length(); index++) {
                                            JSONObject vtuResponse = vtuRequest.getJSONObject(index);
                                            String vtuName = vtuResponse.getString("product_name");
                                            String vtuCode = vtuResponse.getString("product_code");
                                            Bank vtuItem = new Bank();
                                            vtuItem.code = vtuCode;
                                            vtuItem.name = vtuName;
                                            vtuCategories.add(vtuItem);

                                        }
                                        Bank vtuItem = new Bank();
                                        vtuItem.code = "";
                                        vtuItem.name = "--Select VTU Category Here--";
                                        vtuCategories.add(0, vtuItem);

                                        // Bundle request
                                        JSONArray bundleRequest = jstring.getJSONArray("bundle");
                                        bundleCategories = new ArrayList<>();
                                        for (int index = 0; index < bundleRequest.length(); index++) {
                                            JSONObject bundleResponse = bundleRequest.getJSONObject(index);
                                            String bundleName = bundleResponse.getString("product_name");
                                            String bundleCode = bundleResponse.getString("product_code");
                                            Bank bundleItem = new Bank();
                                            bundleItem.code = bundleCode;
                                            bundleItem.name = bundleName;
                                            bundleCategories.add(bundleItem);

                                        }
                                        Bank bundleItem = new Bank();
                                        bundleItem.code = "";
                                        bundleItem.name = "--Select Bundle Here--";
                                        bundleCategories.add(0, bundleItem);

                                        // Transaction Types
                                        JSONArray typeRequest = jstring.getJSONArray("transaction_types");
                                        // Types have a single key, so transaction_type fills both
                                        // code and name.
                                        transactionTypes = new ArrayList<>();
                                        for (int index = 0; index < typeRequest.length(); index++) {
                                            JSONObject typeResponse = typeRequest.getJSONObject(index);
                                            String typeName = typeResponse.getString("transaction_type");
                                            String typeCode = typeResponse.getString("transaction_type");
                                            Bank typeItem = new Bank();
                                            typeItem.code = typeCode;
                                            typeItem.name = typeName;
                                            transactionTypes.add(typeItem);

                                        }
                                        Bank typeItem = new Bank();
                                        typeItem.code = "--Type--";
                                        typeItem.name = "--Type--";
                                        // This placeholder uses "--Type--" for both fields instead
                                        // of an empty code.
                                        transactionTypes.add(0, typeItem);

                                        // Transaction Status
                                        JSONArray statusRequest = jstring.getJSONArray("transaction_status");
                                        // Statuses mirror the type list, with transaction_status
                                        // in both fields and a "--Status--" placeholder first.
                                        transactionStatuses = new ArrayList<>();
                                        for (int index = 0; index < statusRequest.length(); index++) {
                                            JSONObject statusResponse = statusRequest.getJSONObject(index);
                                            String statusName = statusResponse.getString("transaction_status");
                                            String statusCode = statusResponse.getString("transaction_status");
                                            Bank statusItem = new Bank();
                                            statusItem.code = statusCode;
                                            statusItem.name = statusName;
                                            transactionStatuses.add(statusItem);

                                        }
                                        Bank statusItem = new Bank();
                                        statusItem.code = "--Status--";
                                        statusItem.name = "--Status--";
                                        transactionStatuses.add(0, statusItem);


                                        // getString turns a JSON null into the text "null", so an
                                        // empty string and that literal both count as missing.
                                        // Either missing value sends the agent to UpdateDetails
                                        // instead of Menu, after all lists are already built.
                                        if (terminalId.isEmpty() || terminalId.equalsIgnoreCase("null") || pin.isEmpty() || pin.equalsIgnoreCase("null")) {
                                            Intent intent = new Intent(getApplicationContext(), UpdateDetails.class);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(getApplicationContext(), Menu.class);
                                            startActivity(intent);
                                        }
                                    } else {
                                        // A reply without "Authorized" leaves every static field
                                        // and list from any earlier login untouched.
                                        Login.showToast(getApplicationContext(), message);
                                    }
                                } catch (JSONException e) {
                                    // A parse failure posts the exception message and then a
                                    // generic one, and both toasts queue on the main looper one
                                    // after the other.
                                    Login.showToast(getApplicationContext(), e.getMessage());
                                    Login.showToast(getApplicationContext(), "An Error Occurred");
                                }
                            } catch (IOException e) {
                                // Reached only when reading the reply body fails, before any
                                // parsing.
                                Login.showToast(getApplicationContext(), "An Error Occurred");
                            }
                        }
                    });

                }

            }
        });
    }


}
