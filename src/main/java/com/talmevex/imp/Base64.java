package com.talmevex.imp;

/**
 * Base64 text for the bridge's strings (see LdJson.addStrBase64).
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
