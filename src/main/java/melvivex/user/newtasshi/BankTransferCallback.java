/*
 * Receives the result of the bank transfer posted by ConfirmActivity and sends the user to the
 * next screen. The static ConfirmActivity.bankResponse first receives the raw body. It is then
 * overwritten with the integer "response" field as text before BankStatus is opened. Network, read
 * and parse failures all lead to TransactionStatus2 instead.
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

final class BankTransferCallback implements Callback {
    final SpotsDialog dialog;
    final ConfirmActivity activity;
    BankTransferCallback(ConfirmActivity activity, SpotsDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        dialog.dismiss();
        Log.d("OKHTTP RESPONSE", "failed in callback");
        Intent intent=new Intent(activity.getApplicationContext(),TransactionStatus2.class);
        activity.startActivity(intent);
    }

    @Override
    public void onResponse(Call call, Response response) {
        dialog.dismiss();
        try
        {
            ConfirmActivity.bankResponse=response.body().string();
            try {
                JSONObject mainObject = new JSONObject(ConfirmActivity.bankResponse);
                // Example: a body of {"response": 1} leaves bankResponse as "1". A missing or
                // non-numeric field throws JSONException, so the raw body is left in place.
                ConfirmActivity.bankResponse= String.valueOf(mainObject.getInt("response"));
            } catch (JSONException e) {
                e.printStackTrace();
                Login.showToast(activity.getApplicationContext(),ConfirmActivity.bankResponse);
                activity.startActivity(new Intent(activity.getApplicationContext(),TransactionStatus2.class));
                // Returning here keeps BankStatus from also being started after the failure
                // screen.
                return;
            }

            Log.d("BANK RESPONSE",ConfirmActivity.bankResponse);
            Intent intent=new Intent(activity, BankStatus.class);
            activity.startActivity(intent);

        } catch (IOException e) {
            Login.showToast(activity.getApplicationContext(),"An Error Occurred");
            Intent intent=new Intent(activity.getApplicationContext(),TransactionStatus2.class);
            activity.startActivity(intent);
        }
    }



}
