/*
 * Lists this device's transactions one page at a time, filtered by type, status and date. onCreate
 * wires the two filter spinners, the date field and the search, previous and next buttons, then
 * calls loadTransactions once. loadTransactions builds a GET query from the filters and
 * currentPage and sends it asynchronously with OkHttp. The callback parses the paginated JSON into
 * Transaction objects with formatted money strings, then, on the UI thread, builds a new adapter
 * and sets the page label. currentPage and lastPage are shared by the buttons and the response
 * handler, which overwrites both with the server's values.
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

public class TransactionStatus2 extends AppCompatActivity {

    /**
     * Page number sent as the page parameter. It is 0 after onCreate and after a search, and each
     * response replaces it with the server's current_page; prevButton and nextButton move it by
     * one between those replies.
     */
    int currentPage = 0;
    /**
     * The server's last_page from the latest response. It stays 0 until a reply arrives, so
     * pressing next before the first load finishes only shows the limit toast.
     */
    int lastPage = 0;
    Button nextButton;
    Button prevButton;
    Button searchButton;
    TextView pageText;
    public static Transaction selectedTransaction;
    /**
     * Static list that each non-empty response rebuilds and passes to a new TransactionAdapter. An
     * empty page returns before reassigning it, so the previous rows stay on screen.
     */
    public static ArrayList<Transaction> transactions;
    RecyclerView recyclerView;
    private TransactionAdapter adapter;
    EditText dateField;
    DatePickerField datePicker;
    Spinner statusSpinner;
    Spinner transSpinner;
    /**
     * Filters read through their code field when a query is built. onCreate resets both to new
     * objects, and the spinner listeners replace them with the chosen items.
     */
    static Bank statusFilter;
    static Bank typeFilter;
    ArrayAdapter<Bank> typeAdapter;
    ArrayAdapter<Bank> statusAdapter;


    /**
     * Appends query parameters in a fixed order: device, optional type, optional status, optional
     * prd date, then page. Example: type code T, a status code containing --, an empty date field
     * and page 2 give ?device=ID&type=T&page=2.
     */
    public final void loadTransactions() {
        pageText.setText("");
        // Both callbacks dismiss this dialog first, so it closes on network failure, on an empty
        // page and on parse errors as well.
        SpotsDialog dialog = new SpotsDialog(this, "...Please Wait...");
        dialog.show();
        // enqueue runs the request on OkHttp's own thread, so this method returns at once and the
        // results arrive in the Callback below.
        final OkHttpClient client = new OkHttpClient();

        String params = "?device=" + DeviceInfo.getDeviceId(this);

        // A null type code adds nothing, and so does any code containing --.
        if (!(typeFilter.code == null)) {
            if (!typeFilter.code.contains("--")) {
                String tf = "&type=" + typeFilter.code;
                params = params + tf;
            }
        }

        // Status follows the same rule: a null code, or one containing --, sends no status
        // parameter.
        if (!(statusFilter.code == null)) {
            if (!statusFilter.code.contains("--")) {
                String tf = "&status=" + statusFilter.code;
                params = params + tf;
            }
        }

        // The date field's text is sent as prd only when it is non-empty, in whatever format the
        // field holds.
        String date = dateField.getText().toString();


        if (!date.isEmpty()) {
            String dp = "&prd=";
            dp = dp.concat(date);
            params = params + dp;
        }

        // page is always appended, including 0 on the first load and after a search.
        String page = "&page=" + currentPage;
        params = params + page;



        String urlString = "https://paygate.example/portal/api/transactions";
        urlString = urlString.concat(params);

        final Request request = new Request.Builder()
                .url(urlString)
                .addHeader("Accept", "application/json")
                .get()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // On failure only the exception message is shown, and the list and page label keep
                // their previous contents.
                dialog.dismiss();
                Log.d("OKHTTP RESPONSE", "failed in callback");
                Login.showToast(getApplicationContext(), e.getLocalizedMessage());

            }

            @Override
            public void onResponse(Call call, final Response response) {
                dialog.dismiss();
                JSONObject jsonObjLast;
                try {
                    // Reading the body can throw IOException, which the outer catch turns into a
                    // generic toast.
                    final String resp = response.body().string();
                    try {
                        JSONObject resJson = new JSONObject(resp);
                        // The reply must be an object whose transactions member holds last_page,
                        // current_page and a data array. A missing key jumps to the JSONException
                        // catch before any view changes.
                        jsonObjLast = resJson.getJSONObject("transactions");
                        lastPage = jsonObjLast.getInt("last_page");
                        // Both page numbers are taken from the server before the row count is
                        // checked, so prev and next work from the server's numbering even when the
                        // page is empty.
                        currentPage = jsonObjLast.getInt("current_page");

                        JSONArray jsonArray = jsonObjLast.getJSONArray("data");


                        // With no rows, the toast appears and the method returns without touching
                        // the adapter. The page label stays blank because the call cleared it at
                        // the start.
                        if (jsonArray.length() > 0) {
                            transactions = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                Transaction trans = new Transaction();
                                trans.status = obj.getString("transaction_status");
                                trans.product = obj.getString("transaction_type");

                                // Successful AEDC payments carry an encoded response with the token or receipt
                                if (trans.status.equalsIgnoreCase("Successful") && trans.product.contains("AEDC")) {
                                    // Only successful AEDC rows carry resp. Its decoded text must
                                    // be JSON with a message object. Prepaid reads Token and
                                    // PurchasedUnits; postpaid reads receipt. A missing key throws
                                    // JSONException and the page is not shown.
                                    trans.responseData = obj.getString("resp");
                                    String rs = ResponseDecoder.decode(trans.responseData);
                                    JSONObject res = new JSONObject(rs);
                                    JSONObject message = res.getJSONObject("message");
                                    if (trans.product.equalsIgnoreCase("AEDC PREPAID")) {
                                        trans.pin = message.getString("Token");
                                        trans.units = message.getString("PurchasedUnits");
                                    }

                                    if (trans.product.equalsIgnoreCase("AEDC POSTPAID")) {
                                        trans.pin = message.getString("receipt");
                                    }
                                }


                                trans.senderPhone = obj.getString("sender_phone");
                                trans.amount = obj.getString("amount");
                                trans.date = obj.getString("transaction_date");
                                trans.bank = obj.getString("bank");
                                trans.customerName = obj.getString("bname");
                                trans.accountNumber = obj.getString("account_number");
                                trans.reference = obj.getString("id");
                                trans.fee = obj.getString("fee");
                                // org.json's getString turns a JSON null into the text null. That
                                // text is compared here, ignoring case, and replaced by 0 so the
                                // parse below gets a number.
                                if (trans.fee.equalsIgnoreCase("null")) {
                                    trans.fee = "0";
                                }
                                trans.commission = obj.getString("pa");
                                if (trans.commission.equalsIgnoreCase("null")) {
                                    trans.commission = "0";
                                }
                                if (trans.amount.equalsIgnoreCase("null")) {
                                    trans.amount = "0";
                                }
                                // Parsing runs after the null substitutions, so fee, pa and amount
                                // must be numeric text or the literal null at this point.
                                Double paDouble = Double.parseDouble(trans.commission);
                                Double amountDouble = Double.parseDouble(trans.amount);
                                Double feeDouble = Double.parseDouble(trans.fee);
                                trans.balanceAfter = obj.getString("balance_after");
                                trans.balanceBefore = obj.getString("balance_before");

                                Double amountAfter;
                                Double amountBefore = 0.00;
                                // Balances follow the same null rule but default straight to 0.00.
                                // The balance_after and balance_before keys must still be present,
                                // or getString throws.
                                if (trans.balanceAfter != null && !trans.balanceAfter.equalsIgnoreCase("null")) {
                                    amountAfter = Double.parseDouble(trans.balanceAfter);
                                } else {
                                    amountAfter = 0.00;
                                }

                                if (trans.balanceBefore != null && !trans.balanceBefore.equalsIgnoreCase("null")) {
                                    amountBefore = Double.parseDouble(trans.balanceBefore);
                                } else {
                                    amountBefore = 0.00;
                                }
                                // The pattern #,###.00 groups thousands and always shows two
                                // decimals with no leading zero, using the default locale's
                                // separators. For example, 1234.5 becomes 1,234.50, 0.5 becomes
                                // .50 and 0 becomes .00.
                                DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
                                formatter.applyPattern("#,###.00");


                                trans.amount = formatter.format(amountDouble);
                                trans.fee = formatter.format(feeDouble);
                                // total is the formatted amount alone; fee and commission are not
                                // added to it.
                                trans.total = formatter.format(amountDouble);
                                trans.commission = formatter.format(paDouble);
                                // Only the fee gets the zero fix-up, so a zero fee reads 0.00
                                // while a zero amount, commission or balance still reads .00.
                                if (trans.fee.equalsIgnoreCase(".00")) {
                                    trans.fee = "0.00";
                                }

                                trans.balanceAfter = formatter.format(amountAfter);
                                trans.balanceBefore = formatter.format(amountBefore);
                                // status is read again from the same key, so it keeps the server's
                                // raw text.
                                trans.status = obj.getString("transaction_status");

                                transactions.add(trans);

                            }

                        } else {
                            Login.showToast(getApplicationContext(), "No Transactions Found");
                            return;
                        }
                    } catch (JSONException e) {

                        // Two toasts follow in a row, first the parser's message and then the
                        // generic one. The list and adapter are left as they were.
                        Login.showToast(getApplicationContext(), e.getMessage());

                        Login.showToast(getApplicationContext(), "An Error Occurred");
                        return;
                    }


                    // The views are touched only on the UI thread. Each page builds a new adapter
                    // over the static list instead of updating the old one.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String last = String.valueOf(lastPage);
                            String current = String.valueOf(currentPage);
                            // Example: current_page 2 and last_page 5 give the label Page 2 of 5.
                            pageText.setText("Page " + current + " of " + last);
                            adapter = new TransactionAdapter(transactions);
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (IOException e) {
                    Login.showToast(getApplicationContext(), "An Error Occurred");

                    return;
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_status2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        typeFilter = new Bank();
        statusFilter = new Bank();
        recyclerView = findViewById(R.id.recyclerview);
        pageText = findViewById(R.id.page);


        searchButton = findViewById(R.id.search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A search restarts from page 0, and the server's reply then sets currentPage to
                // the page it actually returned.
                currentPage = 0;
                lastPage = 0;
                loadTransactions();
            }
        });


        prevButton = findViewById(R.id.prev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back stops at page 1: from page 2 it loads page 1, while from page 1 or 0
                // it only shows the limit toast.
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
            public void onClick(View view) {
                // Example: on page 2 of 3, next loads page 3; on page 3 of 3 it shows the toast.
                // Both buttons change currentPage before the request, and the reply then
                // overwrites it.
                if (currentPage < lastPage) {
                    currentPage++;
                    loadTransactions();
                } else {
                    Login.showToast(getApplicationContext(), "Record Limit Reached");
                }
            }
        });

        dateField = findViewById(R.id.date);
        statusSpinner = findViewById(R.id.status);
        transSpinner = findViewById(R.id.trans);
        // Spinner items come from static lists on Login. A selection replaces the static filter,
        // which takes effect on the next search, prev or next, not at once.
        statusAdapter = new ArrayAdapter<Bank>(this, android.R.layout.simple_spinner_item, Login.transactionStatuses);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(statusAdapter);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                statusFilter = (Bank) statusSpinner.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        typeAdapter = new ArrayAdapter<Bank>(this, android.R.layout.simple_spinner_item, Login.transactionTypes);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        transSpinner.setAdapter(typeAdapter);

        transSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                typeFilter = (Bank) transSpinner.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        datePicker = new DatePickerField(TransactionStatus2.this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        // The first load uses the filters set above, the current date field text and page 0.
        loadTransactions();
    }


}
