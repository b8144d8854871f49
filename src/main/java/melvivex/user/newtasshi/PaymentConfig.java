package melvivex.user.newtasshi;

/**
 * Keeps the Flutterwave public and encryption keys as static strings and builds random strings of
 * uppercase letters and digits.
 */
public final class PaymentConfig {

    public static String publicKey = "YOUR_FLUTTERWAVE_PUBLIC_KEY";
    public static String encryptionKey = "YOUR_FLUTTERWAVE_ENCRYPTION_KEY";


    public static String randomString(int length) {
        // Uppercase letters and digits the string is drawn from
        String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder();
        // The post-decrement makes the loop run exactly length times, and a length of zero gives
        // an empty string.
        while (length-- != 0) {
            // Math.random() stays below 1, so the index is always within 0 to 35.
            int character = (int) (Math.random() * str.length());
            sb.append(str.charAt(character));
        }
        return sb.toString();
    }
}
