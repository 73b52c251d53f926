/*
 * Converts strings to and from Base64 text using Triple DES in CBC mode with PKCS5 padding, under
 * one fixed key and IV held as constants. encode and decode each build their own key and Cipher on
 * every call, so they share no mutable state, and decode only reverses text that encode produced
 * with the same constants. Both report any failure by printing the stack trace and returning null.
 */
package com.ixvitec.icare.app.util;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES加密解密
 *
 */
public class DES3Utils {
    private static final String PASSWORD_CRYPT_KEY = "REPLACE_WITH_24BYTE_KEY!";
    private static final String encoding ="utf-8";
    private final static String IV = "01234567";
    private final static String ALGORITHM = "desede";
    private final static String ALGORITHM_CIPHER ="desede/CBC/PKCS5Padding";

    /**
     * 加密串
     * @param src
     * @return String
     */
    public final static String encode(String src){
        String encodeStr = null;
        try {
            // DESedeKeySpec reads the first 24 bytes of the key and throws if there are fewer;
            // getBytes() here uses the platform default charset, unlike the UTF-8 used for the
            // data.
            DESedeKeySpec dks = new DESedeKeySpec(PASSWORD_CRYPT_KEY.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
            Key key = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance(ALGORITHM_CIPHER);
            // DESede in CBC mode needs an 8-byte IV, the cipher's block size, and decode must use
            // the same IV or its first block comes out wrong.
            IvParameterSpec ips = new IvParameterSpec(IV.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, key, ips);
            // The text is UTF-8 encoded, padded up to a multiple of 8 bytes (5 input bytes give 8
            // cipher bytes, 8 give 16), then Base64 encoded; Base64.DEFAULT inserts line breaks,
            // and a null src throws into the catch, so null is returned.
            encodeStr = Base64.encodeToString(cipher.doFinal(src.getBytes(encoding)), Base64.DEFAULT);
        } catch (Exception e){
            e.printStackTrace();
        }
        return encodeStr;
    }

    /**
     * 解密串
     * @param src
     * @return String
     */
    public final static String decode(String src){
        String decodeStr = null;
        try {
            DESedeKeySpec dks = new DESedeKeySpec(PASSWORD_CRYPT_KEY.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
            Key key = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance(ALGORITHM_CIPHER);
            IvParameterSpec ips = new IvParameterSpec(IV.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, key, ips);
            // The Base64 step is undone before decryption; if the padding in the last block is
            // invalid, doFinal throws and the method returns null.
            byte[] encodeData = Base64.decode(src, Base64.DEFAULT);
            byte[] decodeData = cipher.doFinal(encodeData);
            decodeStr = new String(decodeData, encoding);
        } catch (Exception e){
            e.printStackTrace();
        }
        return decodeStr;
    }
}
