/*
 * Handles the account verification reply for CableTv and stores the reply's status on the
 * activity. For "100" or "300" it shows the message text. For "200" it takes the customer name
 * from the nested message object and records the account and phone as typed, which CableTv's
 * submit button later checks against. A parse error resets the status to "0", so submission stays
 * blocked.
 */
package melvivex.user.newtasshi;

import android.util.Log;

import dmax.dialog.SpotsDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class VerifyAccountCallback implements Callback {
    final SpotsDialog dialog;
    final CableTv cableTv;

    VerifyAccountCallback(CableTv cableTv, SpotsDialog dialog) {
        this.cableTv = cableTv;
        this.dialog = dialog;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        dialog.dismiss();
        Log.d("OKHTTP RESPONSE", "failed in callback");
        Login.showToast(cableTv.getApplicationContext(), e.getLocalizedMessage());
    }

    @Override
    public void onResponse(Call call, Response response) {
        dialog.dismiss();
        try
        {
            cableTv.responseBody=response.body().string();
            try {
                JSONObject mainObject = new JSONObject(cableTv.responseBody);
                // Any status other than the three handled below is stored but produces no message.
                cableTv.status=mainObject.getString("status");
                if (cableTv.status.equalsIgnoreCase("100")||cableTv.status.equalsIgnoreCase("300"))
                {
                    String message=mainObject.getString("message");
                    Login.showToast(cableTv.getApplicationContext(),message);
                    cableTv.showMessage(message);
                }
                if (cableTv.status.equalsIgnoreCase("200")) {
                    JSONObject responseObject = mainObject.getJSONObject("message");
                    CableTv.customerName=responseObject.getString("name");
                    // Read from the fields at reply time, so any later edit no longer matches and
                    // forces a new verification.
                    CableTv.accountNumber=cableTv.accountField.getText().toString();
                    CableTv.customerPhone=cableTv.phoneField.getText().toString();
                    cableTv.showMessage(CableTv.customerName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                cableTv.status = "0";
                Login.showToast(cableTv.getApplicationContext(), "An Error Occurred");
            }
        } catch (IOException e) {
            Login.showToast(cableTv.getApplicationContext(),"An Error Occurred");
        }
    }
}
