/*
 * Lets the user buy a data bundle paid from a wallet balance, in three steps that must happen in
 * order. Choosing a category from Login.bundleCategories fetches that category's prices and fills
 * the amount spinner, with a placeholder entry first. Verify sends the number, category code,
 * bundle price and bundle list, and on status "200" stores the customer name and the verified
 * number. Submit needs that status, an unchanged number and the PIN. It then fetches the balance
 * and fee, and opens ConfirmBundle if the balance covers the bundle plus the fee. Any change of
 * category or bundle resets statusCode to "0", so verification has to be repeated, and the static
 * fields carry the result to later screens such as DataStatus.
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
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All network replies arrive on OkHttp's background threads, so every view change made from a
 * callback goes through runOnUiThread.
 */
public class DataDetails extends AppCompatActivity {
    Button cancelButton;
    Button submitButton;
    Button verifyButton;
    /**
     * Rebuilt from scratch on every price reply; index 0 always holds the "--Choose Bundle Here--"
     * placeholder, which has no price.
     */
    ArrayList<SelectedTransaction> bundles;
    ArrayAdapter<SelectedTransaction> bundleAdapter;
    ArrayAdapter<Bank> productAdapter;
    TextView validationText;
    Spinner productSpinner;
    Spinner amountSpinner;
    EditText phoneField;
    EditText accountField;
    EditText pinField;
    /**
     * Last status string from verification; "0" means not verified. Submit proceeds only while it
     * is "200", and it is set back to "0" on category or bundle changes and on unreadable replies.
     */
    String statusCode;
    /**
     * Shared by all three request callbacks and overwritten by whichever reply is read last; each
     * callback parses it immediately after writing it.
     */
    String responseBody;
    /**
     * Static so ConfirmBundle and DataStatus can read the chosen category, bundle, name, number
     * and fee after this screen starts them; DataStatus reads selectedProduct.name and
     * selectedBundle.price.
     */
    static Bank selectedProduct;
    static SelectedTransaction selectedBundle;
    static String customerName;
    static String accountNumber;
    /**
     * The number that passed verification; submit compares the field's current text with it, so
     * editing the number after verifying blocks submission until Verify is pressed again.
     */
    static String verifiedAccount;
    /**
     * Fee from the details reply, kept as a double; DataStatus adds it to the bundle price for its
     * totals.
     */
    public static double fee;
    public static double totalAmount;

