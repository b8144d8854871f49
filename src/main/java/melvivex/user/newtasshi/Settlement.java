/*
 * Fetches pages of settlement transactions from a server and shows them in a RecyclerView through
 * SettlementAdapter. Search resets paging and reloads, while prev and next step through pages
 * within the bounds that the last response reported. loadTransactions builds a query from the
 * device id, the spinner's type, the typed period and the page. It runs the query asynchronously
 * with OkHttp, turns each JSON entry into a Transaction with formatted money fields, and posts
 * view updates back with runOnUiThread. The list and the chosen record live in static fields,
 * which SettleDetails reads.
 */
package melvivex.user.newtasshi;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Settlement extends AppCompatActivity {
    EditText searchDate;

    DatePickerField datePicker;
    Button searchButton;
    Button prevButton;
    Button nextButton;
    TextView pageLabel;
    Spinner typeSpinner;
    ArrayAdapter<Bank> typeAdapter;
    /**
     * Static, so loadTransactions can read it; it is replaced whenever the spinner reports a
     * selection.
     */
    static Bank selectedType;
    static Bank defaultType;
    RecyclerView transactionList;
    private SettlementAdapter adapter;
    int currentPage = 0;
    int lastPage = 0;
    /**
     * SettleDetails reads this to show one record; this class never assigns it.
     */
    public static Transaction selectedTransaction;
    /**
     * Replaced with a new list by each response that has at least one entry.
     */
    public static ArrayList<Transaction> transactions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both statics are reset on every creation, so a type chosen on an earlier instance does
        // not carry over to this one.
        selectedType = new Bank();
        defaultType = new Bank();

        transactionList = findViewById(R.id.recyclerview);
        pageLabel = findViewById(R.id.page);
        searchButton = findViewById(R.id.search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search restarts at page 0, and the server's current_page then replaces it.
                // Zeroing lastPage makes next refuse to move until a reply sets new bounds.
                currentPage = 0;
                lastPage = 0;
                loadTransactions();
            }
        });

        prevButton = findViewById(R.id.prev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back is allowed only above page 1: on page 2 this loads page 1, while on
                // page 1 or 0 it only shows the toast.
                if (currentPage > 1) {
                    currentPage--;
                    loadTransactions();
                } else {
                    Login.showToast(getApplicationContext(), "Record Limit Reached");
                }
            }
        });

        nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next is bounded by the last_page value from the most recent response; on page 3
                // of 3 it only shows the toast.
                if (currentPage < lastPage) {
                    currentPage++;
                    loadTransactions();
                } else {
                    Login.showToast(getApplicationContext(), "Record Limit Reached");
                }
            }
        });
        searchDate = findViewById(R.id.date);

        typeSpinner = findViewById(R.id.trans);
        // The spinner's choices come from the shared Login.transactionTypes list.
        typeAdapter = new ArrayAdapter<Bank>(this, android.R.layout.simple_spinner_item, Login.transactionTypes);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The choice is only stored; it takes effect at the next search, prev, next or
                // creation, since selecting an item does not reload.
                selectedType = (Bank) typeSpinner.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        datePicker = new DatePickerField(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        transactionList.setLayoutManager(linearLayoutManager);
        // The first load uses page 0, no period and whatever type the fresh selectedType carries.
        loadTransactions();

    }

    /**
     * Each call makes a new client and shows a progress dialog, and both callbacks dismiss it. The
     * query always starts with the device id and ends with the page, for example
     * "?device=D&type=T&page=2".
     */
    public final void loadTransactions() {

        // The label stays blank until a response with data sets it again, so an empty or failed
        // load leaves it empty.
        pageLabel.setText("");
        final SpotsDialog dialog = new SpotsDialog(this, "...Please Wait...");
        dialog.show();
        OkHttpClient okHttpClient = new OkHttpClient();

        String deviceId = DeviceInfo.getDeviceId(this);
        String params = "?device=" + deviceId;
        String url = "https://payments.example/app/api/settlement";

        // A null code, or one containing "--", adds no type parameter, so such a spinner entry
        // requests all types.
        if (Settlement.selectedType.code != null && !Settlement.selectedType.code.contains("--")) {
            String type = "&type=" + Settlement.selectedType.code;
            params += type;
        }
        // The period is appended exactly as typed; an empty field sends no prd parameter.
        String period = searchDate.getText().toString();
        if (!period.isEmpty()) {
            String prd = "&prd=" + period;
            params += prd;
        }

        String page = "&page=" + currentPage;
        params += page;

        url = url + params;

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Accept", "application/json")
                .get()
                .build();

        // enqueue returns at once and OkHttp runs the callbacks off the main thread, which is why
        // the view changes below go through runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dialog.dismiss();
                Log.d("OKHTTP RESPONSE", "failed in callback");
                Login.showToast(getApplicationContext(), e.getLocalizedMessage());

            }

            @Override
            public void onResponse(Call call, Response response) {
                // The dialog is dismissed before parsing, so it closes whether the body parses or
                // not.
                dialog.dismiss();
                String myResponse = null;
                try {
                    myResponse = response.body().string();
                    try {
                        JSONObject json = new JSONObject(myResponse);
                        JSONObject transactionObject = json.getJSONObject("transactions");
                        // Paging bounds are overwritten from the server before data is checked, so
                        // even an empty page updates what prev and next allow.
                        lastPage = transactionObject.getInt("last_page");
                        currentPage = transactionObject.getInt("current_page");
                        final String lastPageString = String.valueOf(lastPage);
                        final String currentPageString = String.valueOf(currentPage);
                          JSONArray data = transactionObject.getJSONArray("data");
                        // With no entries the callback shows a toast and returns early, leaving
                        // the previous adapter and list on screen.
                        if (data.length() > 0) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pageLabel.setText("Page " + currentPageString + " of " + lastPageString);
                                }
                            });
                            // A new list per response; if parsing fails partway, the screen
                            // keeps its previous list.
                            transactions = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject entry = data.getJSONObject(i);
                                Transaction transaction = new Transaction();
                                // The raw resp text is kept on the transaction; its decoded form
                                // is parsed only for AEDC products.
                                transaction.responseData = entry.getString("resp");
                                String decodedData = ResponseDecoder.decode(transaction.responseData);
                                JSONObject dataObject = new JSONObject();
                                transaction.product = entry.getString("transaction_type");
                                // AEDC transactions carry their token or receipt in the decoded response
                                if(transaction.product.contains("AEDC")){
                                    // The decoded text must be JSON with a "message" object; for
                                    // other products dataObject stays empty and is not read.
                                    dataObject = new JSONObject(decodedData).getJSONObject("message");
                                }
                                transaction.senderPhone = entry.getString("sender_phone");
                                transaction.amountText = entry.getString("amount");
                                transaction.date = entry.getString("transaction_date");
                                transaction.bank = entry.getString("bank");
                                transaction.customerName = entry.getString("bname");
                                transaction.accountNumber = entry.getString("account_number");
                                transaction.reference = entry.getString("id");
                                transaction.fee = entry.getString("fee");
                                transaction.dateSettled = entry.getString("settled_on");
                                // getString returns the text "null" for a JSON null, so the fee is
                                // mapped to "0" to let Integer.parseInt below succeed.
                                if(transaction.fee.equalsIgnoreCase("null")){
                                    transaction.fee = "0";
                                }
                                if(transaction.product.equalsIgnoreCase("AEDC PREPAID")){
                                    transaction.pin = dataObject.getString("Token");
                                }
                                if(transaction.product.equalsIgnoreCase("AEDC POSTPAID")){
                                    transaction.pin = dataObject.getString("receipt");
                                }
                                // Commission gets the same mapping of "null" to "0" before it is
                                // parsed as a double.
                                transaction.commission = entry.getString("pa");
                                if(transaction.commission.equalsIgnoreCase("null")){
                                    transaction.commission = "0";
                                } Double commission = Double.parseDouble(transaction.commission);

                                // Amount and fee must be whole-number text; a value such as
                                // "100.50" makes parseInt throw a NumberFormatException.
                                int amount = Integer.parseInt(transaction.amountText);
                                int fee = Integer.parseInt(transaction.fee);
                                Double total = Double.parseDouble(String.valueOf(amount));
                                Double processingFee = Double.parseDouble(String.valueOf(fee));
                                // The displayed Amount is what remains after the fee: amount 1000
                                // and fee 50 give 950, while Total shows 1000.
                                Double receivable = Double.parseDouble(String.valueOf(amount - fee));


                                transaction.balanceAfter = entry.getString("balance_after");
                                transaction.balanceBefore = entry.getString("balance_before");

                                // Balances default to zero when the server sends null, so they
                                // format as a number either way.
                                Double bal_before = 0.0;
                                Double bal_after = 0.0;

                                if(transaction.balanceAfter != null && !transaction.balanceAfter.equalsIgnoreCase("null")){
                                 bal_after = Double.parseDouble(transaction.balanceAfter);
                                }

                                if(transaction.balanceBefore != null && !transaction.balanceBefore.equalsIgnoreCase("null")){
                                  bal_before = Double.parseDouble(transaction.balanceBefore);
                                }



                                // The pattern always writes two decimals and groups thousands:
                                // 1234.5 gives "1,234.50" and 950 gives "950.00", but zero gives
                                // ".00" because no integer digit is required.
                                DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
                                formatter.applyPattern("#,###.00");

                                // The amount field receives the net figure (amount minus fee), not
                                // the raw amount stored in amountText.
                                transaction.amount = formatter.format(receivable);
                                transaction.fee = formatter.format(processingFee);
                                transaction.total = formatter.format(total);
                                transaction.commission =  formatter.format(commission);
                                // Repairs the ".00" that the pattern produces for a zero fee, so
                                // the fee line reads 0.00.
                                if(transaction.fee.equalsIgnoreCase(".00")) {
                                    transaction.fee = "0.00";
                                }
                                transaction.balanceAfter = formatter.format(bal_after);
                                transaction.balanceBefore = formatter.format(bal_before);
                                transaction.status = entry.getString("transaction_status");
                                transactions.add(transaction);
                            }

                        } else {
                            Login.showToast(getApplicationContext(), "No Transactions Found");
                            return;
                        }
                    } catch (JSONException err) {
                        // A missing key or malformed entry ends the callback here without touching
                        // the adapter.
                        Login.showToast(getApplicationContext(), err.getMessage());
                        Login.showToast(getApplicationContext(), "An Error Occurred");
                        return;
                    }

                    // Reached only when the page had entries and every one of them parsed; a new
                    // adapter is built over the new list each time.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter = new SettlementAdapter(transactions);
                            transactionList.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                        }
                    });

                } catch (IOException err) {
                    // Reading the response body failed, so no list or paging label is updated.
                    Login.showToast(getApplicationContext(), "An Error Occurred");
                }
            }
        });
    }
}
