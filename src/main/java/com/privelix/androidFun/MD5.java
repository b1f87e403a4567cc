package com.privelix.androidFun;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string as 32 lowercase hex characters, the digest IdetifyGenTool uses for its ids.
 */
public class MD5 {

	/**
	 * Hashes the UTF-8 bytes of str. A null str throws; the caller catches it.
	 */
	public static String md5Digest(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] md5 = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder(md5.length * 2);
		for (byte b : md5) {
			if ((b & 0xff) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xff));
		}
		return hex.toString();
	}
}
