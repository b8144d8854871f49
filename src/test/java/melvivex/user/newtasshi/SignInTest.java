/*
 * Covers signing in: the seeded agent's menu and logging out, refusals before and at the backend,
 * and a first sign-in that must set a password and pin.
 */
package melvivex.user.newtasshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SignInTest extends AgentTestCase {

    @Test
    public void signInShowsTheAgentAndWalletThenLogsOut() {
        Menu menu = signIn();
        assertEquals("Agent: ADEBAYO STORES", text(menu, R.id.name));
        // The seeded balance of 50000, shown as naira with two decimals.
        awaitText(menu, R.id.balance, "N50,000.00");
        click(menu, R.id.power);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(Login.class);
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, R.id.login);
        // Empty fields are refused before anything is sent, with the account number checked first.
        assertEquals("Please Input Account Number", ((EditText) login.findViewById(R.id.email)).getError());
        fill(login, R.id.email, BackendServer.SEEDED_ACCOUNT);
        click(login, R.id.login);
        assertEquals("Please Input Password", ((EditText) login.findViewById(R.id.password)).getError());
        fill(login, R.id.password, "wrong");
        click(login, R.id.login);
        // The backend gives this one answer for both an unknown account and a wrong password.
        awaitToast("Invalid account number or password");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void firstSignInSetsPasswordAndPinThenTheyWork() {
        // The new account has no terminal, and update_details refuses a terminal that another
        // agent holds, so this sign-in uses a device id unlike the seeded one.
        setDevice("f00dfeedcafe0002");
        UpdateDetails details = signIn(BackendServer.NEW_ACCOUNT, BackendServer.NEW_PASSWORD, UpdateDetails.class);
        fill(details, R.id.password, "newpass9");
        fill(details, R.id.password2, "newpass9");
        // The backend accepts only a four-digit pin.
        fill(details, R.id.pin, "4321");
        fill(details, R.id.pin2, "4321");
        click(details, R.id.submit);
        Login login = follow(Login.class);
        // The updated account is already filled in on the sign-in screen.
        assertEquals(BackendServer.NEW_ACCOUNT, text(login, R.id.email));
        signIn(BackendServer.NEW_ACCOUNT, "newpass9", Menu.class);
        assertEquals("4321", Login.pin);
    }
}
