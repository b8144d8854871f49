/*
 * Decodes standard Base64 text with the platform decoder and reads the resulting bytes as UTF-8;
 * malformed Base64 makes the platform decoder throw IllegalArgumentException.
 */
package melvivex.user.newtasshi;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * A transaction's "resp" field comes from the server Base64-encoded; this gives back the JSON text
 * it carries.
 */
public final class ResponseDecoder {

    public static String decode(String encoded) {
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
