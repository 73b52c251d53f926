/*
 * Hashes a string's UTF-8 bytes with MD5 and writes each of the 16 digest bytes as two lower-case
 * hex digits.
 */
package com.ixvitec.icare.app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.nio.charset.Charset;

/**
 * MD5 of a text (its UTF-8 bytes) as 32 lower-case hex digits.
 */
public final class MD5Util {

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
			StringBuilder hex = new StringBuilder(32);
			for (byte b : digest) {
				// Masking with 0xf after the shift drops the sign of negative bytes: byte 0xA5
				// (-91) gives 'a' and then '5'.
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to provide MD5, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}
