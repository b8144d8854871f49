/*
 * Stand-in for the card payment SDK's entry point (see RavePayActivity): it collects the payment's
 * details and opens the payment screen for a result.
 */
package com.flutterwave.raveandroid;

import android.app.Activity;
import android.content.Intent;

public class RavePayManager {

    private final Activity activity;
    private final Intent intent;

    public RavePayManager(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, RavePayActivity.class);
    }

    private RavePayManager put(String key, Object value) {
        intent.putExtra(key, String.valueOf(value));
        return this;
    }

    public RavePayManager setAmount(double amount) { return put("amount", amount); }

    public RavePayManager setCountry(String country) { return put("country", country); }

    public RavePayManager setCurrency(String currency) { return put("currency", currency); }

    public RavePayManager setEmail(String email) { return put("email", email); }

    public RavePayManager setfName(String firstName) { return put("fName", firstName); }

    public RavePayManager setlName(String lastName) { return put("lName", lastName); }

    public RavePayManager setNarration(String narration) { return put("narration", narration); }

    public RavePayManager setPublicKey(String key) { return put("publicKey", key); }

    public RavePayManager setEncryptionKey(String key) { return put("encryptionKey", key); }

    public RavePayManager setTxRef(String reference) { return put("txRef", reference); }

    public RavePayManager acceptCardPayments(boolean accept) { return put("card", accept); }

    public RavePayManager acceptMpesaPayments(boolean accept) { return put("mpesa", accept); }

    public RavePayManager acceptGHMobileMoneyPayments(boolean accept) { return put("ghMobileMoney", accept); }

    public RavePayManager acceptAccountPayments(boolean accept) { return put("account", accept); }

    public RavePayManager onStagingEnv(boolean staging) { return put("staging", staging); }

    /**
     * The values the setters store never reach a payment here, because the screen this opens
     * always answers cancelled; the real SDK's screen uses them to charge the customer.
     */
    public void initialize() {
        activity.startActivityForResult(intent, RaveConstants.RAVE_REQUEST_CODE);
    }
}
