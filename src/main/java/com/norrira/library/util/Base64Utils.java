/*
 * Wraps android.util.Base64 with NO_WRAP, so encoded text has no line breaks; decoding returns
 * null for null input or text the decoder rejects, printing the stack trace rather than throwing.
 */
package com.norrira.library.util;

public class Base64Utils {

    public static String encodeBase64(byte[] binaryData) {
        return android.util.Base64.encodeToString(binaryData, android.util.Base64.NO_WRAP);
    }

    public static byte[] decodeBase64(String base64String) {
        byte[] data = null;
        if (base64String != null) {
            try {
                data = android.util.Base64.decode(base64String, android.util.Base64.NO_WRAP);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        return data;
    }

}