    /**
     * Callable from callback threads, because the label update is posted to the UI thread instead
     * of being done directly.
     */
    public void setValidationText(final String validation) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                validationText.setText(validation);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Starts unverified, with a bundle named "Blank" so the verify check rejects it until a
        // real bundle is chosen and selectedBundle is never null before the first price list
        // arrives.
        statusCode = "0";
        selectedBundle = new SelectedTransaction();
        selectedBundle.productName = "Blank";
        // Kept as a final local so the anonymous listeners and callbacks can reach this activity's
        // fields.
        final DataDetails details = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        productSpinner = (Spinner) findViewById(R.id.products);
        validationText = (TextView) findViewById(R.id.valid);
        amountSpinner = (Spinner) findViewById(R.id.amount);
        accountField = (EditText) findViewById(R.id.account);
        phoneField = (EditText) findViewById(R.id.phone);
        pinField = (EditText) findViewById(R.id.pin);
        verifyButton = (Button) findViewById(R.id.verify);
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // "200" means the account was verified successfully; the number must be the one verified
                if (statusCode.equalsIgnoreCase("200") && accountField.getText().toString().equals(verifiedAccount)) {


                    // The PIN is checked only after verification has passed; an empty PIN is
                    // flagged on the field itself, while a wrong one gets a toast.
                    if (pinField.getText().toString().isEmpty()) {
                        pinField.setError("Please Enter Pin");
                        return;
                    }

                    // Compared without regard to case against the PIN held statically by Login; no
                    // request is made on a mismatch.
                    if (!pinField.getText().toString().equalsIgnoreCase(Login.pin)) {
                        Toast.makeText(DataDetails.this, "Invalid Pin", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The same dialog is dismissed on both failure and success, so it never
                    // outlives the request.
                    final SpotsDialog dialog = new SpotsDialog(details, "...Please Wait...");
                    dialog.show();
                    OkHttpClient client = new OkHttpClient();

                    // Sends only the fee type and the device id; the reply must carry the wallet
                    // balance and the fee for this purchase.
                    RequestBody formBody = new FormBody.Builder()
                            .add("fee_type","2")
                            .add("device",DeviceInfo.getDeviceId(details))
                            .build();
                    Request request = new Request.Builder()
                            .url("https://wallet.example/service/api/get_details")
                            .addHeader("Accept", "application/json")

                            .post(formBody)
                            .build();


                    // enqueue returns at once, so the click handler ends before the reply comes
                    // and the rest happens in the callback.
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            dialog.dismiss();
                            // String.valueOf keeps the log call from receiving null when the
                            // exception has no message.
                            Log.d("OKHTTP RESPONSE", String.valueOf(e.getMessage()));
                            Login.showToast(details.getApplicationContext(), "An Error Occurred");
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            dialog.dismiss();
                            try {
                                details.responseBody = response.body().string();

                                try {

                                    JSONObject object = new JSONObject(details.responseBody);

                              // Expects a reply shaped like
                              // {"balance":{"balance":"..."},"fee":"..."} with numeric strings; a
                              // missing key or non-number throws and is handled by the catch
                              // below.
                              Double eBankBalance = Double.parseDouble(object.getJSONObject("balance").getString("balance"));
                                    // The check uses displayPrice, not the price sent during
                                    // verification. For example, displayPrice "500" and fee "50"
                                    // give a total of 550.0: a balance of 600 passes and 549 is
                                    // refused.
                                    Double itemPrice = Double.parseDouble(selectedBundle.displayPrice);
                                    fee = Double.parseDouble(object.getString("fee"));
                                    Double total = itemPrice + fee;

                                    // proceed only if the wallet balance covers price plus fee
                                    if(eBankBalance>=(total))
                                    {
                                        // Saved statically before ConfirmBundle starts, so that
                                        // screen can read the total that passed the balance check.
                                        DataDetails.totalAmount =total;
                                        Intent intent = new Intent(details, ConfirmBundle.class);
                                        startActivity(intent);
                                    }else{
                                        Login.showToast(details.getApplicationContext(),"Sorry,your account balance can not cover this transaction amount");
                                    }



                                } catch (JSONException | NumberFormatException e) {
                                    // On bad JSON or a non-numeric value, the raw reply text is
                                    // shown as the toast, which passes any server error message to
                                    // the user.
                                    e.printStackTrace();
                                    Login.showToast(details.getApplicationContext(),details.responseBody);
                                }
                            } catch (IOException e) {
                                // Reached when the reply body cannot be read; the user gets only a
                                // generic message.
                                Login.showToast(details.getApplicationContext(), "An Error Occurred");
                            }
                        }
                    });

                } else {
                    // Shown both when verification has not succeeded and when the number was
                    // changed after it did.
                    Toast.makeText(DataDetails.this, "Please verify the account details ", Toast.LENGTH_LONG).show();
                }


            }
        });

        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {


                // Opens Menu with startActivity alone, so this activity stays on the back stack
                // beneath it.
                Intent intent = new Intent(getApplicationContext(), Menu.class);
                startActivity(intent);
            }
        });


        verifyButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {



                // A category whose code is empty is treated as not chosen; the category spinner
                // listener assigns selectedProduct.
                if (selectedProduct.code.isEmpty()) {
                    Toast.makeText(DataDetails.this, "Please Select The Bundle Category", Toast.LENGTH_LONG).show();
                    return;
                }

                // The account field holds the phone number that will be charged, so the error text
                // refers to it as a phone number.
                if (accountField.getText().toString().isEmpty()) {
                    accountField.setError("Please Fill In Phone Number");
                    return;
                }

                // Rejects both the "--Choose Bundle Here--" placeholder at index 0 of each price
                // list and the initial "Blank" bundle set in onCreate.
                if (selectedBundle.productName.contains("--Choose") || selectedBundle.productName.contains("Blank")) {
                    Toast.makeText(DataDetails.this, "Please Select A Bundle", Toast.LENGTH_LONG).show();
                    return;
                }

                final SpotsDialog dialog = new SpotsDialog(details, "...Please Wait...");
                dialog.show();
                // Both "mobile" and "accountnumber" take the same field value; "amount" is the
                // bundle's price string and "bundle" is its bundle_list string, exactly as
                // received from the price reply.
                JSONObject object = new JSONObject();
                try {
                    object.put("service", selectedProduct.code);
                    object.put("mobile", accountField.getText().toString());
                    object.put("amount", selectedBundle.price);
                    object.put("accountnumber", accountField.getText().toString());
                    object.put("device", DeviceInfo.getDeviceId(details));
                    object.put("bundle", selectedBundle.bundleList);
                } catch (JSONException e) {
                    // A failed put is only logged, and the request is still sent with whatever
                    // keys were added.
                    e.printStackTrace();
                }

                // This client alone sets explicit timeouts (one minute each for connect, read and
                // write); the other requests use a default OkHttpClient.
                final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build();
                final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                final String httpUrl = "https://wallet.example/service/api/verifyaccount";


                RequestBody body = RequestBody.create(JSON, object.toString());
                Request request = new Request.Builder().url(httpUrl).post(body).build();
                // The callback writes statusCode, and submit later reads it, so pressing submit
                // while this request is still running sees the previous value.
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
                            details.responseBody = response.body().string();

                            try {
                                JSONObject object = new JSONObject(details.responseBody);
                                // The status string decides what the reply means: "100" and "300"
                                // carry a text message, while "200" carries an object with the
                                // customer's name.
                                details.statusCode = object.getString("status");

                                // The stored status stays "100" or "300" after the message is
                                // shown, so submit remains blocked until a later verification
                                // returns "200".
                                if (details.statusCode.equalsIgnoreCase("100") || details.statusCode.equalsIgnoreCase("300")) {
                                    String message = object.getString("message");
                                    Login.showToast(details.getApplicationContext(), message);
                                    details.setValidationText(message);
                                }

                                if (details.statusCode.equalsIgnoreCase("200")) {
                                    // If "message" is not an object with "name", this throws after
                                    // statusCode was already set to "200"; the catch resets it to
                                    // "0" so submit stays blocked.
                                    customerName = object.getJSONObject("message").getString("name");
                                    // Both values are read from the field when the reply arrives,
                                    // so they hold what the field contains at that moment.
                                    accountNumber = accountField.getText().toString();
                                    verifiedAccount = accountField.getText().toString();
                                    details.setValidationText(customerName);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Any parse failure leaves the screen unverified, whatever status
                                // had already been stored from this reply.
                                details.statusCode = "0";
                                Login.showToast(details.getApplicationContext(), "An Error Occurred");
                            }
                        } catch (IOException e) {
                            Login.showToast(details.getApplicationContext(), "An Error Occurred");
                        }
                    }
                });
            }
        });


        // Categories come from the list already held by Login; each Bank is shown in the spinner
        // through its toString, as ArrayAdapter does for plain item layouts.
        productAdapter = new ArrayAdapter<Bank>(
                this, android.R.layout.simple_spinner_item, Login.bundleCategories);
        productAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        productSpinner.setAdapter(productAdapter);
        productSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectedProduct = (Bank) productSpinner.getSelectedItem();
                        // Changing the category clears the shown name and the stored status, so an
                        // earlier verification no longer allows submission.
                        details.setValidationText("");
                        details.statusCode = "0";
                        // An entry with an empty code sends no price request, and the amount
                        // spinner keeps whatever list it held before.
                        if (selectedProduct != null && !selectedProduct.code.isEmpty()) {

                            OkHttpClient client = new OkHttpClient();


                            final SpotsDialog dialog = new SpotsDialog(details, "...Please Wait...");
                            dialog.show();
                            // The category code is the only form field; the reply lists that
                            // category's bundles.
                            RequestBody formBody = new FormBody.Builder()
                                    .add("code", selectedProduct.code)
                                    .build();
                            Request request = new Request.Builder()
                                    .url("https://wallet.example/service/api/getPrices")
                                    .addHeader("Accept", "application/json")
                                    .post(formBody)
                                    .build();


                            client.newCall(request).enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // A failed price request is only logged, so the amount spinner
                                    // is left unchanged and the user gets no message.
                                    dialog.dismiss();
                                    Log.d("OKHTTP RESPONSE", "failed in callback");

                                }

                                @Override
                                public void onResponse(Call call, Response response) {
                                    dialog.dismiss();
                                    try {
                                        details.responseBody = response.body().string();

                                        try {

                                            JSONObject object = new JSONObject(details.responseBody);
                                            // Every entry must have the price, name,
                                            // display_price, dp and bundle_list keys; one missing
                                            // key throws and discards the whole list, so no
                                            // adapter is set.
                                            JSONArray prices = object.getJSONArray("prices");
                                            details.bundles = new ArrayList<SelectedTransaction>();
                                            for (int p = 0; p < prices.length(); p++) {
                                                JSONObject price = prices.getJSONObject(p);
                                                String bundlePrice = price.getString("price");
                                                String bundleName = price.getString("name");
                                                String display_price = price.getString("display_price");
                                                String dp = price.getString("dp");
                                                String bundle_list = price.getString("bundle_list");

                                                SelectedTransaction product = new SelectedTransaction();
                                                product.price = bundlePrice;
                                                // The spinner label joins the name and dp, e.g. name
                                                // "1GB" and dp "30 days" give "1GB (30 days)".
                                                product.productName = bundleName + " (" + dp + ")";
                                                product.displayPrice = display_price;
                                                product.bundleList = bundle_list;

                                                details.bundles.add(product);
                                            }


                                            SelectedTransaction product = new SelectedTransaction();
                                            product.productName = "--Choose Bundle Here--";
                                            // Added after parsing so it sits at index 0 with no
                                            // price; verify rejects it by its "--Choose" prefix.
                                            details.bundles.add(0, product);

                                            // Adapter and listener are set on the UI thread,
                                            // because this callback runs on a background thread
                                            // and views must not be touched there.
                                            details.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    details.bundleAdapter = new ArrayAdapter<SelectedTransaction>(
                                                            details, android.R.layout.simple_spinner_item, details.bundles);
                                                    details.bundleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                    details.amountSpinner.setAdapter(details.bundleAdapter);
                                                    details.amountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                        @Override
                                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                            // Picking a bundle resets the status, so the
                                                            // verified amount always matches the bundle
                                                            // currently selected.
                                                            selectedBundle = (SelectedTransaction) details.amountSpinner.getSelectedItem();
                                                            details.statusCode = "0";
                                                        }

                                                        @Override
                                                        public void onNothingSelected(AdapterView<?> parent) {

                                                        }
                                                    });
                                                }
                                            });


                                        } catch (JSONException e) {
                                            // JSON errors in the price reply show the parser's
                                            // message as a toast, and the amount spinner keeps its
                                            // previous list.
                                            Login.showToast(details.getApplicationContext(), e.getMessage());
                                        }
                                    } catch (IOException e) {
                                        Login.showToast(details.getApplicationContext(), e.getMessage());
                                    }
                                }
                            });
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
    }
}
