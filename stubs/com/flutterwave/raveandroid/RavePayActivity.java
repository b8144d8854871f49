/*
 * Stand-in for the card payment SDK's payment screen: it takes no payment and answers unpaid
 * (RESULT_CANCELLED). Only a test's own call hands the app a paid result.
 */
package com.flutterwave.raveandroid;

import android.app.Activity;
import android.os.Bundle;

public class RavePayActivity extends Activity {

    public static final int RESULT_SUCCESS = 1001;
    public static final int RESULT_ERROR = 1002;
    public static final int RESULT_CANCELLED = 1003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELLED);
        finish();
    }
}
