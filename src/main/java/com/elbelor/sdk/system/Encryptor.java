package com.elbelor.sdk.system;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encryptor {
	/**
	 * The SHA-256 digest of the string's UTF-8 bytes.
	 */
	public static byte[] Sha256DataFromString(String text) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform has SHA-256.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The bytes in Base64, on one line.
	 */
	public static String Base64StringFromHexData(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
