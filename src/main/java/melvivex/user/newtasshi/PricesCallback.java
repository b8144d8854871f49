/*
 * Turns the getPrices reply into the package list for CableTv. It reads the "prices" array into
 * new SelectedTransaction entries, each with a price and a name, and puts a "--Choose Package
 * Here--" entry at index 0. Then, on the UI thread, it installs a fresh adapter on the package
 * spinner and a listener that copies each selection into CableTv.selectedPackage. Failures only
 * dismiss the dialog and show a toast, leaving the spinner's previous adapter in place.
 */
package melvivex.user.newtasshi;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PricesCallback implements Callback {
    final SpotsDialog dialog;
    final CableTv cableTv;

    PricesCallback(CableTv cableTv, SpotsDialog dialog) {
        this.cableTv = cableTv;
        this.dialog = dialog;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        dialog.dismiss();
        Log.d("OKHTTP RESPONSE", "failed in callback");
        Login.showToast(cableTv.getApplicationContext(), "An Error Occurred");
    }

    @Override
    public void onResponse(Call call, Response response) {
        dialog.dismiss();
        try {
            cableTv.responseBody = response.body().string();
            try {

                JSONObject mainObject = new JSONObject(cableTv.responseBody);
                JSONArray jsonArray=mainObject.getJSONArray("prices");

                    // A new list is built each time, so packages from the previous category never
                    // mix in.
                    cableTv.packages = new ArrayList<>();
                    for (int i =0; i<jsonArray.length();i++) {
                        JSONObject row = jsonArray.getJSONObject(i);
                        // Prices stay as text; the verify request sends them as they are and
                        // BalanceCallback parses them.
                        String price = row.getString("price");
                        String product = row.getString("name");
                        SelectedTransaction cablePackage=new SelectedTransaction();
                        cablePackage.price=price;
                        cablePackage.productName=product;
                        cableTv.packages.add(cablePackage);
                    }
                   SelectedTransaction transaction=new SelectedTransaction();
                    transaction.productName="--Choose Package Here--";
                    // Inserted at index 0 after the loop, so the placeholder is the first spinner
                    // item. For example, two prices give three items, with the placeholder at
                    // position 0.
                    cableTv. packages.add(0,transaction);

                    // Adapters and views must be touched on the main thread, while this callback
                    // runs on OkHttp's worker thread.
                    cableTv.runOnUiThread(new Runnable() {
                public void run() {
                    cableTv.packageAdapter = new ArrayAdapter<SelectedTransaction>(cableTv, android.R.layout.simple_spinner_item, cableTv.packages);
                    cableTv.packageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    cableTv.amountSpinner.setAdapter(cableTv.packageAdapter);
                    cableTv.amountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Picking the placeholder stores it too, and the verify button then
                            // rejects it by its "--Choose" name.
                            cableTv.selectedPackage = (SelectedTransaction) cableTv.amountSpinner.getSelectedItem();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }
                });




            } catch (JSONException e) {

                Login.showToast(cableTv.getApplicationContext(), e.getMessage());

            }

        } catch (IOException e) {
            Login.showToast(cableTv.getApplicationContext(), e.getMessage());
        }
    }
}
