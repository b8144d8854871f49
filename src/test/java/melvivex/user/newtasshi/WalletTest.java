/*
 * Checks the wallet screens against the backend's figures: a commission cash-out, and card funding
 * that counts only after a successful payment result. Both tests read the server's Agent object to
 * confirm the change.
 */
package melvivex.user.newtasshi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import backend.BackendServer;

import com.flutterwave.raveandroid.RaveConstants;
import com.flutterwave.raveandroid.RavePayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class WalletTest extends AgentTestCase {

    @Test
    public void cashOutSettlesTheCommission() {
        BackendServer.Agent agent = backend.byTerminal(BackendServer.SEEDED_TERMINAL);
        // Set directly on the server's agent, which gives the screen a commission to show and pay
        // out.
        agent.commission = 250;
        Managewallet wallet = tile(signIn(), "Manage Wallet", Managewallet.class);
        awaitText(wallet, R.id.balance, "N50,000.00");
        awaitText(wallet, R.id.commission, "N250.00");
        // The net figure, balance plus commission: 50,000 + 250 = 50,250.
        awaitText(wallet, R.id.commission2, "N50,250.00");
        fill(wallet, R.id.pin, "9999");
        click(wallet, R.id.submit);
        // The backend checks the pin before settling anything.
        awaitToast("Invalid Pin");
        fill(wallet, R.id.pin, BackendServer.SEEDED_PIN);
        click(wallet, R.id.submit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Managewallet after = follow(Managewallet.class);
        awaitText(after, R.id.balance, "N50,250.00");
        // Settling moves the whole commission into the balance and leaves the commission at zero.
        assertEquals(0, agent.commission, 0);
    }

    @Test
    public void fundingIsUnpaidUntilAPaymentArrives() {
        Funding funding = Robolectric.buildActivity(Funding.class).setup().get();
        click(funding, R.id.submit);
        assertEquals("Please Enter An Amount", ((EditText) funding.findViewById(R.id.amount)).getError());
        fill(funding, R.id.amount, "2000");
        click(funding, R.id.submit);
        Intent payment = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RavePayActivity pay = Robolectric.buildActivity(RavePayActivity.class, payment).setup().get();
        // Under Robolectric the payment screen finishes as cancelled, and Robolectric passes no
        // result back, so the test hands the result to Funding itself.
        assertEquals(RavePayActivity.RESULT_CANCELLED, shadowOf(pay).getResultCode());
        funding.onActivityResult(RaveConstants.RAVE_REQUEST_CODE, shadowOf(pay).getResultCode(), null);
        awaitToast("Payment cancelled ");
        BackendServer.Agent agent = backend.byTerminal(BackendServer.SEEDED_TERMINAL);
        // Cancelling leaves the seeded 50,000 unchanged.
        assertEquals(50000, agent.balance, 0);

        // A success response carrying the txRef from Funding's own payment intent, which ties the
        // credit to this request.
        Intent paid = new Intent().putExtra("response", "{\"data\":{\"txRef\":\"" + payment.getStringExtra("txRef") + "\"}}");
        funding.onActivityResult(RaveConstants.RAVE_REQUEST_CODE, RavePayActivity.RESULT_SUCCESS, paid);
        follow(Managewallet.class);
        // 50,000 + 2,000.
        assertEquals(52000, agent.balance, 0);
    }
}
