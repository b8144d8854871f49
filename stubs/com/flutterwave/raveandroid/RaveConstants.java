/*
 * Stand-in for the card payment SDK (Rave), which no registry here serves: a billing service, not
 * rebuilt. See RavePayActivity.
 */
package com.flutterwave.raveandroid;

public final class RaveConstants {

    public static final int RAVE_REQUEST_CODE = 4000;
}
