/*
 * Drives the cable TV payment screen in three network steps. Choosing a category posts its code to
 * getPrices, and PricesCallback fills the package spinner. The verify button posts the service,
 * phone, package price, account and device id, and VerifyAccountCallback records the status and
 * customer details. Once verification holds and the pin matches, the submit button asks
 * get_details for the balance and fee, and BalanceCallback decides whether to open ConfirmCable.
 * The callbacks write back into this activity's fields, several of which are static.
 */
package melvivex.user.newtasshi;

import android.content.Intent;
import android.os.Bundle;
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

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CableTv extends AppCompatActivity {

    /**
     * Holds the category list from Login.cableCategories; its selection sets selectedCategory.
     */
    Spinner productSpinner;
    /**
     * Static, so the last chosen category outlives this activity instance. The verify button reads
     * its code, and the spinner listener replaces it on every selection.
     */
    static Bank selectedCategory;
    /**
     * Set to a placeholder in onCreate and then to whatever the package spinner shows. Its price
     * feeds the verify request and BalanceCallback's total.
     */
    static SelectedTransaction selectedPackage;
    ArrayAdapter<Bank> categoryAdapter;
    ArrayAdapter<SelectedTransaction> packageAdapter;
    /**
     * Raw text of the latest reply, shared by all three callbacks, so each call overwrites it.
     */
    String responseBody;
    ArrayList<SelectedTransaction> packages;
    /**
     * Package spinner, given a fresh adapter by PricesCallback after each category's prices
     * arrive.
     */
    Spinner amountSpinner;
    Button verifyButton;
    EditText accountField, phoneField, pinField;
    Button submitButton;
    /**
     * Written by BalanceCallback just before ConfirmCable is started.
     */
    public static double fee;
    public static double totalAmount;
    /**
     * Set only when verification returns status "200": the name comes from the reply, and the
     * account and phone are the field text at that moment. Submit compares the fields against the
     * last two.
     */
    static String customerName, accountNumber, customerPhone;
    /**
     * Last verification status as text. "0" means not verified, and only "200" lets submit go on.
     */
    String status;
   Button cancelButton;
   TextView validLabel;

    /**
     * Callbacks call this from OkHttp's background thread, so the label update is posted to the UI
     * thread.
     */
    public final void showMessage(final String message)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                validLabel.setText(message);
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new screen starts unverified.
        status="0";
        // placeholder package until the real list has been loaded
        selectedPackage=new SelectedTransaction();
        selectedPackage.productName="Blank";
        setContentView(R.layout.activity_cable_tv);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
       productSpinner=(Spinner)findViewById(R.id.products);
       validLabel =(TextView)findViewById(R.id.valid);
        amountSpinner=(Spinner)findViewById(R.id.amount);
       accountField=(EditText)findViewById(R.id.account);
        phoneField=(EditText)findViewById(R.id.phone);
        pinField=(EditText)findViewById(R.id.pin);
        verifyButton=(Button)findViewById(R.id.verify);
        submitButton=(Button)findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit needs a "200" verification, and the account and phone fields must still
                // equal the values stored when it came back. Editing either after verifying forces
                // a new verify.
                if (status.equalsIgnoreCase("200") && accountField.getText().toString().equals(accountNumber)
                        && phoneField.getText().toString().equals(customerPhone))
                {
                    if (pinField.getText().toString().isEmpty())
                    {
                        pinField.setError("Please Enter Pin");
                    }
                    else
                    {
                        // The pin is compared with Login.pin without regard to case.
                        if (!pinField.getText().toString().equalsIgnoreCase(Login.pin))
                        {
                            Toast.makeText(CableTv.this,"Invalid Pin",Toast.LENGTH_LONG).show();
                        }
                        else {
                            CableTv mContext = CableTv.this;
                            final SpotsDialog dialog = new SpotsDialog(mContext, "...Please Wait...");
                            dialog.show();

                            final OkHttpClient client = new OkHttpClient();



                            // Only the fee type and device id are sent; the amount check happens
                            // locally in BalanceCallback against the selected package price.
                            RequestBody formBody = new FormBody.Builder()
                                    .add("fee_type", "1")
                                    .add("device", DeviceInfo.getDeviceId(mContext))
                                    .build();

                            Request request = new Request.Builder()
                                    .url("https://service.example/portal/api/get_details")
                                    .addHeader("Accept", "application/json")

                                    .post(formBody)
                                    .build();


                            client.newCall(request).enqueue(new BalanceCallback(mContext, dialog));
                        }
                    }
                }
                else
                {
                    Toast.makeText(CableTv.this, "Please verify the account details ", Toast.LENGTH_LONG).show();
                }

            }
        });
        cancelButton=(Button)findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel starts Menu with a new intent rather than finishing this activity.
                Intent intent=new Intent(getApplicationContext(),Menu.class);
                startActivity(intent);
            }
        });
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Relies on the category spinner's listener having set selectedCategory; an empty
                // code is treated as no category chosen.
                if (selectedCategory.code.isEmpty())
                {
                    Toast.makeText(CableTv.this,"Please Select The Cable Tv Category",Toast.LENGTH_LONG).show();
                }
                else
                {
                    if (accountField.getText().toString().isEmpty())
                    {
                        accountField.setError("Please Fill In Identification Number");

                    }
                    else
                    {
                        if (phoneField.getText().toString().isEmpty())
                        {
                            phoneField.setError("Please Fill In Customer Phone Number");

                        }
                        else
                        {
                            // Rejects both the "Blank" placeholder from onCreate and the
                            // "--Choose" entry that PricesCallback puts first in the list.
                            if (selectedPackage.productName.contains("--Choose")||selectedPackage.productName.contains("Blank"))
                            {
                                Toast.makeText(CableTv.this,"Please Select A Package",Toast.LENGTH_LONG).show();

                            }
                            else {
                                CableTv mContext = CableTv.this;
                                OkHttpClient client = new OkHttpClient();
                                final SpotsDialog dialog = new SpotsDialog(mContext, "...Please Wait...");


                                final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

                                // If a put throws, the exception is only printed, and the request
                                // still goes out with whatever keys were already added.
                                JSONObject postdata = new JSONObject();
                                try {
                                    postdata.put("service", selectedCategory.code);
                                    postdata.put("mobile", phoneField.getText().toString());
                                    postdata.put("amount", selectedPackage.price);
                                    postdata.put("accountnumber", accountField.getText().toString());
                                    postdata.put("device", DeviceInfo.getDeviceId(mContext));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                dialog.show();
                                RequestBody body = RequestBody.create(JSON, postdata.toString());

                                Request request = new Request.Builder()
                                        .url("https://service.example/portal/api/verifyaccount")
                                        .post(body)

                                        .build();


                                client.newCall(request).enqueue(new VerifyAccountCallback(mContext, dialog));
                            }
                        }
                    }

                }
            }
        });

        categoryAdapter = new ArrayAdapter<Bank>(this, android.R.layout.simple_spinner_item, Login.cableCategories);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        productSpinner.setAdapter(categoryAdapter);
        productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedCategory = (Bank) productSpinner.getSelectedItem();
                // Any category change clears verification, so the earlier check cannot carry over
                // to a different service.
                status = "0";

                    // A null selection or an empty code skips the price lookup, so the package
                    // spinner keeps its old list.
                    if (selectedCategory != null &&!selectedCategory.code.isEmpty()) {
                        final CableTv mContext = CableTv.this;
                        OkHttpClient client = new OkHttpClient();
                        final SpotsDialog dialog = new SpotsDialog(mContext, "...Please Wait...");
                        dialog.show();


                        RequestBody formBody = new FormBody.Builder()
                                .add("code", selectedCategory.code)
                                .build();

                        Request request = new Request.Builder()
                                .url("https://service.example/portal/api/getPrices")
                                .addHeader("Accept", "application/json")

                                .post(formBody)
                                .build();
                        client.newCall(request).enqueue(new PricesCallback(mContext, dialog));

                    }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

}
