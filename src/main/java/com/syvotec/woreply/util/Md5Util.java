/*
 * Hashes a string with MD5 and returns the digest as lowercase hex, or an empty string when MD5 is
 * unavailable.
 */
package com.syvotec.woreply.util;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	public static String md5Hex(String src) {
		String ret = "";
		try {
			MessageDigest dig = MessageDigest.getInstance("MD5");
			dig.update(src.getBytes());
			byte[] digest = dig.digest();

			StringBuffer buf = new StringBuffer();

			for (int i = 0; i < digest.length; i++) {
				// Masking with 0xff makes the byte unsigned, so -1 becomes ff; one-digit values
				// are zero-padded, and 16 bytes give 32 characters.
				String result = Integer.toHexString(digest[i] & 0xff);
				while (result.length() < 2) {
					result = "0" + result;
				}
				buf.append(result);
			}
			ret = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			Log.e("WoReply2", e.getMessage());
		}
		return ret;
	}
}
