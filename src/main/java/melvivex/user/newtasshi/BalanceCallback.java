/*
 * Handles the reply to the balance-and-fee request sent from CableTv's submit button. It reads the
 * wallet balance and the fee from the JSON body and adds the fee to the chosen package price. It
 * opens ConfirmCable only when the balance covers that total. Otherwise, and on any network or
 * parse failure, it shows a toast instead. The fee and the total are written to CableTv's static
 * fields before the next screen starts.
 */
package melvivex.user.newtasshi;

import android.content.Intent;
import android.util.Log;

import dmax.dialog.SpotsDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class BalanceCallback implements Callback {
    final SpotsDialog dialog;
    final CableTv cableTv;

    BalanceCallback(CableTv cableTv, SpotsDialog dialog) {
        this.cableTv = cableTv;
        this.dialog = dialog;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        dialog.dismiss();
        Log.d("OKHTTP RESPONSE", String.valueOf(e.getMessage()));
        Login.showToast(cableTv.getApplicationContext(), "An Error Occurred");
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The progress dialog is dismissed before anything else, so it closes on every path,
        // including the parse-error paths below.
        dialog.dismiss();
        try {
            // The body is kept in the activity's shared responseBody, so the toast in the catch
            // below can show it.
            cableTv.responseBody = response.body().string();
            try {
                JSONObject mainObject = new JSONObject(cableTv.responseBody);

                // The balance sits one level down: an object named "balance" holding a string
                // field also named "balance".
                String balanceString=mainObject.getJSONObject("balance").getString("balance");
                Double balance=Double.parseDouble(balanceString);
                Double amount=Double.parseDouble(cableTv.selectedPackage.price);
                Double fee=Double.parseDouble(mainObject.getString("fee"));
                cableTv.fee=fee;
                Double total=amount+fee;
                // Example: balance "5000", package price "4500" and fee "100" give a total of
                // 4600, so the confirmation screen opens. A balance of 4550 gets the shortfall
                // toast instead.
                if (balance>=total)
                {
                  cableTv.totalAmount=total;
                  Intent intent=new Intent(cableTv,ConfirmCable.class);
                  cableTv.startActivity(intent);
                }
                else
                {
                    Login.showToast(cableTv.getApplicationContext(),"Sorry,your account balance can not cover this transaction amount");

                }


            } catch (JSONException e) {
                e.printStackTrace();
                // On malformed JSON, the raw response text itself becomes the toast.
                Login.showToast(cableTv.getApplicationContext(),cableTv.responseBody);
            }

        } catch (IOException e) {
            Login.showToast(cableTv.getApplicationContext(),"An Error Occurred");
        }
    }
}
